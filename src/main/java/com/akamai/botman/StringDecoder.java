/*
 * Recovers text by XORing each character against a 19-entry key table, which the static
 * initializer builds once at class load from an eight-value seed. Because decode reads that table,
 * initTable must run before any call, and the static block guarantees this.
 */
package com.akamai.botman;

public class StringDecoder {
    public static int opState = 5556;
    static char[] keyTable;

    static {
        initTable();
    }

    // Derives the 19-entry XOR key table from an 8-entry seed.
    static void initTable() {
        char[] buf = new char[8];
        buf[0] = 6439;
        buf[1] = 5264;
        buf[2] = 20800;
        buf[3] = 15433;
        buf[4] = 15130;
        buf[5] = 14630;
        buf[6] = 7586;
        buf[7] = 10582;
        char[] array = new char[19];
        // Each entry folds in the previous entry and the seed value at i & 7, so the seed repeats
        // every eight entries.
        int prev = 3;
        for (int i = 0; i < 19; i++) {
            prev = (prev + ((~prev | i) + (~i | prev) - ~(prev | i) * 2 - (prev & i) * 2) + 109 + buf[i & 7]) % 256;
            array[i] = (char) prev;
        }
        keyTable = array;
    }

    // XORs each character with the key table, starting at the given key offset.
    public static String decode(String inp, int index) {
        int keyIndex = index;
        char[] table = keyTable;
        char[] out = new char[inp.length()];
        char[] in = inp.toCharArray();
        for (int i = 0; i < inp.length(); i++) {
            // The offset wraps modulo 19. For example, index 20 starts at entry 1, and after entry
            // 18 the next character uses entry 0.
            int position = keyIndex % table.length;
            // XOR is its own inverse, so calling this with the same offset on plain text turns it
            // back into coded form.
            out[i] = (char) (in[i] ^ table[position]);
            keyIndex = position + 1;
            // State mixing, only entered once opState differs from its initial value.
            if ((opState ^ 5556) != 0) {
                while (true) {
                    int current = opState;
                    int probe = current + 39;
                    if (probe != 80) {
                        if (probe == 148) {
                            opState = (current + (current >> 96)) % 103;
                            break;
                        }
                        if (probe == 171) {
                            opState = (current >> 25) + current;
                            continue;
                        }
                        if (probe != 251) {
                            continue;
                        }
                        opState = ((current >> 7) ^ 2909) >> 49;
                    }
                    while (true) {
                        opState = (opState * 66) >> 74;
                    }
                }
            }
        }
        // Empty input yields an empty string.
        return new String(out);
    }
}
