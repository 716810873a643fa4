package com.talmeno.sdk.client;

import com.talmeno.lelewl.TestHTApp;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.network.auth.RegisterApi;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.network.contact.CreateGroupApi;
import com.talmeno.api.network.contact.FriendIdsApi;
import com.talmeno.api.network.contact.GroupHandlerPeopleApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.manager.HTChatManager;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageTextBody;
import com.talmeno.sdk.app.Constant;
import com.talmeno.sdk.eventbus.SocketMessageEvent;
import com.talmeno.sdk.model.protocoljson.ChatTextJsonBody;
import com.talmeno.sdk.service.MessageService;
import com.talmeno.sdk.socket.engine.TcpMessage;
import com.talmeno.sdk.utils.TaskExecuter;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.server.NodeApi;
import stub.server.StubServer;
import stub.server.TcpRelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account A is this app (HTApp from the manifest, HTClient and its managers); accounts B and C are
 * driven by raw HTTP against the node API and the IM relay, as other devices would be.
 */
@RunWith(RobolectricTestRunner.class)
public class HTClientTest {
    private static final String PWD = "E10ADC3949BA59ABBE56E057F20F883E";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private StubServer server;
    private final BlockingQueue<UIMessageEvent> uiEvents = new LinkedBlockingQueue<>();
    private final BlockingQueue<TcpMessage> tcpFrames = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() throws Exception {
        EventBusUtil.unregister(this);
        TestHTApp.endSession(server);
    }

    @Subscribe
    public void onUiEvent(UIMessageEvent event) {
        uiEvents.add(event);
    }

    @Subscribe
    public void onSocketEvent(SocketMessageEvent event) {
        if (event.getMsgType() == 1) {
            tcpFrames.add((TcpMessage) event.getMsgObject());
        }
    }

    private static <T> T call(HttpAbstractTask<T> task) {
        return task.parseResponse(TaskExecuter.executeNow(task));
    }

    private static LoginResponse.ResponseDataBean account(String phone) throws Exception {
        HTTP.newCall(new Request.Builder().url("https://node.chat.example/api/user/getcode")
                .post(new FormBody.Builder().add("mobilenum", phone).add("action", "0").build()).build()).execute().close();
        call(new RegisterApi(phone, PWD, NodeApi.lastCode(phone)));
        return call(new LoginApi(phone, PWD)).getResponseData();
    }

    private static JSONObject relay(String route, String... pairs) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        try (Response r = HTTP.newCall(new Request.Builder().url("http://im.relay.example/im/" + route).post(form.build()).build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    /** The next relay event of a peer that matches, within 10 s. */
    private static JSONObject nextEvent(String token, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JSONArray events = relay("poll", "token", token).getJSONArray("events");
            for (int i = 0; events != null && i < events.size(); i++) {
                if (events.getJSONObject(i).toJSONString().contains(text)) {
                    return events.getJSONObject(i);
                }
            }
        }
        throw new AssertionError("no relay event with " + text);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static String peerSend(String token, String to, String type, String msgId, String body, String attributes) throws Exception {
        JSONObject m = new JSONObject();
        m.put("to", to);
        m.put("type", type);
        m.put("chatType", "Chat");
        m.put("msgId", msgId);
        m.put("attributes", JSON.parseObject(attributes));
        m.put("body", JSON.parseObject(body));
        relay("send", "token", token, "message", m.toJSONString());
        return msgId;
    }

    private static HTChatManager.HTMessageCallBack sent(final BlockingQueue<String> result) {
        return new HTChatManager.HTMessageCallBack() {
            public void onSuccess(HTMessage message) {
                result.add("ok");
            }

            public void onFailure(HTMessage message) {
                result.add("failed");
            }

            public void onProgress(int progress) {
            }
        };
    }

    @Test
    public void twoAccountsExchangeFriendsTextsRevokesAndGroups() throws Exception {
        LoginResponse.ResponseDataBean a = account("13900000001");
        LoginResponse.ResponseDataBean b = account("13900000002");
        LoginResponse.ResponseDataBean c = account("13900000003");
        final String idA = "" + a.getUserId(), idB = "" + b.getUserId(), idC = "" + c.getUserId();
        LocalUserInfo me = new LocalUserInfo(idA);
        me.setTokenid(a.getTokenId());
        me.setPassword(PWD);
        HTApp.getInstance().setUserInfo(me);
        final HTClient client = HTClient.getInstance();
        client.initManagers();
        EventBusUtil.register(this);
        client.getHTLoginManager().login();
        await(() -> EMClient.getInstance().isConnected());
        String tokenB = relay("login", "user", idB, "password", "pw").getString("token");
        String tokenC = relay("login", "user", idC, "password", "pw").getString("token");

        // 好友：A 申请，B 同意；两边都成为好友
        CmdMessage request = new CmdMessage();
        request.setTo(idB);
        request.setBody("{\"action\":\"syscmd_add_friend\",\"data\":{\"reason\":\"hi\"}}");
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        client.getHTChatManager().sendCmdMessage(request, sent(result));
        assertEquals("ok", result.poll(10, TimeUnit.SECONDS));
        nextEvent(tokenB, "invited");
        assertEquals(0, relay("contact/accept", "token", tokenB, "user", idA).getIntValue("code"));
        await(() -> client.getContactManager().getContact(idB) != null);
        await(() -> call(new FriendIdsApi(idB, b.getTokenId())).getResponseData().getFriendIds().contains(idA));

        // 从服务器同步通讯录：C 在服务端加 A 为好友
        call(new AddOrDeleteFriendApi(idC, c.getTokenId(), idA, "0"));
        client.getContactManager().asyncContactFromServer();
        assertTrue(client.getContactManager().getContactMap().containsKey(idC));

        // 文本：A 发给 B；B 发给 A，A 存下并发出事件
        client.getHTChatManager().sendMessage(HTMessage.createTextSendMessage(idB, "你好 B"), sent(result));
        assertEquals("ok", result.poll(10, TimeUnit.SECONDS));
        assertEquals("你好 B", nextEvent(tokenB, "你好 B").getJSONObject("message").getJSONObject("body").getString("message"));
        final String m1 = peerSend(tokenB, idA, "TXT", "m-b-1", "{\"message\":\"你好 A\"}", "{}");
        await(() -> HTDatabaseManager.getInstance().getMessage(m1) != null);
        assertEquals("你好 A", ((HTMessageTextBody) HTDatabaseManager.getInstance().getMessage(m1).getBody()).getContent());
        UIMessageEvent event = uiEvents.poll(10, TimeUnit.SECONDS);
        while (!"ui_new_message".equals(event.getAction())) {
            event = uiEvents.poll(10, TimeUnit.SECONDS);
        }
        assertEquals(m1, ((HTMessage) event.getMsgObject()).getMsgId());

        // 撤回：B 撤回刚才的消息，A 的这条变成撤回通知
        peerSend(tokenB, idA, "CMD", "m-b-2", "{\"action\":\"revoke\"}", "{\"msgId\":\"" + m1 + "\"}");
        await(() -> !(HTDatabaseManager.getInstance().getMessage(m1).getBody() instanceof HTMessageTextBody)
                || !"你好 A".equals(((HTMessageTextBody) HTDatabaseManager.getInstance().getMessage(m1).getBody()).getContent()));

        // 群：B 建群拉入 A，再加入 C；A 看到群和新成员
        final String gid = call(new CreateGroupApi(idB, b.getTokenId(), idA)).getResponseData().getGroupId();
        await(() -> client.getGroupManager().getGroupLocal(gid) != null);
        call(new GroupHandlerPeopleApi(idB, b.getTokenId(), gid, idC, "0"));
        await(() -> client.getGroupManager().getGroupUser(gid, idC) != null);
        List<String> members = NodeApi.groupMembers(gid);
        assertEquals(3, members.size());
        nextEvent(tokenC, "autoAccept");
    }

    @Test
    public void tcpEngineLogsInAndATextFrameReachesTheOtherConnection() throws Exception {
        LocalUserInfo me = new LocalUserInfo("11");
        me.setPassword(PWD);
        HTApp.getInstance().setUserInfo(me);
        EventBusUtil.register(this);
        try (Socket peer = new Socket("127.0.0.1", TcpRelay.port())) {
            DataInputStream in = new DataInputStream(peer.getInputStream());
            peer.getOutputStream().write(TcpRelay.frame(0, 3, 0, 0,
                    "{\"Head\":{\"DevType\":1,\"SessionId\":0,\"MsgId\":\"p1\",\"TimeStamp\":1},\"Content\":{\"UserId\":22}}"));
            assertEquals(4, TcpRelay.cmd(TcpRelay.readFrame(in)));

            Robolectric.buildService(MessageService.class, new Intent().putExtra("TYPE", 5)).create().startCommand(0, 1);
            TcpMessage[] answer = new TcpMessage[1];
            await(() -> (answer[0] = tcpFrames.poll()) != null);
            assertEquals(Constant.Cmd_LoginIMAns, answer[0].getCMD());

            String text = new Gson().toJson(new ChatTextJsonBody(1, "t1", 2, 11, 22, "你好"));
            EventBusUtil.sendEvent(new SocketMessageEvent(2, new TcpMessage(Constant.Flag_Chat, Constant.Cmd_Text, Constant.MsgType_Person, 0, text)));
            byte[] got = TcpRelay.readFrame(in);
            assertEquals(Constant.Cmd_Text, TcpRelay.cmd(got));
            assertEquals("你好", TcpRelay.body(got).getJSONObject("Content").getString("Msg"));
        }
    }
}
