package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Account "alice" is the process's EMClient; each peer ("bob", "carol") is driven with plain HTTP against the relay
 * (/im/login, /im/poll, /im/send, /im/contact/...), as a second device would be.
 */
public class ImRelayTest {
    private static StubServer server;
    /** Every listener call alice gets, as "method arg1 arg2 ...". */
    private static final BlockingQueue<String> alice = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.create().start();
        Object recorder = Proxy.newProxyInstance(ImRelayTest.class.getClassLoader(),
                new Class<?>[]{EMMessageListener.class, EMContactListener.class, EMGroupChangeListener.class},
                (proxy, method, args) -> {
                    StringBuilder sb = new StringBuilder(method.getName());
                    for (Object arg : args) {
                        Object a = arg instanceof List ? ((List<?>) arg).get(0) : arg;
                        sb.append(' ').append(a instanceof EMMessage
                                ? ((EMMessage) a).getFrom() + ":" + ((EMTextMessageBody) ((EMMessage) a).getBody()).getMessage() : a);
                    }
                    alice.add(sb.toString());
                    return null;
                });
        EMClient.getInstance().chatManager().addMessageListener((EMMessageListener) recorder);
        EMClient.getInstance().contactManager().setContactListener((EMContactListener) recorder);
        EMClient.getInstance().groupManager().addGroupChangeListener((EMGroupChangeListener) recorder);
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        EMClient.getInstance().login("alice", "pw", callback(result));
        assertEquals("ok", result.poll(10, TimeUnit.SECONDS));
    }

    @AfterClass
    public static void stop() throws Exception {
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        EMClient.getInstance().logout(true, callback(result));
        result.poll(10, TimeUnit.SECONDS);
        server.stop();
    }

    private static EMCallBack callback(final BlockingQueue<String> result) {
        return new EMCallBack() {
            public void onSuccess() {
                result.add("ok");
            }

            public void onError(int code, String error) {
                result.add(code + " " + error);
            }

            public void onProgress(int progress, String status) {
            }
        };
    }

    private static JSONObject post(String route, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://im.relay.example/im/" + route).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Logs a peer in; each test has its own peer, so no test reads another's events. */
    private static String peerLogin(String user) throws Exception {
        return post("login", "user", user, "password", "pw").getString("token");
    }

    @Test
    public void textsGoBothWays() throws Exception {
        String bob = peerLogin("bob");
        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        EMMessage message = EMMessage.createTxtSendMessage("hi bob", "bob");
        message.setAttribute("action", "10005");
        message.setMessageStatusCallback(callback(sent));
        EMClient.getInstance().chatManager().sendMessage(message);
        assertEquals("ok", sent.poll(10, TimeUnit.SECONDS));
        JSONObject got = post("poll", "token", bob).getJSONArray("events").getJSONObject(0).getJSONObject("message");
        assertEquals("alice", got.getString("from"));
        assertEquals("hi bob", got.getJSONObject("body").getString("message"));
        assertEquals("10005", got.getJSONObject("attributes").getString("action"));

        JSONObject reply = new JSONObject();
        reply.put("to", "alice");
        reply.put("type", "TXT");
        reply.put("chatType", "Chat");
        reply.put("msgId", "m1");
        reply.put("attributes", new JSONObject());
        reply.put("body", JSON.parseObject("{\"message\":\"hi alice\"}"));
        post("send", "token", bob, "message", reply.toJSONString());
        assertEquals("onMessageReceived bob:hi alice", alice.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void acceptedFriendRequestReachesRequester() throws Exception {
        String carol = peerLogin("carol");
        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        EMClient.getInstance().contactManager().aysncAddContact("carol", "hello", callback(sent));
        assertEquals("ok", sent.poll(10, TimeUnit.SECONDS));
        JSONObject invite = post("poll", "token", carol).getJSONArray("events").getJSONObject(0);
        assertEquals("invited alice hello", invite.getString("call") + " " + invite.getString("user") + " " + invite.getString("reason"));
        assertEquals(0, post("contact/accept", "token", carol, "user", "alice").getIntValue("code"));
        assertEquals("onFriendRequestAccepted carol", alice.poll(10, TimeUnit.SECONDS));
        assertEquals("onContactAdded carol", alice.poll(10, TimeUnit.SECONDS));
        // a second accept has no invitation left to answer
        assertEquals(404, post("contact/accept", "token", carol, "user", "alice").getIntValue("code"));
    }

    @Test
    public void groupInviteReachesMember() throws Exception {
        ImRelay.of(server).createGroup("g1", "friends", "dave", Arrays.asList("alice"));
        assertEquals("onAutoAcceptInvitationFromGroup g1 dave ", alice.poll(10, TimeUnit.SECONDS));
        assertEquals("friends", EMClient.getInstance().groupManager().getJoinedGroupsFromServer().get(0).getGroupName());
    }

    @Test
    public void tcpRelayLogsInAndPassesTextOn() throws Exception {
        try (Socket a = new Socket("127.0.0.1", TcpRelay.port()); Socket b = new Socket("127.0.0.1", TcpRelay.port())) {
            DataInputStream inA = new DataInputStream(a.getInputStream());
            DataInputStream inB = new DataInputStream(b.getInputStream());
            a.getOutputStream().write(TcpRelay.frame(0, 3, 0, 0, "{\"Head\":{\"DevType\":1,\"SessionId\":0,\"MsgId\":\"x1\",\"TimeStamp\":1},\"Content\":{\"UserId\":11}}"));
            b.getOutputStream().write(TcpRelay.frame(0, 3, 0, 0, "{\"Head\":{\"DevType\":1,\"SessionId\":0,\"MsgId\":\"x2\",\"TimeStamp\":1},\"Content\":{\"UserId\":22}}"));
            byte[] answer = TcpRelay.readFrame(inA);
            assertEquals(4, TcpRelay.cmd(answer));
            assertEquals(11, TcpRelay.body(answer).getJSONObject("Content").getIntValue("UserId"));
            TcpRelay.readFrame(inB);
            String text = "{\"Head\":{\"DevType\":0,\"SessionId\":1,\"MsgId\":\"t1\",\"TimeStamp\":2},\"Content\":{\"SenderId\":11,\"ReceiverId\":22,\"Msg\":\"你好\"}}";
            a.getOutputStream().write(TcpRelay.frame(3, 7, 1, 1, text));
            byte[] confirm = TcpRelay.readFrame(inA);
            assertEquals(2, TcpRelay.cmd(confirm));
            assertEquals("t1", TcpRelay.body(confirm).getJSONObject("Head").getString("MsgId"));
            byte[] got = TcpRelay.readFrame(inB);
            assertEquals(7, TcpRelay.cmd(got));
            assertEquals("你好", TcpRelay.body(got).getJSONObject("Content").getString("Msg"));
        }
    }
}
