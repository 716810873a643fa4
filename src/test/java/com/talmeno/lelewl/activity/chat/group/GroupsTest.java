package com.talmeno.lelewl.activity.chat.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.network.auth.RegisterApi;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.network.contact.CreateGroupApi;
import com.talmeno.api.network.contact.DeleteGroupApi;
import com.talmeno.api.network.contact.GroupInfoApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.api.response.contact.GroupInfoResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.lelewl.activity.chat.ChatSettingSingleActivity;
import com.talmeno.lelewl.activity.chat.easecall.VoiceCallActivity;
import com.talmeno.lelewl.activity.chat.forward.ForwardGroupActivity;
import com.talmeno.lelewl.activity.chat.forward.ForwardSingleActivity;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageTextBody;
import com.talmeno.sdk.utils.TaskExecuter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.server.NodeApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account A is the app; B and C are other devices driven by raw HTTP against the node API and the IM
 * relay. B and C are friends of A.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private static final String PWD = "E10ADC3949BA59ABBE56E057F20F883E";
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
    private StubServer server;
    private String idA, idB, idC, tokenB, tokenC, relayB;
    private final List<JSONObject> eventsB = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginResponse.ResponseDataBean b = account("13900000031");
        LoginResponse.ResponseDataBean c = account("13900000032");
        LoginResponse.ResponseDataBean a = account("13900000033");
        idA = "" + a.getUserId();
        idB = "" + b.getUserId();
        idC = "" + c.getUserId();
        tokenB = b.getTokenId();
        tokenC = c.getTokenId();
        call(new AddOrDeleteFriendApi(idB, tokenB, idA, "0"));
        call(new AddOrDeleteFriendApi(idC, tokenC, idA, "0"));
        LocalUserInfo me = new LocalUserInfo(idA);
        me.setTokenid(a.getTokenId());
        me.setPassword(PWD);
        HTApp.getInstance().setUserInfo(me);
        HTClient.getInstance().initManagers();
        // A 的本地库按用户 id 保存，本类各测试的 A 同 id：先清掉上一个测试留下的群和消息
        for (HTGroup group : HTClient.getInstance().getGroupManager().getAllGroups()) {
            HTClient.getInstance().getGroupManager().deleteGroupLocalOnly(group.getGroupId());
        }
        HTClient.getInstance().getMessageManager().clearAllMessages();
        HTClient.getInstance().getHTLoginManager().login();
        await(() -> EMClient.getInstance().isConnected());
        HTClient.getInstance().getContactManager().asyncContactFromServer();
        relayB = relay("login", "user", idB, "password", "pw").getString("token");
    }

    @After
    public void stop() throws Exception {
        TestHTApp.endSession(server);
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

    /** B's next relay event whose JSON contains text (other events are kept for later calls). */
    private JSONObject eventOfB(String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject event : eventsB) {
                if (event.toJSONString().contains(text)) {
                    eventsB.remove(event);
                    return event;
                }
            }
            JSONArray events = relay("poll", "token", relayB).getJSONArray("events");
            for (int i = 0; events != null && i < events.size(); i++) {
                eventsB.add(events.getJSONObject(i));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("B got no event with " + text);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen an activity started last, of the given type. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Edits the text of an UpdateGroupActivity the settings screen started, and hands its result back. */
    private void update(ChatSettingGroupActivity settings, int row, String text) {
        settings.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        UpdateGroupActivity update = open(UpdateGroupActivity.class, started.intent);
        ((EditText) update.findViewById(R.id.et_input)).setText(text);
        update.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            await(update::isFinishing);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(settings).receiveResult(started.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
    }

    private GroupInfoResponse.ResponseDataBean.GroupInfoBean groupSeenBy(String user, String token, String gid) {
        return call(new GroupInfoApi(user, token, gid)).getResponseData().getGroupInfo();
    }

    @Test
    public void groupFromChatSettingsRenameNoticeAndALeavingMember() throws Exception {
        // A 在与 B 的聊天设置里点“+”，再选上 C，建群后进入群聊
        ChatSettingSingleActivity single = open(ChatSettingSingleActivity.class, new Intent().putExtra("userId", idB));
        single.findViewById(R.id.iv_avatar2).performClick();
        GroupAddMembersActivity add = next(single, GroupAddMembersActivity.class);
        ListView contacts = add.findViewById(R.id.list);
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            if (idC.equals(((User) contacts.getAdapter().getItem(i)).getUserId())) {
                contacts.performItemClick(null, i, i);
            }
        }
        add.findViewById(R.id.tv_right).performClick();
        await(add::isFinishing);
        Intent chatIntent = shadowOf(add).getNextStartedActivity();
        final String gid = chatIntent.getStringExtra("userId");
        assertEquals(HTMessage.ChatType.GroupChat.ordinal(), chatIntent.getIntExtra("chatType", 0));
        assertEquals(new HashSet<>(Arrays.asList(idA, idB, idC)), new HashSet<>(NodeApi.groupMembers(gid)));

        // B 得知入群，并收到 A 在群里发的消息
        assertEquals(gid, eventOfB("autoAccept").getString("groupId"));
        ChatActivity chat = open(ChatActivity.class, chatIntent);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
        chat.findViewById(R.id.btn_send).performClick();
        JSONObject message = eventOfB("大家好").getJSONObject("message");
        assertEquals(gid, message.getString("to"));
        assertEquals(idA, message.getString("from"));

        // 群设置：三个成员（群主在前）、加人和删人两格；改群名和公告，B 从服务器看到
        ChatSettingGroupActivity settings = open(ChatSettingGroupActivity.class, new Intent().putExtra("groupId", gid));
        GridView grid = settings.findViewById(R.id.gridview);
        await(() -> grid.getAdapter().getCount() == 5);
        assertEquals(idA, ((User) grid.getAdapter().getItem(0)).getUserId());
        update(settings, R.id.re_change_groupname, "周末爬山");
        assertEquals("周末爬山", ((TextView) settings.findViewById(R.id.tv_groupname)).getText().toString());
        assertEquals("周末爬山", HTClient.getInstance().getGroupManager().getGroupLocal(gid).getGroupName());
        update(settings, R.id.re_change_groupDesc, "周六八点集合");
        await(() -> "周六八点集合".equals(((TextView) settings.findViewById(R.id.tv_groupDesc)).getText().toString()));
        assertEquals("周末爬山", groupSeenBy(idB, tokenB, gid).getGroupName());
        assertEquals("周六八点集合", groupSeenBy(idB, tokenB, gid).getGroupNotice());

        // C 退群：A 收到退群事件，再打开群设置时 C 不在网格里
        call(new DeleteGroupApi(idC, tokenC, gid));
        await(() -> HTClient.getInstance().getGroupManager().getGroupUser(gid, idC) == null);
        ChatSettingGroupActivity again = open(ChatSettingGroupActivity.class, new Intent().putExtra("groupId", gid));
        GridView grid2 = again.findViewById(R.id.gridview);
        await(() -> grid2.getAdapter().getCount() == 4);
        for (int i = 0; i < 2; i++) {
            assertTrue(!idC.equals(((User) grid2.getAdapter().getItem(i)).getUserId()));
        }
    }

    @Test
    public void joinAGroupById() throws Exception {
        final String gid = call(new CreateGroupApi(idB, tokenB, idC)).getResponseData().getGroupId();
        AddGroupConfirmActivity confirm = open(AddGroupConfirmActivity.class, new Intent().putExtra("groupId", gid));
        TextView count = confirm.findViewById(R.id.tv_member_count);
        await(() -> "2".equals(count.getText().toString()));
        confirm.findViewById(R.id.btn_confirm).performClick();
        await(confirm::isFinishing);
        assertTrue(NodeApi.groupMembers(gid).contains(idA));
        assertEquals(1, HTClient.getInstance().getGroupManager().getGroupLocal(gid).getImIn());

        // 已在群里：直接进入群聊
        AddGroupConfirmActivity member = open(AddGroupConfirmActivity.class, new Intent().putExtra("groupId", gid));
        await(member::isFinishing);
        Intent chat = shadowOf(member).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra("userId"));
    }

    @Test
    public void forwardAMessageToTwoGroups() throws Exception {
        final String g1 = call(new CreateGroupApi(idB, tokenB, idA)).getResponseData().getGroupId();
        final String g2 = call(new CreateGroupApi(idB, tokenB, idA)).getResponseData().getGroupId();
        await(() -> HTClient.getInstance().getGroupManager().getGroupLocal(g2) != null
                && HTClient.getInstance().getGroupManager().getGroupLocal(g1) != null);

        // 在与 B 的聊天里长按自己的消息，选“转发”，再选群
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", idB));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("转发这条");
        chat.findViewById(R.id.btn_send).performClick();
        eventOfB("转发这条");
        ListView rows = chat.findViewById(R.id.list);
        await(() -> rows.getAdapter().getCount() > 0);
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf("转发"));
        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        ForwardSingleActivity single = next(chat, ForwardSingleActivity.class);
        ListView targets = single.findViewById(R.id.list);
        targets.performItemClick(null, 0, 0);
        ForwardGroupActivity forward = next(single, ForwardGroupActivity.class);
        ListView groups = forward.findViewById(R.id.list);
        assertEquals(2, groups.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            groups.performItemClick(groups.getAdapter().getView(i, null, groups), i, i);
        }
        forward.findViewById(R.id.btn_rtc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        await(forward::isFinishing);
        HashSet<String> to = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            JSONObject m = eventOfB("转发这条").getJSONObject("message");
            assertEquals("GroupChat", m.getString("chatType"));
            to.add(m.getString("to"));
        }
        assertEquals(new HashSet<>(Arrays.asList(g1, g2)), to);
        await(forward::isFinishing);
    }

    @Test
    public void anIncomingCallRingsAndHangsUp() throws Exception {
        EMClient.getInstance().callManager().ring(RuntimeEnvironment.getApplication(), idB, "voice");
        shadowOf(Looper.getMainLooper()).idle();
        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), ringing.getComponent().getClassName());
        VoiceCallActivity call = open(VoiceCallActivity.class, ringing);
        assertEquals(call.getString(R.string.call_ringing), ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString());

        call.findViewById(R.id.btn_hangup_call).performClick();
        await(call::isFinishing);
        List<HTMessage> record = HTDatabaseManager.getInstance().loadMoreMsgFromDB(idB, System.currentTimeMillis() + 1000, 10,
                HTMessage.ChatType.SingleChat.ordinal());
        assertEquals(1, record.size());
        assertEquals(10004, record.get(0).getIntAttribute("action", 0));
        assertEquals(call.getString(R.string.call_missed), ((HTMessageTextBody) record.get(0).getBody()).getContent());
    }
}
