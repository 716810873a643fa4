/*
 * Wraps one TcpSocket and moves its callbacks onto the thread whose Looper backs socketHandler,
 * where the connection flags are updated before the SocketListener is called. Connecting takes two
 * stages: initSocket posts a delayed task to the handler, which then runs InitSocket on the shared
 * thread pool. closeSocket also runs on the pool and drops the socket reference, after which sends
 * and reconnects only log that the socket is null.
 */
package com.talmeno.sdk.socket.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.sdk.app.CrashHandler;

/**
 * 封装Socket连接，并把回调转到Handler所在线程
 */
public class SocketUnit {
	private final String TAG = SocketUnit.class.getSimpleName();
	private Context mContext;

	/**
	 * Set once in the constructor and cleared only by closeSocket; nothing here creates it again,
	 * so a closed unit cannot connect again.
	 */
	private BaseSocket socket;
	/**
	 * Socket 是否连接
	 */
	private boolean isConnnected = false;
	/**
	 * socket是否正在初始化
	 */
	private boolean isConnecting = false;

	/**
	 * Codes carried through socketHandler; each TcpListener callback sends one of them and
	 * handleMessage maps it back to the matching SocketListener method.
	 */
	public static final int SOCKET_CONNECT_SUCCESS = 1;
	public static final int SOCKET_CONNECT_FAIL = 2;
	public static final int SOCKET_ABORT_DISCONNECT = 3;
	public static final int SOCKET_DATA = 4;
	public static final int SOCKET_SEND_FAIL = 5;
	public static final int SOCKET_REV_FAIL = 6;
	
	SocketListener socketListener;

	/**
	 * tcpListener is already built when this runs, because field initializers execute before the
	 * constructor body even though they appear later in the class. socketHandler, created the same
	 * way, binds to the Looper of the thread that calls this constructor.
	 */
	public SocketUnit(Context context, String ip, short port, SocketListener listener) {
		mContext = context;
		socket = new TcpSocket(mContext, ip, port, tcpListener);
		socketListener = listener;
	}

	/**
	 * The boolean returned by SendData is not used here.
	 */
	public void sendDataStream(TcpMessage msg) {
		if (socket != null) {
			socket.SendData(msg);
		} else
			LogUtil.log(TAG, "SocketUnit:" + "socket is null");
	}

	/**
	 * 延迟初始化Socket
	 */
	public synchronized void initSocket() {
		// A call made while a connect is pending returns at once, so overlapping calls start only
		// one InitSocket.
		if (isConnecting) {
			LogUtil.log(TAG, "-------已经在初始化了----");
			return;
		}
		isConnecting = true;
		try {
			// After a 200 ms delay on the handler thread, the connect itself is handed to a pool
			// thread so InitSocket never runs on the handler thread.
			socketHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ThreadUtil.getThreadPool().execute(new Runnable() {

						@Override
						public void run() {
							// A local copy keeps the null check and the call on the same object
							// even if closeSocket clears the field in between.
							BaseSocket s = socket;
							if (s != null) {
								s.InitSocket();
							} else {
								isConnecting = false;
								LogUtil.log(TAG, "SocketUnit:" + "socket is null");
							}
						}
					});
				}
			}, 200);
		} catch (Exception e) {
			// Clearing the flag lets a later initSocket try again when posting the task throws.
			isConnecting = false;
			CrashHandler.getInstance().RecordException(e);
		}
	}

	/**
	 * 关闭Socket
	 */
	public synchronized void closeSocket() {
		// Runs on the pool, so until this task runs, isConnected can still report true after
		// closeSocket has returned.
		ThreadUtil.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				if (socket != null) {
					socket.CloseSocket();
				}
				isConnnected = false;
				socket = null;
				isConnecting = false;
			}
		});
		LogUtil.log(TAG, "close socket");
	}

	/**
	 * socket是否连接成功
	 */
	public synchronized boolean isConnected() {
		// A null socket, as after close, counts as disconnected whatever the flag says.
		if (socket == null)
			return false;
		return isConnnected;
	}

	/**
	 * 是否正在初始化
	 */
	public synchronized boolean isIniting() {
		return isConnecting;
	}

	/**
	 * socket重连接
	 */
	public synchronized void ReConnnect() {
		if (socket != null) {
			socket.ReConnnect();
		} else
			LogUtil.log(TAG, "SocketUnit:" + "socket is null");
	}

	/**
	 * Each callback only enqueues a message, so flag updates and SocketListener calls happen later
	 * on socketHandler's thread rather than on the thread that invoked the callback.
	 */
	private TcpSocket.TcpListener tcpListener = new TcpSocket.TcpListener() {
		/**
		 * 连接服务器成功
		 */
		@Override
		public void onConnectSuccess() {
			socketHandler.sendEmptyMessage(SOCKET_CONNECT_SUCCESS);
			LogUtil.log(TAG, "SOCKET_CONNECT_SUCCESS");
		}

		/**
		 * 连接服务器失败
		 */
		@Override
		public void onConnectFailed() {
			socketHandler.sendEmptyMessage(SOCKET_CONNECT_FAIL);
			LogUtil.log(TAG, "SOCKET_CONNECT_FAIL");
		}

		/**
		 * 连接断开
		 */
		@Override
		public void onAbortDisconnect() {
			socketHandler.sendEmptyMessage(SOCKET_ABORT_DISCONNECT);
			LogUtil.log(TAG, "SOCKET_ABORT_DISCONNECT");
		}

		/**
		 * 收到数据
		 */
		@Override
		public void onRevData(TcpMessage msg) {
			// The TcpMessage travels in obj and is cast back to TcpMessage in handleMessage.
			Message message = socketHandler.obtainMessage();
			message.what = SOCKET_DATA;
			message.obj = msg;
			socketHandler.sendMessage(message);
		}

		/**
		 * 发送失败
		 */
		@Override
		public void onSendFailed(TcpMessage msg) {
			Message message = socketHandler.obtainMessage();
			message.what = SOCKET_SEND_FAIL;
			message.obj = msg;
			socketHandler.sendMessage(message);
		}

		@Override
		public void onRevFailed() {
			socketHandler.sendEmptyMessage(SOCKET_REV_FAIL);
		}
	};

	/**
	 * 收到的消息回调
	 */
	public Handler socketHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Exceptions thrown by the listener are recorded through CrashHandler instead of
			// escaping handleMessage.
			try {
				switch (msg.what) {
				case SOCKET_CONNECT_SUCCESS:
					// Both flags change before the listener runs, so a listener calling
					// isConnected or isIniting already sees the new state.
					isConnnected = true;
					isConnecting = false;
					socketListener.onConnectSuccess();
					break;

				case SOCKET_CONNECT_FAIL:
					isConnnected = false;
					isConnecting = false;
					socketListener.onConnectFailed();
					break;

				case SOCKET_ABORT_DISCONNECT:
					isConnnected = false;
					isConnecting = false;
					socketListener.onAbortDisconnect();
					break;
				// Data, send-failure and receive-failure messages leave both flags unchanged.
				case SOCKET_DATA:
					socketListener.onRevData((TcpMessage) msg.obj);
					break;

				case SOCKET_SEND_FAIL:
					socketListener.onSendFailed((TcpMessage) msg.obj);
					break;

				case SOCKET_REV_FAIL:
					socketListener.onRevFailed();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				CrashHandler.getInstance().RecordException(e);
			}

		};
	};

	public interface SocketListener {
		public void onConnectSuccess();

		public void onConnectFailed();

		public void onAbortDisconnect();

		public void onRevData(TcpMessage msg);

		public void onSendFailed(TcpMessage msg);

		public void onRevFailed();
	}
}
