/*
 * String encryption helpers. Each call derives an AES key from a server key string and converts
 * between UTF-8 text and Base64. The two-argument pair uses ECB with PKCS5 padding and no IV. The
 * three-argument pair uses CBC, with the UTF-8 bytes of the iv string as the IV. Text encrypted by
 * one pair decrypts only with the matching pair and the same key and IV.
 */
package com.valsarex.api

import android.util.Base64
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AES256Util {

    companion object {

        private val ALGORITHM_AES_ECB_MODE = "AES/ECB/PKCS5Padding"
        private val ALGORITHM_AES_CBC_MODE = "AES/CBC/PKCS5Padding"
        private val characterEncoding = "UTF-8"

        // AES key from the first 16 bytes of the SHA-1 digest of the server key
        @Throws(Exception::class)
        fun getKey(serverKey: String): SecretKeySpec {
            val sha: MessageDigest
            var keyBytes: ByteArray = serverKey.toByteArray(charset = Charset.forName(characterEncoding))
            sha = MessageDigest.getInstance("SHA-1")
            keyBytes = sha.digest(keyBytes)
            // Cutting the 20-byte SHA-1 digest to 16 bytes gives an AES-128 key, whatever the
            // length of the server key.
            keyBytes = Arrays.copyOf(keyBytes, 16)
            return SecretKeySpec(keyBytes, "AES")
        }

        @Throws(Exception::class)
        fun encrypt(serverKey: String, strToEncrypt: String): String {
            val cipher: Cipher = Cipher.getInstance(ALGORITHM_AES_ECB_MODE)
            cipher.init(Cipher.ENCRYPT_MODE, getKey(serverKey))
            val encrypted: ByteArray =
                cipher.doFinal(strToEncrypt.toByteArray(charset(characterEncoding)))
            // NO_WRAP keeps the Base64 output on one line with no trailing newline.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP)
        }

        @Throws(Exception::class)
        fun decrypt(serverKey: String, strToDecrypt: String): String {
            val cipher: Cipher = Cipher.getInstance(ALGORITHM_AES_ECB_MODE)
            cipher.init(Cipher.DECRYPT_MODE, getKey(serverKey))
            return String(
                cipher.doFinal(Base64.decode(strToDecrypt, Base64.NO_WRAP)),
                Charsets.UTF_8
            )
        }

        @Throws(Exception::class)
        fun encrypt(serverKey: String, strToEncrypt: String, iv: String): String {
            val cipher: Cipher = Cipher.getInstance(ALGORITHM_AES_CBC_MODE)
            val secretKey = getKey(serverKey)
            // The IV string must encode to exactly 16 UTF-8 bytes, or init throws
            // InvalidAlgorithmParameterException; a 16-character ASCII string works.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv.toByteArray(charset(characterEncoding))))
            val encrypted: ByteArray =
                cipher.doFinal(strToEncrypt.toByteArray(charset(characterEncoding)))
            return Base64.encodeToString(encrypted, Base64.NO_WRAP)
        }

        @Throws(java.lang.Exception::class)
        fun decrypt(serverKey: String, strToDecrypt: String, iv: String): String {
            val ivSpec = IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
            val cipher = Cipher.getInstance(ALGORITHM_AES_CBC_MODE)
            val secretKey = getKey(serverKey)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
            // A wrong key typically fails here in doFinal with BadPaddingException rather than
            // returning text.
            return String(cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT)), Charsets.UTF_8)
        }
    }

    /**
     * Captures the full generic type of T through an anonymous TypeToken subclass, so Gson sees
     * arguments such as List<BaseStatus> that erasure would drop. It is a member, so calling it
     * needs an AES256Util instance.
     */
    inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type
}
