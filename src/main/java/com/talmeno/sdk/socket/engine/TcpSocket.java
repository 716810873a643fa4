/*
 * Maintains one TCP connection that sends framed messages and delivers received frames to a
 * TcpListener. InitSocket connects on the caller's thread and starts a TcpReceiveRunable thread.
 * That thread polls the stream, feeds the static buffer in TcpSplitPack and posts each complete
 * frame to tcpHandler, whose thread parses frames and relays connection events to the listener.
 * SendData hands each message to a pooled TcpSendRunnable, or queues it while the connection is
 * down, and a successful connect drains that queue. startFlag is read and written by all of these
 * threads and ends the receive loop when cleared.
 */
package com.talmeno.sdk.socket.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.socket.assist.StreamHelper;
import com.talmeno.sdk.utils.NetWorkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class TcpSocket extends BaseSocket {

	private String TAG = TcpSocket.class.getSimpleName();

	/**
	 * Bytes before the JSON body: four ints, a short, an int, a short, an int and three single
	 * bytes, 4+4+4+4+2+4+2+4+1+1+1 = 31, in the order TcpSendRunnable writes and
	 * AnalysisTcpOnePack reads them.
	 */
	public static final int MSG_HEADER_LENGTH = 31;
	/**
	 * tcp连接成功
	 */
	private final int MSG_TCP_INIT_SUCCESS = 1;

	/**
	 * tcp连接失败
	 */
	private final int MSG_TCP_INIT_FAILED = 2;

	/**
	 * tcp连接超时
	 */
	private final int MSG_CONNECT_TIMEOUT = 3;

	/**
	 * Posted when the receive or send side finds the socket closed or catches a SocketException;
	 * the handler reports it and then calls ReConnnect.
	 */
	private final int MSG_TCP_ABORT_DISCONNECT = 4;

	private final int MSG_SEND_FAILED = 5;

	private final int MSG_REV_FAILED = 6;

	private final int MSG_TCP_ACK = 7;

	/**
	 * Carries one complete frame as msg.obj from the receive thread to AnalysisTcpOnePack.
	 */
	private final int MSG_DATA = 8;

	private final static int TCP_TIMEOUT = 60000 * 10;

	private final static int ACK_INTERVAL = 30000;
	
	
	/**
	 * Largest body, in bytes, that AnalysisTcpOnePack passes on; frames with a larger size field
	 * are logged and dropped.
	 */
	private static final int MAX_MESSAGE_LENGTH = 4096;

	/**
	 * 连接睡眠的时长
	 */
	private static final int SLEEP_LONG_TIME = 1 * 10000;

	private InetSocketAddress tcpAddress;

	private Handler tcpHandler;
	private Thread tcpRevThread;

	/**
	 * Heartbeat message sent on MSG_TCP_ACK; CloseSocket sets it to null.
	 */
	private TcpMessage c_ack_Data;

	private Socket tcpSocket = null;

	private Context mContext;

	private TcpListener tcpListener;

	/**
	 * Cleared by connect failures, disconnects, interruption and CloseSocket, which ends the
	 * receive loop and makes SendData queue and reconnect; InitSocket sets it again only after
	 * connect returns.
	 */
	private boolean startFlag = true;

	private final byte[] ack_buf = new byte[] { (byte) 0x01 };

	/**
	 * Unbounded, so put in AddToQueue never waits for space.
	 */
	private LinkedBlockingQueue<TcpMessage> tcpMessageSendQueue;

	/**
	 * 记录实际重连启动次数，0为初次启动
	 */
	public int reConnectCount = 0;
	/*** 上次开始连接或重连的时间 **/
	public long lastReconnectTime = 0;
	private List<Integer> commonReplyArray = Arrays.asList();

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be constructed on
	 * a thread that has one; every listener callback then runs on that thread.
	 */
	public TcpSocket(Context _mContext, String tcpIP, int tcpPort, TcpListener mListener) {
		this.mContext = _mContext;
		this.tcpListener = mListener;
		this.tcpAddress = new InetSocketAddress(tcpIP, tcpPort);
		// 初始化Handler
		tcpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Without a listener every event, received frames included, is dropped.
					if (tcpListener == null) {
						return;
					}
					switch (msg.what) {

					// Tcp连接成功
					case MSG_TCP_INIT_SUCCESS: {
						LogUtil.log(TAG, "MSG_TCP_INIT_SUCCESS");
						// Resets the retry count, then drains the queue; startFlag is already true
						// here, so each queued message goes to the thread pool.
						reConnectCount = 0;
						ResetTimer();
						ClearQueue();
						tcpListener.onConnectSuccess();
						break;
					}
					// TCP连接失败
					case MSG_TCP_INIT_FAILED: {
						LogUtil.log(TAG, "MSG_TCP_INIT_FAILED");
						// With startFlag cleared, the next SendData queues its message and calls
						// ReConnnect.
						startFlag = false;
						tcpListener.onConnectFailed();
						break;
					}
					// TCP连接超时
					case MSG_CONNECT_TIMEOUT: {
						LogUtil.log(TAG, "MSG_CONNECT_TIMEOUT");
						startFlag = false;
						tcpListener.onConnectFailed();
						break;
					}
					case MSG_TCP_ABORT_DISCONNECT: {
						// ReConnnect does nothing without network and drops calls made within 2 s
						// of the last attempt.
						startFlag = false;
						tcpListener.onAbortDisconnect();
						ReConnnect();
						break;
					}
					case MSG_SEND_FAILED: {
						LogUtil.log(TAG, "MSG_SEND_FAILED");

						try {
							tcpListener.onSendFailed((TcpMessage) msg.obj);
						} catch (Exception e) {
							CrashHandler.getInstance().RecordException(e);
						}
						break;
					}
					case MSG_REV_FAILED: {
						LogUtil.log(TAG, "MSG_REV_FAILED");
						tcpListener.onRevFailed();
						break;
					}
					// 心跳：重置计时器并发送心跳包
					case MSG_TCP_ACK: {
						if (startFlag == true) {
							ResetTimer();
							if (c_ack_Data != null) {
								SendData(c_ack_Data);
								LogUtil.log(TAG, "发送正常心跳");
							} else {
								SendData(c_ack_Data);
								LogUtil.log(TAG, "发送tcp心跳");
							}

						}
						break;
					}
					case MSG_DATA: {
						// Runs on the handler thread, so frames are parsed one at a time in the
						// order the receive thread posted them.
						AnalysisTcpOnePack((byte[]) msg.obj);
						break;
					}
					}

				} catch (Exception e) {
					CrashHandler.getInstance().RecordException(e);
				}
			}
		};
	}

	/**
	 * Blocks for up to 2 s in connect; ReConnnect runs it on the thread pool, and the lock it
	 * shares with CloseSocket keeps a close and a connect on this object from interleaving.
	 */
	@Override
	public synchronized void InitSocket() {
		try {
			// Stamped before connecting, so ReConnnect's 2 s throttle also counts first starts.
			lastReconnectTime = System.currentTimeMillis();
			// The queue outlives a reconnect, so frames queued while stopped are sent once connected.
			if (tcpMessageSendQueue == null) {
				tcpMessageSendQueue = new LinkedBlockingQueue<TcpMessage>();
			}

			LogUtil.log(TAG, "开始初始化 tcp :" + tcpAddress.getAddress() + ":" + tcpAddress.getPort());

			tcpSocket = new Socket();
			if (tcpSocket == null) {
				Thread.sleep(200);
			}
			// Read timeout is 600000 ms, i.e. 10 minutes, until the receive loop lowers it to 1 ms
			// for its end-of-stream probe. Linger of 1 s makes close wait up to a second for unsent
			// data. NoDelay sends small packets immediately. The connect timeout
			// is 2000 ms.
			tcpSocket.setSoTimeout(TCP_TIMEOUT);
			tcpSocket.setSoLinger(true, 1);
			tcpSocket.setTcpNoDelay(true);
			tcpSocket.connect(tcpAddress, 2000);
			// Reached only when connect succeeds; any exception, a connect timeout included, skips
			// this and posts MSG_TCP_INIT_FAILED instead.
			startFlag = true;

			if (tcpSocket != null) {
				// Each connection gets its own receive thread bound to this socket; CloseSocket
				// interrupts it.
				TcpReceiveRunable RevTcpReceiveRunable = new TcpReceiveRunable(tcpSocket);
				tcpRevThread = new Thread(RevTcpReceiveRunable);
				tcpRevThread.start();

			}
			// Posted after the receive thread starts, so MSG_DATA frames may be queued on the
			// handler ahead of onConnectSuccess.
			tcpHandler.sendEmptyMessage(MSG_TCP_INIT_SUCCESS);
		} catch (Exception ex) {
			tcpHandler.sendEmptyMessage(MSG_TCP_INIT_FAILED);

		}
	}

	/**
	 * Reads one socket until startFlag is cleared, the socket closes or end of stream is seen,
	 * appending bytes to TcpSplitPack's buffer and posting each complete frame as MSG_DATA.
	 */
	public class TcpReceiveRunable implements Runnable {
		private Socket listenSocket;

		public TcpReceiveRunable(Socket vsocket) {
			this.listenSocket = vsocket;
		}

		@Override
		public void run() {
			InputStream in = null;
			int sleeplen = 500;
			int needRead = 0;
			while (startFlag && Thread.currentThread().isAlive()) {
				try {
					// Any closed or shut-down state posts a single MSG_TCP_ABORT_DISCONNECT and
					// ends this thread.
					if (listenSocket == null || listenSocket.isClosed() || !listenSocket.isConnected() || listenSocket.isInputShutdown()) {
						tcpHandler.sendEmptyMessage(MSG_TCP_ABORT_DISCONNECT);
						break;
					}
					in = listenSocket.getInputStream();
					if (in == null) {
						Thread.sleep(5000);
						continue;
					}
					// Polls with available(); after each idle sleep a one-byte read with a 1 ms
					// timeout detects end of stream. With no data, the
					// sleep grows by 200 ms from 500 (700, 900 … 4900, 5100) and then stays at
					// 5100 until data arrives, which resets it to 500.
					int available = in.available();
					if (available <= 0) {
						sleeplen = sleeplen >= 5000 ? sleeplen : sleeplen + 200;
						try {
							Thread.sleep(sleeplen);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							startFlag = false;
						}
						int first;
						try {
							// The 1 ms timeout stays set afterwards; the bulk read below asks only
							// for as many bytes as available() reported.
							listenSocket.setSoTimeout(1);
							first = in.read();
						} catch (SocketTimeoutException e) {
							// A timeout means no data yet while the connection is still open, so
							// polling starts again.
							continue;
						} catch (IOException e) {
							// Once CloseSocket has cleared startFlag, an IOException from the
							// closed socket is expected and ends the loop without reporting.
							if (!startFlag) {
								break;
							}
							throw e;
						}
						// A result of -1 is end of stream, meaning the peer closed the connection.
						if (first < 0) {
							tcpHandler.sendEmptyMessage(MSG_TCP_ABORT_DISCONNECT);
							break;
						}
						// The probe byte is the first byte of new data, so it is stored before the
						// rest is read.
						TcpSplitPack.getByteBuffer().put((byte) first);
						available = in.available();
					}
					sleeplen = 500;
					// 读取量不超过接收缓冲区剩余空间
					needRead = available >= TcpSplitPack.getAvaiableSize() ? TcpSplitPack.getAvaiableSize() : available;
					byte[] dataBuffer = new byte[needRead];
					in.read(dataBuffer, 0, needRead);
					TcpSplitPack.getByteBuffer().put(dataBuffer);
					// Drains every complete frame now buffered; splitByte returns null once only
					// part of a frame remains or after it discards a bad length.
					while (startFlag && Thread.currentThread().isAlive()) {
						byte[] tcpOnepack = TcpSplitPack.splitByte();
						if (tcpOnepack == null) {
							break;
						}
						Message message = tcpHandler.obtainMessage();
						message.what = MSG_DATA;
						message.obj = tcpOnepack;
						tcpHandler.sendMessage(message);
					}
					// After a read of 31 bytes or fewer, pauses 10 ms before polling again.
					if (needRead <= MSG_HEADER_LENGTH) {
						Thread.sleep(10);
					}
				} catch (Exception ex) {
					// InterruptedIOException includes SocketTimeoutException, so a timed-out bulk
					// read stops the loop as well.
					if (ex instanceof InterruptedIOException) {
						Thread.currentThread().interrupt();
						startFlag = false;
					}
					if (ex instanceof SocketException) {
						tcpHandler.sendEmptyMessage(MSG_TCP_ABORT_DISCONNECT);
					}
					if (startFlag)
						tcpHandler.sendEmptyMessage(MSG_REV_FAILED);
					// Buffered bytes are discarded on any error so that a partial frame is not
					// joined to later bytes.
					TcpSplitPack.getByteBuffer().clear();
					CrashHandler.getInstance().RecordException(ex);
				}
			}

		}
	}

	/**
	 * Encodes the body, writes the header fields in the order AnalysisTcpOnePack reads them, then
	 * the body bytes, and sends everything on the pool thread.
	 */
	public class TcpSendRunnable implements Runnable {
		private TcpMessage msg;

		public TcpSendRunnable(TcpMessage msg) {
			this.msg = msg;
		}

		@Override
		public synchronized void run() {
			LogUtil.log(TAG, "Tcp Send Flag=" + msg.getFlag() + ":Cmd=" + msg.getCMD() + ":Type=" + msg.getMsgType());
			// A dead socket reports the message through onSendFailed and also starts the
			// disconnect path, which may reconnect.
			if (tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected() || tcpSocket.isOutputShutdown()) {
				Message tempmsg = Message.obtain();
				tempmsg.what = MSG_SEND_FAILED;
				tempmsg.obj = msg;
				tcpHandler.sendMessage(tempmsg);
				tcpHandler.sendEmptyMessage(MSG_TCP_ABORT_DISCONNECT);
			} else {
				ByteArrayOutputStream bais = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bais);
				try {
					byte[] sendBytes = StreamHelper.string2Byte(msg.getJsonBody());
					// The size field comes from the encoded byte count, not the string length, so
					// the header matches the bytes that follow.
					msg.setDataSize(sendBytes.length);
					StreamHelper.WriteInt(dos, msg.getFlag());
					StreamHelper.WriteInt(dos, msg.getCMD());
					StreamHelper.WriteInt(dos, msg.getRoomID());
					StreamHelper.WriteInt(dos, msg.getIP());
					StreamHelper.WriteShort(dos, msg.getPort());
					StreamHelper.WriteInt(dos, msg.getProxyIP());
					StreamHelper.WriteShort(dos, msg.getProxyPort());
					StreamHelper.WriteInt(dos, msg.getDataSize());
					StreamHelper.WriteByte(dos, msg.getMsgType());
					StreamHelper.WriteByte(dos, msg.getEncryptType());
					StreamHelper.WriteByte(dos, msg.getNeedResp());
					StreamHelper.WriteByteArray(dos, sendBytes);
					LogUtil.log(TAG, "send msgTypeId:" + msg.getCMD());
					// Header and body go out in a single write followed by flush.
					byte[] buffer = bais.toByteArray();
					OutputStream out = tcpSocket.getOutputStream();
					if (out != null) {
						out.write(buffer);
						out.flush();
					}
					dos.close();
					bais.close();

				} catch (Exception ex) {
					Message tempmsg = Message.obtain();
					tempmsg.what = MSG_SEND_FAILED;
					tempmsg.obj = msg;
					tcpHandler.sendMessage(tempmsg);
					// Socket errors start the disconnect path; other errors are only recorded.
					if (ex instanceof SocketException) {
						tcpHandler.sendEmptyMessage(MSG_TCP_ABORT_DISCONNECT);
					} else {
						CrashHandler.getInstance().RecordException(ex);
					}

				}
			}
		}
	}

	/**
	 * Returns false only when startFlag is clear, after queueing and requesting a reconnect. A
	 * missing or closed socket queues and returns true; otherwise true means the send was handed
	 * to the pool, not that bytes were written.
	 */
	@Override
	public boolean SendData(TcpMessage msg) {
		if (!startFlag) {
			AddToQueue(msg);
			ReConnnect();
			return false;
		}
		if (tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()) {
			AddToQueue(msg);
			return true;
		} else {
			try {
				TcpSendRunnable RunnerHandler = new TcpSendRunnable(msg);
				ThreadUtil.getThreadPool().execute(RunnerHandler);
			} catch (Exception ex) {
				CrashHandler.getInstance().RecordException(ex);
			}
			return true;
		}
	}

	@Override
	public synchronized void CloseSocket() {
		// Cleared first so the receive thread treats the exception from the coming close as a stop
		// rather than a receive failure.
		startFlag = false;
		c_ack_Data = null;
		// Drops every pending message on this handler, including frames from the old connection
		// that were not yet parsed.
		tcpHandler.removeCallbacksAndMessages(null);
		// 半个旧帧不能成为新连接数据流的开头
		TcpSplitPack.getByteBuffer().clear();
		try {
			if (tcpRevThread != null && (!tcpRevThread.isInterrupted())) {
				tcpRevThread.interrupt();
			}
			tcpRevThread = null;
			synchronized (tcpSocket) {
				if (tcpSocket != null) {
					if (!tcpSocket.isClosed()) {
						tcpSocket.close();
					}
					tcpSocket = null;
				}
			}
		} catch (Exception e) {
			CrashHandler.getInstance().RecordException(e);
		}
		try {
			// The 50 ms pause follows the close, before ReConnnect's InitSocket opens a new
			// socket.
			Thread.sleep(50);
		} catch (InterruptedException e1) {
			CrashHandler.getInstance().RecordException(e1);
		}
	}

	public void SendCommonReply(int MsgID) {
		ByteArrayOutputStream bais = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bais);
		try {
			StreamHelper.WriteByte(dos, (byte) 1);
			dos.close();
			bais.close();
		} catch (IOException e) {
			CrashHandler.getInstance().RecordException(e);
		}
	}

	/**
	 * Messages passed before the first InitSocket are logged and dropped, because the queue does
	 * not exist until then.
	 */
	private void AddToQueue(TcpMessage msg) {
		LogUtil.log(TAG, "入队:Flage=" + msg.getFlag() + ":Cmd=" + msg.getCMD() + ":Type=" + msg.getMsgType());
		if (tcpMessageSendQueue != null && msg != null) {
			try {
				tcpMessageSendQueue.put(msg);
			} catch (InterruptedException e) {
				CrashHandler.getInstance().RecordException(e);
			}
		}
	}

	/**
	 * Called on the handler after a connect; each queued message goes back through SendData, which
	 * sends it through the pool while startFlag holds and re-queues it otherwise.
	 */
	private synchronized void ClearQueue() {
		try {
			if (tcpMessageSendQueue == null || tcpMessageSendQueue.isEmpty()) {
				return;
			}
			while (tcpMessageSendQueue.size() > 0) {
				TcpMessage msg = tcpMessageSendQueue.take();
				SendData(msg);
				LogUtil.log(TAG, "出队:Flag=" + msg.getFlag() + ":Cmd=" + msg.getCMD() + ":Type=" + msg.getMsgType());
			}
		} catch (InterruptedException e) {
			CrashHandler.getInstance().RecordException(e);
		}
	}

	private synchronized void ResetTimer() {

	}
	
	/**
	 * 防止短时间多次重连
	 */		
	@Override
	public synchronized void ReConnnect() {
		// Without network nothing happens, not even the timestamp update.
		boolean isConnected = NetWorkUtils.isConnected(HTApp.getContext());
		if(isConnected) {
			// For example, last attempt at 10 000 ms and now 11 500 ms gives 1 500 < 2 000, so the
			// call is dropped.
			if ((System.currentTimeMillis() - lastReconnectTime) < 2 * 1000) {
				LogUtil.log(TAG, "丢弃一次短期重连");
				return;
			}
			LogUtil.log(TAG, System.currentTimeMillis() + " Reconnect:" + lastReconnectTime);
			// The time is stamped here and again by InitSocket; accepted calls close and reopen on
			// the pool, not on the caller's thread.
			lastReconnectTime = System.currentTimeMillis();
			reConnectCount++;
			ThreadUtil.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					CloseSocket();
					InitSocket();
				}
			});
		}
	}

	/**
	 * Reads the header in the same field order TcpSendRunnable writes it; checkPack accepts bodies
	 * up to 16353 bytes, so frames with bodies from 4097 to 16353 bytes are dropped here without
	 * reaching onRevData.
	 */
	private synchronized void AnalysisTcpOnePack(byte[] buffer) {
		TcpMessage tempTcpMsgData = new TcpMessage();
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			DataInputStream dis = new DataInputStream(bais);
			tempTcpMsgData.setFlag(StreamHelper.ReadInt(dis));
			tempTcpMsgData.setCMD(StreamHelper.ReadInt(dis));
			tempTcpMsgData.setRoomID(StreamHelper.ReadInt(dis));
			tempTcpMsgData.setIP(StreamHelper.ReadInt(dis));
			tempTcpMsgData.setPort(StreamHelper.ReadShort(dis));
			tempTcpMsgData.setProxyIP(StreamHelper.ReadInt(dis));
			tempTcpMsgData.setProxyPort(StreamHelper.ReadShort(dis));
			tempTcpMsgData.setDataSize(StreamHelper.ReadInt(dis));
			tempTcpMsgData.setMsgType(StreamHelper.ReadByte(dis));
			tempTcpMsgData.setEncryptType(StreamHelper.ReadByte(dis));
			tempTcpMsgData.setNeedResp(StreamHelper.ReadByte(dis));
			if (tempTcpMsgData.getDataSize() > MAX_MESSAGE_LENGTH) {
                LogUtil.log(TAG, "异常---超长");
                return;
            }
			tempTcpMsgData.setJsonBody(StreamHelper.ReadString(dis, tempTcpMsgData.getDataSize()));
			dis.close();
			bais.close();
			tcpListener.onRevData(tempTcpMsgData);

			// A frame cut by splitByte has a length of size + 31; for example, a 100-byte body
			// gives 131.
			int packageLength = tempTcpMsgData.getDataSize() + MSG_HEADER_LENGTH;
			if (buffer.length != packageLength) {

                LogUtil.log(TAG, "异常--小包出现包粘连");
            }

		} catch (IOException e) {
			CrashHandler.getInstance().RecordException(e);
		}
	}

	/**
	 * Every callback runs on tcpHandler's thread.
	 */
	public interface TcpListener {
		void onConnectSuccess();

		void onConnectFailed();

		void onRevFailed();

		void onSendFailed(TcpMessage msg);

		void onRevData(TcpMessage data);

		void onAbortDisconnect();

	}
}
