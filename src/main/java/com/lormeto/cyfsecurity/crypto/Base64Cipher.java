/*
 * Converts strings to and from Android Base64 text, using the platform default charset in both
 * directions.
 */
package com.lormeto.cyfsecurity.crypto;

import android.util.Base64;

public class Base64Cipher {

	public static String encodeBase64(String message) {
		return Base64.encodeToString(message.getBytes(), Base64.DEFAULT);
	}

	public static String decodeBase64(String encoded) {

		byte[] decodedValue = Base64.decode(encoded, Base64.DEFAULT);
		return new String(decodedValue);

	}
}
