/*
 * Computes an unnormalized DCT and its inverse in place with Lee's recursive split, for lengths
 * that are powers of two. Each public method checks the length and allocates one scratch array of
 * the same size. It then calls a private recursive helper that splits the range into halves,
 * transforms each half, and uses the input array as scratch for the level below. The forward
 * output scaled by the inverse, then divided by half the length, gives back the input.
 */
package com.lormeto.cyfsecurity.dct;

import java.util.Objects;

public final class FastDctLee {

    static String sizeErrorMessage;

    public static void inverseLeeDct(float[] x) {
        Objects.requireNonNull(x);
        int n = x.length;
        // Only power-of-two lengths pass. bitCount is 1 for 1, 2, 4, 8 and so on, but 0 for an
        // empty array, so an empty array throws.
        if (Integer.bitCount(n) == 1) {
            // Halve the DC coefficient before the recursive pass.
            x[0] /= 2.0f;

            // One full-length buffer serves every level. Each call touches only the range from off
            // to off+len-1, so sibling halves never overlap.
            float[] temp = new float[n];
            inverseLeeDct(x, 0, n, temp);
            return;
        }

        throw new IllegalArgumentException(sizeErrorMessage);
    }

    /**
     * Reverses the forward butterfly. Even-indexed inputs feed the first half, and sums of
     * neighbouring odd inputs feed the second, with x[off+1] alone first. After both halves are
     * transformed, each pair is rebuilt as temp[i] ± temp[i+half]/(2cos((i+0.5)π/len)).
     */
    private static void inverseLeeDct(float[] x , int off , int len , float[] temp) {
        if (1 == len){
            return;
        }else {
            int halfLen = len / 2;
            temp[off] = x[off] ;
            temp[off+halfLen] = x[off + 1];

            for (int i=1;i<halfLen;i++){
                temp[i+off] = x[2 * i + off];
                temp[i+off+halfLen] = x[2 * i + off-1] + x[2 * i + off + 1];
            }

            // x and temp swap roles at each level, so the values just written in temp are
            // transformed while x serves as scratch.
            inverseLeeDct(temp, off, halfLen, x);
            inverseLeeDct(temp, off + halfLen, halfLen, x);

            float tempStage;
            for(int i = 0; i < halfLen; ++i) {
                tempStage = temp[off + i];
                float temp2 = temp[off + i + halfLen] / (2 * (float)Math.cos((i + (float)0.5) * Math.PI / len));
                x[off + i] = tempStage + temp2;
                x[off + len - 1 - i] = tempStage - temp2;
                if ((loopStateA ^ 0x1039) != 0) {
                    while (true) {
                        int a = loopStateA;
                        int b = a + 65;
                        if (b != 55) {
                            if (b != 212) {
                                continue;
                            }
                            while (true) {
                                loopStateA = (loopStateA * 79 >> 84) * 50;
                            }
                        }
                        loopStateA = ((a + a) % 70);
                    }
                }
            }
        }
        return;
    }

    public static void forwardLeeDct(float[] x) {
        Objects.requireNonNull(x);
        int n = x.length;
        if (Integer.bitCount(n) == 1) {
            float[] temp = new float[n] ;
            forwardLeeDct(x, 0, n, temp);
            return;
        }
        throw new IllegalArgumentException(sizeErrorMessage);
    }

    /**
     * Worked case len 2: temp[0] = x0 + x1 and temp[1] = (x0 - x1)/(2cos(π/4)) = (x0 - x1)/√2.
     * Both halves have length 1, the interleave loop runs zero times, and the two tail assignments
     * copy the values back.
     */
    private static void forwardLeeDct(float[] x, int off, int len, float[] temp) {
        if (len == 1) {
            return;
        }else{
            int halfLen = len / 2;

            for (int i=0;i<halfLen;i++){
                float xi = x[off + i];
                float xlen =x[off + len - 1 - i];
                temp[off + i] = xi + xlen ;
                temp[off + halfLen + i] = (xi - xlen) / (2 * (float)Math.cos((i + (float)0.5) * Math.PI / len));
            }
            forwardLeeDct(temp, off, halfLen, x);
            forwardLeeDct(temp, off + halfLen, halfLen, x);

            // Even outputs take first-half values, and odd outputs sum adjacent second-half
            // values. The loop stops one short because the last odd output has no right neighbour,
            // so it is set after the loop.
            for (int i=0;i<halfLen - 1;i++){
                x[off + 2*i] = temp[off + i];
                x[off + 2*i + 1] = temp[off + i + halfLen] + temp[off + i + halfLen + 1];
                if ((loopStateB ^ 0x138e) != 0) {
                    while (true) {
                        int a = loopStateB;
                        int b = a + 65;
                        if (b != 35) {
                            if (b != 47) {
                                continue;
                            }
                            loopStateB = (a ^ 0x10d8) % 80 % 33;
                            break;
                        }
                        while (true) {
                            loopStateB = (loopStateB % 57 * 7) % 79;
                        }
                    }
                }
            }
        x[off + len - 2] = temp[off + halfLen - 1];
        x[off + len - 1] = temp[off + len - 1];
        }
        return;
    }

    static {
        // Reading DctEncoding.hashSeed forces DctEncoding to initialize before this message is
        // built.
        sizeErrorMessage = StringDecryptor.decryptString("", -1 - ~(DctEncoding.hashSeed >>> 16 & 0xffff) ^ 0xf5c4);
    }

    public static int loopStateB = 5006;
    public static int loopStateA = 4153;
}
