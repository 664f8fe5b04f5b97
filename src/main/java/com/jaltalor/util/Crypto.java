/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, carried as Base64 text. Both directions
 * go through run(). It hashes the key with SHA-256 into a 32-byte AES-256 key and the IV string
 * with MD5 into the 16 bytes one AES block needs. So any key or IV string works, whatever its
 * length.
 */
package com.jaltalor.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC between the app and its config server: the key is hashed to 256 bits, the IV from the third argument. */
public class Crypto {
    public static final String secretKey = "jaltalor-config-secret";

    public static String encrypt(String text, String key, String iv) throws UnsupportedEncodingException {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, key, iv, text.getBytes("UTF-8")));
    }

    public static String decrypt(String text, String key, String iv) throws UnsupportedEncodingException {
        // The input is trimmed before Base64 decoding, so a trailing newline in a reply does no
        // harm.
        return new String(run(Cipher.DECRYPT_MODE, key, iv, Base64.getDecoder().decode(text.trim())), "UTF-8");
    }

    private static byte[] run(int mode, String key, String iv, byte[] input) throws UnsupportedEncodingException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The same key and IV strings always give the same key and IV bytes, so encrypting the
            // same text twice gives the same output.
            cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES"),
                    new IvParameterSpec(MessageDigest.getInstance("MD5").digest(iv.getBytes("UTF-8"))));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Failures such as a wrong key or damaged input during decryption come out unchecked,
            // as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
