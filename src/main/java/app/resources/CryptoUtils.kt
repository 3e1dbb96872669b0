/*
 * Encrypts a UTF-8 string with AES in CBC mode with PKCS5 padding under a key string, and returns
 * the ciphertext as hex text.
 */
package app.resources

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-128/CBC encryption. The key and IV are derived from the key string by SHA-256 (an empty
 * key string is accepted). The result is lower-case hex.
 */
object CryptoUtils {
    fun encrypt(content: String, key: String): String {
        // The 32-byte SHA-256 digest is split in two: bytes 0 to 15 become the AES-128 key and
        // bytes 16 to 31 become the 16-byte IV.
        val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(digest.copyOfRange(0, 16), "AES"),
            IvParameterSpec(digest.copyOfRange(16, 32))
        )
        // Padding always adds bytes: a 5-byte input becomes one 16-byte block (32 hex characters),
        // and a 16-byte input gains a whole extra block (64 hex characters).
        val out = cipher.doFinal(content.toByteArray(Charsets.UTF_8))
        // Formatter prints a Byte with %x as unsigned, so -1 becomes ff and every byte gives
        // exactly two digits.
        return out.joinToString("") { "%02x".format(it) }
    }
}
