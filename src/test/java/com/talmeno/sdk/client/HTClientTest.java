/*
 * Exercises HTClient and its managers against a StubServer: A logs in inside the process, while B
 * and C act through HTTP calls, relay requests and TestHTApp.Peer. The test instance subscribes
 * itself to the event bus, so UI events and TCP frames land in blocking queues that the test
 * thread polls with timeouts. The first test walks through a friend request, contact sync, texts
 * both ways, a revoke and group membership. The second test logs in through the login screen,
 * starts MessageService by hand, and checks the TCP login answer, a relayed text frame and the
 * login after the server drops connections.
 */
package com.talmeno.sdk.client;

import android.os.Environment;

import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.network.contact.CreateGroupApi;
import com.talmeno.api.network.contact.FriendIdsApi;
import com.talmeno.api.network.contact.GroupHandlerPeopleApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.LoginActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.utils.MD5Util;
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

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.NodeApi;
import stub.server.StubServer;
import stub.server.TcpRelay;

import static com.talmeno.lelewl.TestHTApp.account;
import static com.talmeno.lelewl.TestHTApp.call;
import static com.talmeno.lelewl.TestHTApp.connectIm;
import static com.talmeno.lelewl.TestHTApp.logIn;
import static com.talmeno.lelewl.TestHTApp.next;
import static com.talmeno.lelewl.TestHTApp.register;
import static com.talmeno.lelewl.TestHTApp.relay;
import static com.talmeno.lelewl.TestHTApp.startedService;
import static com.talmeno.lelewl.TestHTApp.type;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Account A is this app (HTApp from the manifest, HTClient and its managers); accounts B and C are
 * driven by raw HTTP against the node API and the IM relay, as other devices would be.
 */
@RunWith(RobolectricTestRunner.class)
public class HTClientTest {
    private StubServer server;
    /**
     * Filled from event bus delivery threads and drained by the test thread; LinkedBlockingQueue
     * is thread-safe and unbounded.
     */
    private final BlockingQueue<UIMessageEvent> uiEvents = new LinkedBlockingQueue<>();
    private final BlockingQueue<TcpMessage> tcpFrames = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() throws Exception {
        // Unregistering keeps this test instance from receiving events into its queues after the
        // test ends.
        EventBusUtil.unregister(this);
        TestHTApp.endSession(server);
    }

    @Subscribe
    public void onUiEvent(UIMessageEvent event) {
        uiEvents.add(event);
    }

    @Subscribe
    public void onSocketEvent(SocketMessageEvent event) {
        // Only message type 1 carries a TcpMessage, and the cast depends on that; other socket
        // events are ignored.
        if (event.getMsgType() == 1) {
            tcpFrames.add((TcpMessage) event.getMsgObject());
        }
    }

    /**
     * Turns the send callback into "ok" or "failed" entries in a queue, so the test can block on
     * poll with a timeout; progress reports are ignored.
     */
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
        logIn(a);
        final HTClient client = HTClient.getInstance();
        // Registered after logIn and before connectIm, so no events from the IM connection are
        // missed.
        EventBusUtil.register(this);
        connectIm();
        TestHTApp.Peer peerB = new TestHTApp.Peer(idB);
        TestHTApp.Peer peerC = new TestHTApp.Peer(idC);

        // 好友：A 申请，B 同意；两边都成为好友
        CmdMessage request = new CmdMessage();
        request.setTo(idB);
        request.setBody("{\"action\":\"syscmd_add_friend\",\"data\":{\"reason\":\"hi\"}}");
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        client.getHTChatManager().sendCmdMessage(request, sent(result));
        // poll returns null after 10 seconds, so a send that never completes fails this assertion
        // instead of hanging.
        assertEquals("ok", result.poll(10, TimeUnit.SECONDS));
        peerB.event("invited");
        // B accepts through the relay, and code 0 is required.
        assertEquals(0, relay("contact/accept", "token", peerB.token, "user", idA).getIntValue("code"));
        // Friendship is checked on both sides: in A's local contacts and in B's friend list on the
        // server.
        waitFor(() -> client.getContactManager().getContact(idB) != null);
        waitFor(() -> call(new FriendIdsApi(idB, b.getTokenId())).getResponseData().getFriendIds().contains(idA));

        // 从服务器同步通讯录：C 在服务端加 A 为好友
        call(new AddOrDeleteFriendApi(idC, c.getTokenId(), idA, "0"));
        client.getContactManager().asyncContactFromServer();
        // Asserted straight after asyncContactFromServer with no wait, so the sync must have
        // updated the map by the time the call returns.
        assertTrue(client.getContactManager().getContactMap().containsKey(idC));

        // 文本：A 发给 B；B 发给 A，A 存下并发出事件
        client.getHTChatManager().sendMessage(HTMessage.createTextSendMessage(idB, "你好 B"), sent(result));
        assertEquals("ok", result.poll(10, TimeUnit.SECONDS));
        assertEquals("你好 B", peerB.event("你好 B").getJSONObject("message").getJSONObject("body").getString("message"));
        final String m1 = peerB.send(idA, "TXT", "m-b-1", "{\"message\":\"你好 A\"}", "{}");
        // B's text is stored in A's database under the message id B chose.
        waitFor(() -> HTDatabaseManager.getInstance().getMessage(m1) != null);
        assertEquals("你好 A", ((HTMessageTextBody) HTDatabaseManager.getInstance().getMessage(m1).getBody()).getContent());
        UIMessageEvent event = uiEvents.poll(10, TimeUnit.SECONDS);
        // Skips other UI events until ui_new_message; a timeout returns null, and the loop then
        // ends in a NullPointerException.
        while (!"ui_new_message".equals(event.getAction())) {
            event = uiEvents.poll(10, TimeUnit.SECONDS);
        }
        assertEquals(m1, ((HTMessage) event.getMsgObject()).getMsgId());

        // 撤回：B 撤回刚才的消息，A 的这条变成撤回通知
        peerB.send(idA, "CMD", "m-b-2", "{\"action\":\"revoke\"}", "{\"msgId\":\"" + m1 + "\"}");
        // The revoke counts as applied once the stored message either stops being text or no
        // longer holds the original content.
        waitFor(() -> !(HTDatabaseManager.getInstance().getMessage(m1).getBody() instanceof HTMessageTextBody)
                || !"你好 A".equals(((HTMessageTextBody) HTDatabaseManager.getInstance().getMessage(m1).getBody()).getContent()));

        // 群：B 建群拉入 A，再加入 C；A 看到群和新成员
        final String gid = call(new CreateGroupApi(idB, b.getTokenId(), idA)).getResponseData().getGroupId();
        waitFor(() -> client.getGroupManager().getGroupLocal(gid) != null);
        // B adds C to the group; A must then see C as a group user in its local data.
        call(new GroupHandlerPeopleApi(idB, b.getTokenId(), gid, idC, "0"));
        waitFor(() -> client.getGroupManager().getGroupUser(gid, idC) != null);
        List<String> members = NodeApi.groupMembers(gid);
        // The server-side group must hold exactly A, B and C.
        assertEquals(3, members.size());
        peerC.event("autoAccept");
    }

    @Test
    public void afterLoginTheTcpEngineLogsInAndAFrameFromAnotherConnectionReachesTheApp() throws Exception {
        // The account is registered with the uppercase MD5 of the password, while the login screen
        // is typed the plain password.
        register("13900000004", MD5Util.getMD5String("secret4").toUpperCase());
        EventBusUtil.register(this);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, "13900000004");
        type(login, R.id.et_password, "secret4");
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = next(login, MainActivity.class);
        // 系统运行主界面启动的消息服务
        Robolectric.buildService(MessageService.class, startedService(main, MessageService.class)).create().startCommand(0, 1);
        TcpMessage[] answer = new TcpMessage[1];
        // Single-element arrays let the lambdas store the polled frame, because lambdas cannot
        // assign to local variables.
        waitFor(() -> (answer[0] = tcpFrames.poll()) != null);
        assertEquals(Constant.Cmd_LoginIMAns, answer[0].getCMD());

        // 另一个连接（用户 22）发给本机用户的文本帧，经 TcpRelay 到达应用
        int me = Integer.parseInt(HTApp.getInstance().getUserInfo().getUserId());
        try (Socket peer = new Socket("127.0.0.1", TcpRelay.port())) {
            // This first frame identifies the raw connection as user 22, and its reply must carry
            // command 4 before any chat is sent.
            peer.getOutputStream().write(TcpRelay.frame(0, 3, 0, 0,
                    "{\"Head\":{\"DevType\":1,\"SessionId\":0,\"MsgId\":\"p1\",\"TimeStamp\":1},\"Content\":{\"UserId\":22}}"));
            assertEquals(4, TcpRelay.cmd(TcpRelay.readFrame(new DataInputStream(peer.getInputStream()))));
            // A person text from user 22 to this app's user, which the app must receive as a
            // Cmd_Text frame containing the text.
            peer.getOutputStream().write(TcpRelay.frame(Constant.Flag_Chat, Constant.Cmd_Text, Constant.MsgType_Person, 0,
                    new Gson().toJson(new ChatTextJsonBody(1, "t1", 2, 22, me, "你好"))));
            TcpMessage[] text = new TcpMessage[1];
            waitFor(() -> (text[0] = tcpFrames.poll()) != null);
            assertEquals(Constant.Cmd_Text, text[0].getCMD());
            assertTrue(text[0].getJsonBody().contains("你好"));
        }

        // 服务器断开连接：空闲的引擎发现断开，重连后再次登录
        server.tcp().dropConnections();
        waitFor(() -> (answer[0] = tcpFrames.poll()) != null && answer[0].getCMD() == Constant.Cmd_LoginIMAns);
    }
}
