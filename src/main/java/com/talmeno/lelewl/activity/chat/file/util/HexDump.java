/*
 * Turns a byte array into lowercase hexadecimal, with two characters per byte and the high nibble
 * first.
 */
package com.talmeno.lelewl.activity.chat.file.util;

/**
 * 字节与十六进制字符串
 */
public class HexDump {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift keeps the sign, so the mask is needed: byte -1 gives -1 >> 4 = -1, and &
            // 0x0F turns that into 15, the digit f.
            out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
