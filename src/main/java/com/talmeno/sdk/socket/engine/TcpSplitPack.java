/*
 * Collects received bytes in one static 16384-byte ByteBuffer and cuts complete frames from its
 * front, using the data-size field of the 31-byte header. Between calls the buffer stays in write
 * mode: the receive thread appends with put, and splitByte flips it, copies what is stored and
 * moves any leftover bytes back to the start. Because the buffer is static, every TcpSocket in the
 * process shares it.
 */
package com.talmeno.sdk.socket.engine;

import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.socket.assist.StreamHelper;

import java.nio.ByteBuffer;

public class TcpSplitPack {
    /**
     * 缓冲区容量
     */
    private static final int bufferSize = 16384;
    /**
     * Tcp接收缓冲区
     */
    private static ByteBuffer tcpRevBuffer = ByteBuffer.allocate(bufferSize);
    private static final String TAG = "TcpSplitPack";

    /**
     * 获取缓冲区
     */
    public static synchronized ByteBuffer getByteBuffer() {
        return tcpRevBuffer;
    }

    /**
     * Free space while in write mode; for example, 100 bytes stored out of 16384 leaves 16284.
     */
    public static int getAvaiableSize() {
        return tcpRevBuffer.limit() - tcpRevBuffer.position();
    }

    /**
     * 拆包
     */
    public static synchronized byte[] splitByte() {
        // Returns a frame only when a whole one is buffered; the caller loops until it gets null.
        try {
            ByteBuffer tempBuffer = TcpSplitPack.getByteBuffer();
            int saveposition = tempBuffer.position();
            int savelimit = tempBuffer.limit();
            // flip sets the limit to the bytes written and the position to 0, so the array holds
            // exactly the stored bytes.
            tempBuffer.flip();
            byte[] tempByteArray = new byte[tempBuffer.limit()];
            tempBuffer.get(tempByteArray, tempBuffer.position(), tempBuffer.limit());
            int index = checkPack(tempByteArray);
            // A negative result means an impossible size field, and everything stored is discarded
            // because the next frame start cannot be found.
            if (index < 0) {
                tempBuffer.clear();
                return null;
            }
            // Zero means an incomplete frame, so position and limit are restored to write mode and
            // later bytes append after it.
            if(index <= 0) {
            	tempBuffer.position(saveposition);
            	tempBuffer.limit(savelimit);
            	return null;
            }
            byte[] buf = new byte[index];
            System.arraycopy(tempByteArray, 0, buf, 0, index);
            // For example, 200 bytes stored and a 131-byte frame leaves 69, which are moved to the
            // start so the next call begins at the next header.
            if (tempByteArray.length > index) {
                byte[] remain = new byte[tempBuffer.limit() - index];
                System.arraycopy(tempByteArray, index, remain, 0, tempBuffer.limit() - index);
                tempBuffer.clear();
                tempBuffer.put(remain);
            } else if (tempByteArray.length == index) {
                tempBuffer.clear();
            }
            return buf;
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
            TcpSplitPack.getByteBuffer().clear();
        }
        return null;
    }

    /**
     * 检测包是否完整,返回整包长度(包头加数据)
     */
    public static int checkPack(byte[] b) {
        // The size field sits at offset 24, after 4+4+4+4+2+4+2 bytes. This returns 0 for less
        // than a full frame, -1 for a size below 0 or above 16353, and otherwise size + 31; for
        // example, size 100 with 150 bytes present returns 131.
        if (b == null || b.length < TcpSocket.MSG_HEADER_LENGTH) {
            return 0;
        }
        byte[] DataLen = new byte[4];
        System.arraycopy(b, 24, DataLen, 0, 4);
        int dataLen = StreamHelper.bytesToInt(DataLen);
        if (dataLen < 0 || dataLen > bufferSize - TcpSocket.MSG_HEADER_LENGTH) {
            return -1;
        }
        if (b.length >= (dataLen + TcpSocket.MSG_HEADER_LENGTH)) {
            return dataLen + TcpSocket.MSG_HEADER_LENGTH;
        }
        return 0;
    }
}
