package com.talmeno.sdk.socket.engine;

/**
 * Methods are package-private, so implementations must live in this package.
 */
public abstract class BaseSocket {
	/**
	 * 初始化socket
	 */
	abstract void InitSocket();
	/**
	 * 关闭Socket
	 */
	abstract void CloseSocket();
	
	/**
	 * 发送消息
	 * @param MMObject 要发送的消息
	 */
	abstract boolean SendData(TcpMessage MMObject);
	
	/**
	 * socket重连接
	 */
	abstract void ReConnnect();

}
