package com.talmeno.lelewl.activity.chat.group;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.network.contact.CreateGroupApi;
import com.talmeno.api.network.contact.DeleteGroupApi;
import com.talmeno.api.network.contact.GroupInfoApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.api.response.contact.GroupInfoResponse;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.lelewl.activity.chat.ChatSettingSingleActivity;
import com.talmeno.lelewl.activity.chat.easecall.VoiceCallActivity;
import com.talmeno.lelewl.activity.chat.forward.ForwardGroupActivity;
import com.talmeno.lelewl.activity.chat.forward.ForwardSingleActivity;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageTextBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stub.server.NodeApi;
import stub.server.StubServer;

import static com.talmeno.lelewl.TestHTApp.account;
import static com.talmeno.lelewl.TestHTApp.call;
import static com.talmeno.lelewl.TestHTApp.choose;
import static com.talmeno.lelewl.TestHTApp.connectIm;
import static com.talmeno.lelewl.TestHTApp.logIn;
import static com.talmeno.lelewl.TestHTApp.longPress;
import static com.talmeno.lelewl.TestHTApp.next;
import static com.talmeno.lelewl.TestHTApp.open;
import static com.talmeno.lelewl.TestHTApp.sendText;
import static com.talmeno.lelewl.TestHTApp.type;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account A is the app; B and C are other devices driven by raw HTTP against the node API and the IM
 * relay. B and C are friends of A.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private StubServer server;
    private String idA, idB, idC, tokenB, tokenC;
    private TestHTApp.Peer peerB;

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
        logIn(a);
        // A 的本地库按用户 id 保存，本类各测试的 A 同 id：先清掉上一个测试留下的群和消息
        for (HTGroup group : HTClient.getInstance().getGroupManager().getAllGroups()) {
            HTClient.getInstance().getGroupManager().deleteGroupLocalOnly(group.getGroupId());
        }
        HTClient.getInstance().getMessageManager().clearAllMessages();
        connectIm();
        HTClient.getInstance().getContactManager().asyncContactFromServer();
        peerB = new TestHTApp.Peer(idB);
    }

    @After
    public void stop() throws Exception {
        TestHTApp.endSession(server);
    }

    /** Edits the text of an UpdateGroupActivity the settings screen started, and hands its result back. */
    private void update(ChatSettingGroupActivity settings, int row, String text) throws Exception {
        settings.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        UpdateGroupActivity update = open(UpdateGroupActivity.class, started.intent);
        type(update, R.id.et_input, text);
        update.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(update::isFinishing);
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
        waitFor(add::isFinishing);
        Intent chatIntent = shadowOf(add).getNextStartedActivity();
        final String gid = chatIntent.getStringExtra("userId");
        assertEquals(HTMessage.ChatType.GroupChat.ordinal(), chatIntent.getIntExtra("chatType", 0));
        assertEquals(new HashSet<>(Arrays.asList(idA, idB, idC)), new HashSet<>(NodeApi.groupMembers(gid)));

        // B 得知入群，并收到 A 在群里发的消息
        assertEquals(gid, peerB.event("autoAccept").getString("groupId"));
        ChatActivity chat = open(ChatActivity.class, chatIntent);
        sendText(chat, "大家好");
        JSONObject message = peerB.event("大家好").getJSONObject("message");
        assertEquals(gid, message.getString("to"));
        assertEquals(idA, message.getString("from"));

        // 群设置：三个成员（群主在前）、加人和删人两格；改群名和公告，B 从服务器看到
        ChatSettingGroupActivity settings = open(ChatSettingGroupActivity.class, new Intent().putExtra("groupId", gid));
        GridView grid = settings.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 5);
        assertEquals(idA, ((User) grid.getAdapter().getItem(0)).getUserId());
        update(settings, R.id.re_change_groupname, "周末爬山");
        assertEquals("周末爬山", ((TextView) settings.findViewById(R.id.tv_groupname)).getText().toString());
        assertEquals("周末爬山", HTClient.getInstance().getGroupManager().getGroupLocal(gid).getGroupName());
        update(settings, R.id.re_change_groupDesc, "周六八点集合");
        waitFor(() -> "周六八点集合".equals(((TextView) settings.findViewById(R.id.tv_groupDesc)).getText().toString()));
        assertEquals("周末爬山", groupSeenBy(idB, tokenB, gid).getGroupName());
        assertEquals("周六八点集合", groupSeenBy(idB, tokenB, gid).getGroupNotice());

        // C 退群：A 收到退群事件，再打开群设置时 C 不在网格里
        call(new DeleteGroupApi(idC, tokenC, gid));
        waitFor(() -> HTClient.getInstance().getGroupManager().getGroupUser(gid, idC) == null);
        ChatSettingGroupActivity again = open(ChatSettingGroupActivity.class, new Intent().putExtra("groupId", gid));
        GridView grid2 = again.findViewById(R.id.gridview);
        waitFor(() -> grid2.getAdapter().getCount() == 4);
        for (int i = 0; i < 2; i++) {
            assertTrue(!idC.equals(((User) grid2.getAdapter().getItem(i)).getUserId()));
        }
    }

    @Test
    public void joinAGroupById() throws Exception {
        final String gid = call(new CreateGroupApi(idB, tokenB, idC)).getResponseData().getGroupId();
        AddGroupConfirmActivity confirm = open(AddGroupConfirmActivity.class, new Intent().putExtra("groupId", gid));
        TextView count = confirm.findViewById(R.id.tv_member_count);
        waitFor(() -> "2".equals(count.getText().toString()));
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor(confirm::isFinishing);
        assertTrue(NodeApi.groupMembers(gid).contains(idA));
        assertEquals(1, HTClient.getInstance().getGroupManager().getGroupLocal(gid).getImIn());

        // 已在群里：直接进入群聊
        AddGroupConfirmActivity member = open(AddGroupConfirmActivity.class, new Intent().putExtra("groupId", gid));
        waitFor(member::isFinishing);
        Intent chat = shadowOf(member).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra("userId"));
    }

    @Test
    public void forwardAMessageToTwoGroups() throws Exception {
        final String g1 = call(new CreateGroupApi(idB, tokenB, idA)).getResponseData().getGroupId();
        final String g2 = call(new CreateGroupApi(idB, tokenB, idA)).getResponseData().getGroupId();
        waitFor(() -> HTClient.getInstance().getGroupManager().getGroupLocal(g2) != null
                && HTClient.getInstance().getGroupManager().getGroupLocal(g1) != null);

        // 在与 B 的聊天里长按自己的消息，选“转发”，再选群
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", idB));
        sendText(chat, "转发这条");
        peerB.event("转发这条");
        ListView rows = chat.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        longPress(rows, 0);
        choose("转发");
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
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

        waitFor(forward::isFinishing);
        HashSet<String> to = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            JSONObject m = peerB.event("转发这条").getJSONObject("message");
            assertEquals("GroupChat", m.getString("chatType"));
            to.add(m.getString("to"));
        }
        assertEquals(new HashSet<>(Arrays.asList(g1, g2)), to);
        waitFor(forward::isFinishing);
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
        waitFor(call::isFinishing);
        List<HTMessage> record = HTDatabaseManager.getInstance().loadMoreMsgFromDB(idB, System.currentTimeMillis() + 1000, 10,
                HTMessage.ChatType.SingleChat.ordinal());
        assertEquals(1, record.size());
        assertEquals(10004, record.get(0).getIntAttribute("action", 0));
        assertEquals(call.getString(R.string.call_missed), ((HTMessageTextBody) record.get(0).getBody()).getContent());
    }
}
