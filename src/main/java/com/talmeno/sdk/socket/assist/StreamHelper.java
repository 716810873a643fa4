/*
 * Reads and writes primitive values, strings and byte arrays on data streams, and converts numbers
 * to and from little-endian byte arrays. Each stream method catches the IOException, hands it to
 * CrashHandler and carries on. A failed read therefore returns a default value or decodes a buffer
 * that was not fully filled, instead of raising an error. Strings are written with no length or
 * terminator, so the reader must already know the byte count.
 */
package com.talmeno.sdk.socket.assist;

import com.talmeno.sdk.app.CrashHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StreamHelper {
	/**
	 * Public and mutable, so changing it switches the encoding for every string read and written
	 * here. UTF-16LE uses two bytes per character.
	 */
	public static String charsetName = "UTF-16LE";

	public static boolean ReadBoolean(DataInputStream input) {
		boolean v = false;

		try {

			v = input.readBoolean();
		} catch (IOException exception) {
			CrashHandler.getInstance().RecordException(exception);
		}

		return v;
	}

	/**
	 * 读取单字节
	 * 
	 * @param input
	 * @return
	 */
	public static byte ReadByte(DataInputStream input) {
		// Stays 0 if the read fails.
		byte b = 0;

		try {

			b = input.readByte();
		} catch (IOException exception) {
			CrashHandler.getInstance().RecordException(exception);
		}

		return b;
	}

	/**
	 * 读取无符号的单字节
	 * 
	 * @param input
	 * @return
	 */
	public static short ReadUnsignedByte(DataInputStream input) {
		byte b = 0;

		try {
			b = input.readByte();
		} catch (IOException exception) {
			CrashHandler.getInstance().RecordException(exception);
		}

		// Masking widens without sign extension: byte 0xFF reads as -1 and returns 255.
		return (short) (b & 0xFF);
	}

	/**
	 * 读取短整型
	 * 
	 * @param input
	 * @return
	 */
	public static short ReadShort(DataInputStream input) {
		// A failed read leaves buf zeroed or partly filled, and it is still decoded.
		byte[] buf = new byte[2];
		try {

			input.readFully(buf, 0, 2);
		} catch (IOException exception) {
			CrashHandler.getInstance().RecordException(exception);
		}
		return FormatTransfer.lBytesToShort(buf);
	}

	/**
	 * 读取无符号短整型
	 * 
	 * @param input
	 * @return
	 */
	public static int ReadUnsignedShort(DataInputStream input) {
		// 精髓就在这，返回的数据类型要比原类型大一号。
		return ReadShort(input) & 0xFFFF;
	}

	/**
	 * 读取整型
	 * 
	 * @param input
	 * @return
	 */
	public static int ReadInt(DataInputStream input) {
		byte[] buf = new byte[4];
		try {

			input.readFully(buf, 0, 4);
		} catch (IOException exception) {
			CrashHandler.getInstance().RecordException(exception);
		}

		return FormatTransfer.lBytesToInt(buf);
	}

	/**
	 * 读取无符号整型
	 * 
	 * @param input
	 * @return
	 */
	public static long ReadUnsignedInt(DataInputStream input) {
		// 当处理无符号的整型时，为了达到最大的取值范围，有可能会需要更大的数据类型。

		int v = 0;

		// Keeps only the low 32 bits once the int is widened to long.
		long sUnsignedInt = 0xFFFFFFFFL;

		try {

			// DataInputStream.readInt is big-endian, so reversing the bytes gives the
			// little-endian value. Bytes 01 00 00 00 read as 0x01000000 and reverse to 1. Bytes FF
			// FF FF FF give -1, which the mask at the return turns into 4294967295.
			v = Integer.reverseBytes(input.readInt());
		} catch (IOException exception) {
			CrashHandler.getInstance().RecordException(exception);
		}

		return v & sUnsignedInt;
	}

	/**
	 * 读取长整型
	 * 
	 * @param input
	 * @return
	 */
	public static int ReadLong(DataInputStream input) {// TODO 这里假装用int，因为人家没有兼容的
		byte[] buf = new byte[8];
		try {

			input.readFully(buf, 0, 8);
		} catch (IOException exception) {
			CrashHandler.getInstance().RecordException(exception);
		}

		return FormatTransfer.lBytesToLong(buf);
	}

	/**
	 * 读取无符号长整型
	 * 
	 * @param input
	 * @return
	 */
	public static long ReadUnsignedLong(DataInputStream input) {
		long v = 0;

		// 这里如果希望支持，可以自己实现嘛，呵呵。

		long sUnsignedLong = 0xFFFFFFFFFFFFFFFFL;

		try {
			// Read with DataInputStream's own byte order and no reversal, unlike ReadUnsignedInt.
			v = input.readLong();
		} catch (IOException exception) {
			CrashHandler.getInstance().RecordException(exception);
		}

		return v & sUnsignedLong;
	}

	/**
	 * 读取字符串
	 * 
	 * @param input
	 * @param length
	 * @return
	 */
	public static String ReadString(DataInputStream input, int length) {
		// length counts bytes, not characters: with UTF-16LE, 6 bytes decode to 3 characters.
		byte[] buf = new byte[length];
		try {
			input.readFully(buf, 0, length);
		} catch (IOException exception) {
			CrashHandler.getInstance().RecordException(exception);
		}

		String str = "";
		// If the stream read failed, the bytes not read stay zero and are still decoded.
		try {
			str = new String(buf, charsetName);
		} catch (UnsupportedEncodingException e) {
			CrashHandler.getInstance().RecordException(e);
		}
		
		return str;
	}

	/**
	 * 读取字节数组
	 * 
	 * @param input
	 * @param offset
	 * @param length
	 * @return
	 */
	public static byte[] ReadByteArray(DataInputStream input, int offset,
			int length) {
		// The array is offset + length long and its first offset bytes stay zero. For example,
		// offset 4 and length 10 give a 14-byte array with data in positions 4 to 13.
		byte[] buf = new byte[offset + length];
		try {
			input.readFully(buf, offset, length);
		} catch (IOException e) {
			CrashHandler.getInstance().RecordException(e);
		}
		return buf;
	}

	/**
	 * 写入布尔类型
	 * 
	 * @param output
	 * @param v
	 */
	public static void WriteBoolean(DataOutputStream output, boolean v) {
		try {
			output.writeBoolean(v);
		} catch (IOException e) {
			CrashHandler.getInstance().RecordException(e);
		}
	}

	/**
	 * 写入单字节
	 * 
	 * @param output
	 * @param v
	 */
	public static void WriteByte(DataOutputStream output, byte v) {
		try {
			output.writeByte(v);
		} catch (IOException e) {
			CrashHandler.getInstance().RecordException(e);
		}
	}

	/**
	 * 写入短整型
	 * 
	 * @param output
	 * @param s
	 */
	public static void WriteShort(DataOutputStream output, short s) {
		byte[] b = FormatTransfer.toLH(s);
		try {
			output.write(b);
		} catch (IOException e) {
			CrashHandler.getInstance().RecordException(e);
		}
	}

	/**
	 * 写入整型
	 * 
	 * @param output
	 * @param i
	 */
	public static void WriteInt(DataOutputStream output, int i) {
		byte[] b = FormatTransfer.toLH(i);
		try {
			output.write(b);
		} catch (IOException e) {
			CrashHandler.getInstance().RecordException(e);
		}
	}
	
	/**
	 * 写入字符串
	 * 
	 * @param output
	 * @param s
	 */
	public static void WriteString(DataOutputStream output, String s) {
		byte[] b = null;
		try {
			// Only the encoded bytes are written, with no length prefix, so the reader must pass
			// the byte count to ReadString.
			b = s.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			CrashHandler.getInstance().RecordException(e);
		}
		try {
			output.write(b);
		} catch (IOException e) {
			CrashHandler.getInstance().RecordException(e);
		}
	}

	/**
	 * 写入字节数组
	 * 
	 * @param output
	 * @param data
	 */
	public static void WriteByteArray(DataOutputStream output, byte[] data) {
		try {
			output.write(data);
		} catch (IOException e) {
			CrashHandler.getInstance().RecordException(e);
		}
	}
	
	public static byte[] string2Byte(String str){
		byte[] b = null;
		try {
			b = str.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			CrashHandler.getInstance().RecordException(e);
		}
		return b;
	}
	
	public static byte[] inputStream2Byte(InputStream is) throws Exception{
		int len=0;
          
        // Spins until available() reports a nonzero count, then allocates that many bytes and
        // reads once.
        while (len==0) {
        	len = is.available();
        }
            
        byte[] bytestemp = new byte[len];
        is.read(bytestemp);
        return bytestemp;
	}
	
	public static InputStream byte2InputStream(byte[] b) throws Exception{
		return new ByteArrayInputStream(b);
	}
	
	public static byte[] shortToByte(short s) {
		short temp = s;
		byte[] b = new byte[2];
		// Emits the low byte first, so 0x1234 becomes {0x34, 0x12}; byteToShort reverses this.
		for (int i = 0; i < b.length; i++) {
			b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = (short) (temp >> 8); // 向右移8位
		}
		return b;
	}
 
	public static short byteToShort(byte[] b) {
		// b[0] is masked so its sign does not spread into the high byte. b[1] needs no mask
		// because the cast to short drops the bits above 16.
		return (short) (((b[1] << 8) | b[0] & 0xff));
	}
	
	public static byte[] intToByte(int s) {
		int temp = s;
		byte[] b = new byte[4];
		// Little-endian order: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
		for (int i = 0; i < b.length; i++) {
			b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}
 
	public static int bytesToInt(byte[] b) {
		// The top byte needs no mask because shifting it left by 24 pushes its sign bits out. The
		// lower bytes are masked to stop sign extension, so {0xFF, 0, 0, 0} gives 255 rather than
		// -1.
		return (int) (((b[3] << 24) | ((b[2] << 16) & 0xff0000) | ((b[1] << 8) & 0xff00) | (b[0] & 0xff)));
	}
	
	public static byte[] longToByte(long s) {
		long temp = s;
		byte[] b = new byte[8];
		// Same low-byte-first order across eight bytes. The shift is arithmetic, which does not
		// matter because only the low byte is kept each round.
		for (int i = 0; i < b.length; i++) {
			b[i] = new Long(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}
 
	public static long byteToLong(byte[] b) {
		// Reads eight bytes, low first. Each byte is masked and widened to long before shifting,
		// so 0x80 in b[3] contributes 0x80000000 instead of a negative int.
		return (long) (((long)(b[3] & 0xff) << 24 | (long)(b[2] & 0xff) << 16 | (long)(b[1] & 0xff) << 8 | (long)(b[0] & 0xff))
				| ((long)(b[7] & 0xff) << 56 | (long)(b[6] & 0xff) << 48 | (long)(b[5] & 0xff) << 40 | (long)(b[4] & 0xff) << 32));
	}
}
