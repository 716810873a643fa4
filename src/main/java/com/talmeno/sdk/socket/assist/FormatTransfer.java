/*
 * Packs ints and shorts into little-endian byte arrays and reads them back, masking each byte with
 * 0xFF so a negative byte does not sign-extend into the higher bits.
 */
package com.talmeno.sdk.socket.assist;

/**
 * 整数与小端字节序（低位在前）的互转
 */
public class FormatTransfer {

    public static byte[] toLH(int n) {
        return new byte[]{(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)};
    }

    public static byte[] toLH(short n) {
        return new byte[]{(byte) n, (byte) (n >> 8)};
    }

    public static short lBytesToShort(byte[] b) {
        return (short) ((b[0] & 0xFF) | (b[1] & 0xFF) << 8);
    }

    public static int lBytesToInt(byte[] b) {
        // e.g. {0x01, 0x02, 0, 0} gives 0x0201, which is 513.
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    /**
     * 8 字节小端长整型，只取低 4 字节
     */
    public static int lBytesToLong(byte[] b) {
        return lBytesToInt(b);
    }
}
