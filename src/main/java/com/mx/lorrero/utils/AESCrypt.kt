package com.mx.lorrero.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the server's replies: Base64 text of AES/ECB/PKCS5Padding ciphertext of UTF-8 JSON,
 * under the one app key [KEY] (the server encrypts with the same key).
 */
class AESCrypt {

    fun decryptECB(cipher: String): String {
        val c = Cipher.getInstance("AES/ECB/PKCS5Padding")
        // The key is the UTF-8 bytes of KEY. Any new KEY must encode to 16, 24 or 32 bytes, or
        // init throws.
        c.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"))
        // Surrounding whitespace is trimmed first. Text that is not valid Base64 or ciphertext
        // under this key makes this throw.
        return String(c.doFinal(Base64.decode(cipher.trim(), Base64.DEFAULT)), Charsets.UTF_8)
    }

    companion object {
        /** The app's AES-128 key (16 bytes). */
        const val KEY = "Lorrero#Api@2019"
        val instance = AESCrypt()
    }
}
