package com.talmeno.lelewl.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES Cipher text encryption and decryption tool.
 */
public class AESUtils {
    /**
     * Cipher text encryption
     * @param key key
     * @param data pending to encrypted data
     * @return String
     */

    public static String Encrypt(String key, String data) {
        String result = "";
        try {
            byte[] byteRes = SecretKeyBytes(key.getBytes()).getEncoded();
            Key k = new SecretKeySpec(byteRes, "AES");
            Cipher cip = Cipher.getInstance("AES");
            byte[] dataB = data.getBytes("utf-8");
            cip.init(Cipher.ENCRYPT_MODE, k);
            byte[] encrypted = cip.doFinal(dataB);
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * SecretKeySpec
     */
    private static Key SecretKeyBytes(byte[] keyBytes) {
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * Cipher text decryption
     * @param key key
     * @param data The data to be decrypted
     * @return String
     */

    public static String Decrypt(String key, String data) {
        String result = "";
        try {
            byte[] byteRes = SecretKeyBytes(key.getBytes()).getEncoded();
            Key k = new SecretKeySpec(byteRes, "AES");
            Cipher cip = Cipher.getInstance("AES");
            cip.init(Cipher.DECRYPT_MODE, k);
            byte[] encrypted = cip.doFinal(Base64.decode(data, Base64.DEFAULT));
            result = new String(encrypted, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
