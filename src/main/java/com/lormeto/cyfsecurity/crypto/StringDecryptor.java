/*
 * XORs each input char with a cycling 86-entry key table built once at class load, starting at the
 * given offset; applying it twice with the same offset restores the input.
 */
package com.lormeto.cyfsecurity.crypto;

public class StringDecryptor {

	static char [] keyTable;

	public static String decryptString(final String base64input, final int initKey) {

		int i;
		int size = base64input.length();

		int keyI=initKey,tableSize = keyTable.length;
		char [] out = new char[size];
		char [] in = base64input.toCharArray();
		for (i = 0; i < size; i ++) {
			out[i] = (char ) (in[i] ^ keyTable[keyI % tableSize]);
			// Wraps the index: with offset 85, chars use entries 85, 0, 1.
			keyI = keyI % tableSize + 1;
		}
		return new String(out);
	}

	static {
		buildKeyTable();
	}

	static void buildKeyTable() {
		int[] keySeed = {32736, 3060, 11380, 9618, 15280, 13954, 13954+3144, 19630+4846};
		int size = 86;

		char[] ret = new char[size];
		int acc = 3, acc_seed;
		for (int i = 0; i < size; i++) {

			acc_seed = keySeed[i & 0x7];
			acc = (acc + (acc | i) * 2 - i - acc + 11 + acc_seed) % 256;
			ret[i] = (char) acc;
		}
		keyTable = ret;
	}
}
