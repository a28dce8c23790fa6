package com.lormeto.cyfsecurity.dct;

/** Helpers for DctEncoding: lengths, coefficient shrinking and quantisation to letters. */
public final class Util {
    private Util() {
    }

    /** The largest power of two not above n (0 for n below 1). */
    public static long prevPowerOfTwo(int n) {
        return n < 1 ? 0L : Integer.highestOneBit(n);
    }

    /** Zeroes the coefficients whose magnitude is below the threshold. */
    public static void shrinkCoef(float[] coefficients, float threshold) {
        for (int i = 0; i < coefficients.length; i++) {
            if (Math.abs(coefficients[i]) < threshold) {
                coefficients[i] = 0f;
            }
        }
    }

    /** Maps each value in [min, max] to one of bins letters starting at startChar. */
    public static String quantize(float[] values, float min, float max, int bins, int startChar) {
        StringBuilder sb = new StringBuilder(values.length);
        float range = max - min;
        for (float value : values) {
            int bin = range <= 0f ? 0 : (int) ((value - min) / range * bins);
            bin = Math.max(0, Math.min(bins - 1, bin));
            sb.append((char) (startChar + bin));
        }
        return sb.toString();
    }

    /** The inverse of quantize: each letter gives the centre of its bin. */
    public static float[] deQuantize(String letters, float min, float max, int bins, int startChar) {
        float[] values = new float[letters.length()];
        float width = (max - min) / bins;
        for (int i = 0; i < values.length; i++) {
            int bin = letters.charAt(i) - startChar;
            values[i] = min + (bin + 0.5f) * width;
        }
        return values;
    }
}
