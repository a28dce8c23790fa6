/*
 * Turns a float array into a short text payload plus a checksum, and turns a full payload back
 * into samples. Encoding builds two candidates: a compact one that quantizes and run-length
 * encodes the raw values, and a full one that first runs FastDctLee's forward transform and
 * Util.shrinkCoef, then quantizes only the AC terms and stores DC on its own. Both carry rounded
 * range values and a CRC of their run-length body. Decoding checks that CRC, expands and
 * dequantizes the body, puts DC first and runs the inverse transform.
 */
package com.lormeto.cyfsecurity.dct;

import android.util.Pair;

import com.lormeto.cyfsecurity.util.Log;
import com.lormeto.cyfsecurity.util.Triplet;

import java.util.Locale;

public class DctEncoding {
    static String debugPrefix;

    static String errorMessage;

    static String fieldSeparatorA;

    static String fieldSeparatorB;

    static String fieldSeparatorC;

    static String encodeErrorPrefix;

    public static int stateCounter = 2031;

    static String fallbackPrefix;

    static String fullFormat;

    /**
     * Set once in the static block from mixHash. FastDctLee's static initializer and
     * RleEncoding.decode read it, and reading it from those classes forces this class to
     * initialize first.
     */
    public static int hashSeed;

    static String logTag;

    /**
     * The bin count and the first character are passed to both Util.quantize and Util.deQuantize,
     * so encoder and decoder must use the same pair. Changing either one makes earlier payloads
     * decode to wrong values.
     */
    public static final int NUMBER_BINS_QUANTIZE = 60;

    static String summaryFormat;

    public static final int START_CHAR_ASCII_QUANTIZE = 65;

    static String errorSeparator;

    public static int codecSeed = 2885;

    static {
        // Runs once, when the class first initializes, after stateCounter and codecSeed already
        // hold their initial values, because static initializers run in textual order.
        initStrings(false);
        hashSeed = mixHash(-177516571);
    }

    static void initStrings(boolean unused) {
        fieldSeparatorC = StringDecryptor.decryptString("", 0);
        fieldSeparatorB = StringDecryptor.decryptString("", 7);
        fieldSeparatorA = StringDecryptor.decryptString("", 18);
        fallbackPrefix = StringDecryptor.decryptString("", 28);
        fullFormat = StringDecryptor.decryptString("", 37);
        summaryFormat = StringDecryptor.decryptString("", 60);
        errorSeparator = StringDecryptor.decryptString("", 81);
        logTag = StringDecryptor.decryptString("", 83);
        debugPrefix = StringDecryptor.decryptString("", 101);
        encodeErrorPrefix = StringDecryptor.decryptString("", 115);
        errorMessage = StringDecryptor.decryptString("", 145);
    }

    /**
     * Math.round on the scaled float gives an int, so 1.234f becomes 123 and then 1.23f.
     * Magnitudes above about 21 million saturate at the int limits.
     */
    private static float roundToHundredths(float value) {
        int scaled = Math.round(value * 100.0f);
        if (stateCounter <= 2030) {
            while (true) {
                int current = stateCounter;
                if (current + 13 != 68) {
                    continue;
                }
                stateCounter = (current ^ 0xff1) % 17;
            }
        }
        return ((float) scaled) / 100.0f;
    }

    /**
     * Returns an empty array for null input and null when the stored checksum does not match the
     * CRC of the body. Otherwise the result has one more entry than the dequantized body, with DC
     * first.
     */
    public static float[] decode(String payload) {
        int i = 0;
        if (payload == null) {
            return new float[0];
        }
        String[] parts = payload.split("");
        float minValue = Float.valueOf(parts[1]);
        float maxValue = Float.valueOf(parts[2]);
        float dcValue = Float.valueOf(parts[3]);
        // Fields one to five hold min, max, DC, checksum and body, in that order. A non-numeric
        // field throws NumberFormatException, and this method does not catch it.
        long checksum = Long.valueOf(parts[4]);
        String body = parts[5];
        Log.d(logTag, debugPrefix + dcValue + fieldSeparatorA + minValue + fieldSeparatorB + maxValue + fieldSeparatorC + checksum + "");
        // Only the body is checked. The stored value must equal the plain CRC, not the combined
        // checksum that encode returns next to the payload.
        if (checksum != Crc32.crc32(body)) {
            return null;
        }
        float[] acValues = Util.deQuantize(RleEncoding.decode(body), minValue, maxValue, NUMBER_BINS_QUANTIZE, START_CHAR_ASCII_QUANTIZE);
        // size must be a power of two, or inverseLeeDct throws IllegalArgumentException. For
        // example, 7 AC values give a size of 8.
        int size = acValues.length + 1;
        float[] result = new float[size];
        result[0] = dcValue;
        System.arraycopy(acValues, 0, result, 1, acValues.length);
        FastDctLee.inverseLeeDct(result);
        // Undoes the gain of the unnormalized transform pair. For size 8, each value is divided by
        // 4.0.
        for (; i < size; i++) {
            result[i] = (float) (result[i] / (size / 2.0));
        }
        return result;
    }

    // Derives the seed shared with the other codec classes.
    static int mixHash(int seed) {
        return (seed & 0x140f) + (0 - (seed | 0xffffebf0) - ~seed) - 5557 ^ 0x58b2;
    }

    public static Pair<String, Long> encode(float[] coefficients) {
        return encode(coefficients, 0.6F);
    }

    /**
     * Null, empty or non-power-of-two arrays raise exceptions inside the try. These are logged and
     * end in the fallback payload with checksum 0.
     */
    public static Pair<String, Long> encode(float[] coefficients, float threshold) {
        String encoded = "";
        String errorText = errorMessage;
        long checksum;
        try {
            int length = coefficients.length;
            float[] dct = new float[length];
            // The transform works in place, so it runs on this copy and the caller's array is left
            // as it was. buildCompactEncoding still reads the original samples.
            System.arraycopy(coefficients, 0, dct, 0, coefficients.length);
            Triplet<String, Integer, Long> compact = buildCompactEncoding(coefficients);
            int compactLength = compact.second;
            FastDctLee.forwardLeeDct(dct);
            Util.shrinkCoef(dct, threshold);
            float dcCoefficient = dct[0];
            // ~length + length * 2 equals length - 1, the number of AC terms. For 8 coefficients,
            // -9 + 16 = 7.
            float[] acCoefficients = new float[~length + length * 2];
            System.arraycopy(dct, 1, acCoefficients, 0, length - 1);
            Pair<Float, Float> range = findMinMax(acCoefficients);
            float minValue = range.first;
            float maxValue = range.second;
            String rle = RleEncoding.encode(Util.quantize(acCoefficients, minValue, maxValue, NUMBER_BINS_QUANTIZE, START_CHAR_ASCII_QUANTIZE));
            int rleLength = rle.length();
            long crc = Crc32.crc32(rle);
            float roundedMin = roundToHundredths(minValue);
            float roundedMax = roundToHundredths(maxValue);
            float roundedDc = roundToHundredths(dcCoefficient);
            String formatted = String.format(Locale.US, fullFormat, roundedMin, roundedMax, roundedDc, crc, rle);
            // Adds the rounded min, max and DC, each times 100, to the CRC. With CRC 1000, min
            // -0.5, max 1.25 and DC 2.0, the result is 1000 + round(-50 + 125 + 200) = 1275.
            long fullChecksum = crc + ((long) Math.round(roundedMin * 100.0F + roundedMax * 100.0F + roundedDc * 100.0F));
            Triplet<String, Integer, Long> full = new Triplet<>(formatted, rleLength, fullChecksum);

            // Prefer the compact form unless the full form is clearly shorter.
            if (compactLength - full.second < 20) {
                // Only body lengths are compared. Compact 40 against full 25 gives 15, so the
                // compact form is kept. Compact 50 against full 25 gives 25, so the full form is
                // used.
                encoded = compact.first;
                checksum = compact.third;
            } else {
                encoded = full.first;
                checksum = full.third;
            }
        } catch (Exception e) {
            String message = e.getMessage();
            Log.e(logTag, encodeErrorPrefix + message);
            errorText = errorText + errorSeparator + message;
            checksum = 0L;
        }

        // After any caught exception, encoded is still empty, so that path reaches the fallback
        // with the message appended above.
        if (encoded.isEmpty()) {
            Log.e(logTag, errorText);
            encoded = fallbackPrefix + errorText;
            checksum = 0L;
        }

        return new Pair<>(encoded, checksum);
    }

    /**
     * A single pass seeded with the first element, so an empty array throws
     * ArrayIndexOutOfBoundsException. A value equal to the current min takes the upper branch and
     * leaves min unchanged.
     */
    private static Pair<Float, Float> findMinMax(float[] values) {
        float min = values[0];
        float max = values[0];

        for (int i = 0; values.length > i; ++i) {
            float value = values[i];
            if (value >= min) {
                if (value > max) {
                    max = value;
                }
            } else {
                if (stateCounter <= 2030) {
                    while (true) {
                        int current = stateCounter;
                        switch (current + 39) {
                            case 30:
                                stateCounter = current % 67 * 6710;
                                continue;
                            case 189:
                                stateCounter = (current + current) ^ 0x1470;
                                // fall through
                            case 261:
                                stateCounter = (stateCounter % 11 + current) * 46;
                                break;
                            default:
                                continue;
                        }
                        break;
                    }
                }

                min = value;
            }
        }

        return new Pair<>(min, max);
    }

    /**
     * Summarizes the raw samples with no transform. The Integer is the body length that encode
     * compares, and the checksum is the CRC plus round(min*100 + max*100), with no DC term.
     */
    private static Triplet<String, Integer, Long> buildCompactEncoding(float[] values) {
        Pair<Float, Float> range = findMinMax(values);
        float minValue = range.first;
        float maxValue = range.second;
        String quantized = Util.quantize(values, minValue, maxValue, NUMBER_BINS_QUANTIZE, START_CHAR_ASCII_QUANTIZE);
        String rle = RleEncoding.encode(quantized);
        int rleLength = rle.length();
        long crc = Crc32.crc32(rle);
        float roundedMin = roundToHundredths(minValue);
        float roundedMax = roundToHundredths(maxValue);
        String formatted = String.format(Locale.US, summaryFormat, roundedMin, roundedMax, crc, rle);
        long compactChecksum = crc + (long) Math.round(roundedMin * 100.0F + roundedMax * 100.0F);
        return new Triplet<>(formatted, rleLength, compactChecksum);
    }
}
