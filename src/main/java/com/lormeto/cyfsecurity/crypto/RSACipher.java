/*
 * Wraps JCA RSA public-key support: a Base64 X.509 key string is parsed into an RSAPublicKey, and
 * bytes are encrypted with a transformation name produced by StringDecryptor. Checked JCA failures
 * are rethrown as the nested Exception type.
 */
package com.lormeto.cyfsecurity.crypto;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSACipher {

	/**
	 * Shadows java.lang.Exception inside this class, so each throws Exception here means this
	 * wrapper, with the original failure kept as its cause.
	 */
	private static class Exception extends java.lang.Exception {
		public Exception(Throwable cause) {
			super(cause);
		}
	}

	static String keyAlgorithm =  StringDecryptor.decryptString("", 52);
	static String cipherTransformation = StringDecryptor.decryptString("", 60);
	private static byte[] rsaEncrypt(byte[] input, RSAPublicKey publicKey) throws Exception {
		try {
			Cipher c = Cipher.getInstance(cipherTransformation);
			c.init(Cipher.ENCRYPT_MODE, publicKey);
			return c.doFinal(input);
		} catch (InvalidKeyException
				| NoSuchAlgorithmException
				| NoSuchPaddingException
				| IllegalBlockSizeException
				| BadPaddingException e) {
			throw new Exception(e);
		}
	}

	private static RSAPublicKey parsePublicKey(String publicKeyString) throws Exception {
		byte[] decode = Base64.decode(publicKeyString, Base64.DEFAULT);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decode);
		try {
			// The cast throws ClassCastException if the spec describes a non-RSA key, and that is
			// not caught here.
			return (RSAPublicKey) KeyFactory
					.getInstance(keyAlgorithm)
					.generatePublic(keySpec);
		} catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
			throw new Exception(e);
		}
	}

}
