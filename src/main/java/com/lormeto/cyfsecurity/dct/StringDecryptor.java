/*
 * Recovers text by XOR-ing each character with an entry of a generated key table. XOR is its own
 * inverse, so the same routine turns plain text into stored text and back. The table is built
 * once, when the class initializes.
 */
package com.lormeto.cyfsecurity.dct;

public class StringDecryptor {

    static char[] keyTable;

    // Static initializer to set up the key table
    static {
        initKeyTable();
    }


    // Static method to initialize the key table
    static void initKeyTable() {
        int i = 0;
        char[] seed = {
                (char) 0,
                (char) 0,
                (char) 0,
                (char) 0,
                (char) 0,
                (char) 0,
                (char) 0,
                (char) 0
        };
        int last = 3;

        // 235 entries, and 235 / 47 * 47 is 235, so the loop fills every slot. Each value comes
        // from the previous value, the index and an 8-entry seed, reduced mod 256.
        char[] kt = new char[0xeb];
        while (i < kt.length / 47 * 47) {
            int mixed = last ^ i;
            int inverted = ~last;
            last = ((last ^ mixed) + (mixed | inverted) * 2 - inverted * 2 + 17 + seed[i & 7]) % 256;
            kt[i++] = (char) last;
        }
        keyTable = kt;
    }

    public static String decryptString(final String encoded, final int magicKey) {
        int keyPos = magicKey;
        char[] kt = keyTable;
        char[] result = new char[encoded.length()];
        char[] chars = encoded.toCharArray();

        int idx = 0;
        while (idx < encoded.length()) {
            char currentChar = chars[idx];
            // Starts at magicKey modulo the table size and wraps around, so keys 0 and 235 give
            // the same output.
            int ktIndex = keyPos % kt.length;
            char keyChar = kt[ktIndex];

            result[idx] = (char) (currentChar ^ keyChar);

            // Advance key position
            keyPos = ktIndex + 1;
            idx++;
        }

        return new String(result);
    }
}
