package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's own TCP IM server (Constant.MainServerIP:MainServerPort), which can't be
 * had here. Listens on 127.0.0.1, port 9983 or the system property stub.tcp.port. Frames as the
 * app's TcpSocket/TcpSplitPack/StreamHelper make them: a 31-byte little-endian header (Flag, CMD,
 * RoomID, IP, Port(2), ProxyIP, ProxyPort(2), DataSize, MsgType(1), EncryptType(1), NeedResp(1))
 * and a UTF-16LE JSON body {"Head":{...},"Content":{...}}.
 * CMD 3 (login, Content.UserId) is answered with CMD 4 carrying a new SessionId; a frame whose
 * Content names a ReceiverId (CMD 7 text and the like) is passed on unchanged to that user's
 * connection, or kept until the user logs in; CMD 5 logs out; a frame asking for a reply
 * (NeedResp=1) gets CMD 2 (server confirm) with its MsgId.
 */
public class TcpRelay {
    public static final int HEADER = 31;
    static final int CMD_SERVER_CONFIRM = 2;
    static final int CMD_LOGIN = 3;
    static final int CMD_LOGIN_ANS = 4;
    static final int CMD_LOGOUT = 5;

    private final Map<Integer, Socket> online = new ConcurrentHashMap<>();
    private final Map<Integer, List<byte[]>> pending = new ConcurrentHashMap<>();
    private final AtomicInteger sessions = new AtomicInteger(1000);
    private ServerSocket server;

    public static int port() {
        return Integer.getInteger("stub.tcp.port", 9983);
    }

    public TcpRelay start() throws IOException {
        server = new ServerSocket(port(), 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket), "tcp-relay-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "tcp-relay");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() {
        try {
            server.close();
            dropConnections();
        } catch (IOException ignored) {
        }
    }

    /** Closes the logged-in connections; the listener stays, so a client can connect again. */
    public void dropConnections() throws IOException {
        for (Socket socket : online.values()) {
            socket.close();
        }
    }

    /** One frame: header fields as the client writes them, and a UTF-16LE body. */
    public static byte[] frame(int flag, int cmd, int msgType, int needResp, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_16LE);
        ByteBuffer b = ByteBuffer.allocate(HEADER + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(flag).putInt(cmd).putInt(0).putInt(0).putShort((short) 0).putInt(0).putShort((short) 0)
                .putInt(body.length).put((byte) msgType).put((byte) 0).put((byte) needResp).put(body);
        return b.array();
    }

    /** Reads one whole frame (header and body) from the stream. */
    public static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] header = new byte[HEADER];
        in.readFully(header);
        int size = ByteBuffer.wrap(header, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] frame = new byte[HEADER + size];
        System.arraycopy(header, 0, frame, 0, HEADER);
        in.readFully(frame, HEADER, size);
        return frame;
    }

    public static int cmd(byte[] frame) {
        return ByteBuffer.wrap(frame, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static JSONObject body(byte[] frame) {
        return JSON.parseObject(new String(frame, HEADER, frame.length - HEADER, StandardCharsets.UTF_16LE));
    }

    private static JSONObject head(int sessionId, String msgId) {
        JSONObject head = new JSONObject(true);
        head.put("DevType", 1);
        head.put("SessionId", sessionId);
        head.put("MsgId", msgId);
        head.put("TimeStamp", System.currentTimeMillis());
        return head;
    }

    private static synchronized void write(Socket socket, byte[] frame) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(frame);
        out.flush();
    }

    private void serve(Socket socket) {
        Integer user = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] frame = readFrame(in);
                int flag = ByteBuffer.wrap(frame, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                JSONObject body = body(frame);
                JSONObject head = body.getJSONObject("Head");
                JSONObject content = body.getJSONObject("Content");
                int session = head == null ? 0 : head.getIntValue("SessionId");
                String msgId = head == null ? null : head.getString("MsgId");
                int cmd = cmd(frame);
                if (cmd == CMD_LOGIN) {
                    user = content.getIntValue("UserId");
                    online.put(user, socket);
                    session = sessions.incrementAndGet();
                    JSONObject answer = new JSONObject(true);
                    answer.put("Head", head(session, msgId));
                    JSONObject c = new JSONObject(true);
                    c.put("SessionId", session);
                    c.put("UserId", user);
                    answer.put("Content", c);
                    write(socket, frame(flag, CMD_LOGIN_ANS, 0, 0, answer.toJSONString()));
                    List<byte[]> kept = pending.remove(user);
                    for (byte[] f : kept == null ? new ArrayList<byte[]>() : kept) {
                        write(socket, f);
                    }
                } else if (cmd == CMD_LOGOUT) {
                    online.remove(user, socket);
                    user = null;
                } else if (content != null && content.containsKey("ReceiverId")) {
                    int receiver = content.getIntValue("ReceiverId");
                    Socket to = online.get(receiver);
                    if (to != null) {
                        write(to, frame);
                    } else {
                        pending.computeIfAbsent(receiver, r -> new ArrayList<>()).add(frame);
                    }
                }
                if (frame[30] == 1) {
                    JSONObject confirm = new JSONObject(true);
                    confirm.put("Head", head(session, msgId));
                    write(socket, frame(flag, CMD_SERVER_CONFIRM, 0, 0, confirm.toJSONString()));
                }
            }
        } catch (IOException e) {
            if (user != null) {
                online.remove(user, socket);
            }
        }
    }
}
