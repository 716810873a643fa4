/*
 * Computes MD5 digests of a string, a byte array or a file's contents and returns each as the text
 * produced by HexDump.toHex.
 */
package com.talmeno.lelewl.activity.chat.file.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5 {

    public static String getStringMD5(String data) {
        // Null, empty or whitespace-only input yields null rather than a digest; trim is only used
        // for this check, so the untrimmed string is what gets hashed.
        if (data == null || data.trim().length() < 1) return null;

        try {
            // The string is hashed as its UTF-8 bytes, and the checked encoding exception is
            // rethrown unchecked.
            return getMD5(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
    
    public static String getMD5(byte[] data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digis = md5.digest(data);
            return HexDump.toHex(digis);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
    
    /**
     * 获取流文件md5值
     * @param filePath path of the file to hash
     * @return hex MD5 of the file, or null if it could not be read
     */
    public static String getStreamMD5(String filePath) {
        BufferedInputStream bis = null;
        try{
            MessageDigest digest = MessageDigest.getInstance("MD5");
            bis = new BufferedInputStream(new FileInputStream(filePath));
            byte[] buffer = new byte[4096];
            int length;
            // The file is hashed in 4096-byte chunks, and only the bytes actually read are fed to
            // the digest, so the whole file is never held in memory.
            while ((length = bis.read(buffer)) > 0) {
                digest.update(buffer, 0, length);
            }
            bis.close();
            return HexDump.toHex(digest.digest());
        }catch(Exception e){
            // A missing or unreadable file is logged and falls through to the null return.
            e.printStackTrace();
        }finally{
            try {
                if(bis != null){
                    bis.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }
}
