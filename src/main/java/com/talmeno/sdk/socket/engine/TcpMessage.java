/*
 * Holds one socket message as a set of numeric header fields plus a JSON string body. The values
 * are only stored and returned; nothing in this class encodes, checks or derives them.
 */
package com.talmeno.sdk.socket.engine;

/**
 * socket使用类
 */
public class TcpMessage {
	/** 标识 */
	private int Flag;
	/** 命令码 */
	private int CMD;
	/** 直播间号 */
	private int RoomID;
	/** 服务器IP */
	private int IP;
	/** 服务器端口 */
	private short Port;
	/** 代理服务器IP */
	private int ProxyIP;
	/** 代理服务器端口 */
	private short ProxyPort;
	/** json数据长度 */
	private int DataSize;
	/** 消息类型 */
	private byte MsgType;
	/** 密钥类型 */
	private byte EncryptType;
	/** 是否需要回复 */
	private byte NeedResp;
	
	/** JSONObject转换的字串 */
	private String jsonBody;


	/**
	 * Leaves every field at its Java default: numbers 0 and jsonBody null.
	 */
	public TcpMessage() {
		super();
	}

	/**
	 * Only flag, command, type, reply flag and body come from the arguments; RoomID, IP, Port,
	 * ProxyIP, DataSize and EncryptType are set to 0 and ProxyPort keeps its default 0. MsgType
	 * and NeedResp are narrowed to byte, keeping the low 8 bits, so 300 becomes 44 and 200 becomes
	 * -56.
	 */
	public TcpMessage(int Flag, int CMD, int MsgType, int NeedResp, String jsonBody) {
		super();
		this.Flag = Flag;
		this.CMD = CMD;
		this.RoomID = 0;
		this.IP = 0;
		this.Port = 0;
		this.ProxyIP = 0;
		// DataSize is not computed from jsonBody; it stays 0 until setDataSize is called.
		this.DataSize = 0;
		this.MsgType = (byte) MsgType;
		this.EncryptType = 0;
		this.NeedResp = (byte) NeedResp;
		this.jsonBody = jsonBody;
	}



	public int getFlag() {
		return Flag;
	}

	public void setFlag(int flag) {
		Flag = flag;
	}

	public int getCMD() {
		return CMD;
	}

	public void setCMD(int cMD) {
		CMD = cMD;
	}

	public int getRoomID() {
		return RoomID;
	}

	public void setRoomID(int roomID) {
		RoomID = roomID;
	}

	public int getIP() {
		return IP;
	}

	public void setIP(int iP) {
		IP = iP;
	}

	public short getPort() {
		return Port;
	}

	public void setPort(short port) {
		Port = port;
	}

	public int getProxyIP() {
		return ProxyIP;
	}

	public void setProxyIP(int proxyIP) {
		ProxyIP = proxyIP;
	}

	public short getProxyPort() {
		return ProxyPort;
	}

	public void setProxyPort(short proxyPort) {
		ProxyPort = proxyPort;
	}

	public int getDataSize() {
		return DataSize;
	}

	public void setDataSize(int dataSize) {
		DataSize = dataSize;
	}

	public byte getMsgType() {
		return MsgType;
	}

	/**
	 * Takes an int but stores a byte, so values outside -128..127 wrap as in the constructor;
	 * setEncryptType and setNeedResp behave the same way.
	 */
	public void setMsgType(int msgType) {
		MsgType = (byte) msgType;
	}

	public byte getEncryptType() {
		return EncryptType;
	}

	public void setEncryptType(int encryptType) {
		EncryptType = (byte) encryptType;
	}

	public byte getNeedResp() {
		return NeedResp;
	}

	public void setNeedResp(int needResp) {
		NeedResp = (byte) needResp;
	}

	public String getJsonBody() {
		return jsonBody;
	}

	public void setJsonBody(String jsonBody) {
		this.jsonBody = jsonBody;
	}
}
