/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode and carries the ciphertext as Base64 with
 * no line breaks. Both directions derive the AES key the same way from the caller's key string.
 * Any exception is logged, and the method then returns an empty string instead of throwing.
 */
package com.g.gysdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，相同明文与密钥得到相同密文，以便按加密后的key查询
 */
public class CryptoUtil {

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the first 16 hex characters of the key string's MD5, so it is always 16
        // bytes, giving AES-128.
        cipher.init(mode, new SecretKeySpec(Md5Util.md5(key).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    public static String encrypt(String text, String key) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logThrowable(e);
            return "";
        }
    }

    public static String decrypt(String text, String key) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.logThrowable(e);
            return "";
        }
    }
}
