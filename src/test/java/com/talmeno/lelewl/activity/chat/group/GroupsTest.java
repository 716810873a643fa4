/*
 * Covers group features for account A, with B and C as peers that are friends of A. The tests
 * build a group from single-chat settings, rename it, set its notice, watch a member leave, pin
 * chats, set a per-group nickname, leave and dissolve groups, forward to two groups and take an
 * incoming call. start() registers B, C and A, adds the friendships, logs A in, empties A's local
 * groups and messages, then connects IM and syncs contacts; only B is observed, through a Peer.
 * update() opens an editor started for result, saves it and feeds the result back to the settings
 * screen. groupSeenBy reads a group from the server as a given user.
 */
package com.talmeno.lelewl.activity.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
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
import com.talmeno.lelewl.base.InputActivity;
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

import java.util.ArrayList;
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
import static com.talmeno.lelewl.TestHTApp.startedIntent;
import static com.talmeno.lelewl.TestHTApp.text;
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
    /**
     * The tokens let B and C call the APIs as themselves, for example to create or leave a group.
     */
    private String idA, idB, idC, tokenA, tokenB, tokenC;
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
        tokenA = a.getTokenId();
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
        // IM connects and contacts sync only after the clean-up, so nothing that arrives from then
        // on gets wiped.
        connectIm();
        HTClient.getInstance().getContactManager().asyncContactFromServer();
        peerB = new TestHTApp.Peer(idB);
    }

    @After
    public void stop() throws Exception {
        TestHTApp.endSession(server);
    }

    /** Edits the text of the editor (UpdateGroupActivity, InputActivity) the settings row started, and hands its result back. */
    private void update(ChatSettingGroupActivity settings, int row, Class<? extends Activity> editor, String text) throws Exception {
        settings.findViewById(row).performClick();
        // The click starts the editor for result. The recorded intent is used to open the editor
        // and again to deliver its result.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        Activity update = open(editor, started.intent);
        type(update, R.id.et_input, text);
        update.findViewById(R.id.tv_save).performClick();
        // Idling the main looper runs the work the save click posted before the test waits for the
        // editor to finish.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(update::isFinishing);
        // The editor's result code and intent are delivered to settings as onActivityResult input,
        // so settings must still be open.
        shadowOf(settings).receiveResult(started.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
    }

    private GroupInfoResponse.ResponseDataBean.GroupInfoBean groupSeenBy(String user, String token, String gid) {
        // The query runs with that user's token, so it shows the group as that member sees it on
        // the server.
        return call(new GroupInfoApi(user, token, gid)).getResponseData().getGroupInfo();
    }

    @Test
    public void groupFromChatSettingsRenameNoticeAndALeavingMember() throws Exception {
        // A 在与 B 的聊天设置里点“+”，再选上 C，建群后进入群聊
        ChatSettingSingleActivity single = open(ChatSettingSingleActivity.class, new Intent().putExtra("userId", idB));
        single.findViewById(R.id.iv_avatar2).performClick();
        GroupAddMembersActivity add = next(single, GroupAddMembersActivity.class);
        ListView contacts = add.findViewById(R.id.list);
        // Scans the contact list for C by user id and clicks only that row. The members assertion
        // below expects B in the group as well.
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            if (idC.equals(((User) contacts.getAdapter().getItem(i)).getUserId())) {
                contacts.performItemClick(null, i, i);
            }
        }
        add.findViewById(R.id.tv_right).performClick();
        waitFor(add::isFinishing);
        // The started chat intent carries the new group id as userId and GroupChat as chatType.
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
        // Five cells means three members plus the add and remove cells. The owner A is in cell 0.
        waitFor(() -> grid.getAdapter().getCount() == 5);
        assertEquals(idA, ((User) grid.getAdapter().getItem(0)).getUserId());
        update(settings, R.id.re_change_groupname, UpdateGroupActivity.class, "周末爬山");
        assertEquals("周末爬山", ((TextView) settings.findViewById(R.id.tv_groupname)).getText().toString());
        // 打开着的群聊换了标题
        waitFor(() -> "周末爬山".equals(text(chat, R.id.tv_title)));
        assertEquals("周末爬山", HTClient.getInstance().getGroupManager().getGroupLocal(gid).getGroupName());
        update(settings, R.id.re_change_groupDesc, UpdateGroupActivity.class, "周六八点集合");
        waitFor(() -> "周六八点集合".equals(((TextView) settings.findViewById(R.id.tv_groupDesc)).getText().toString()));
        // B reads both the name and the notice from the server.
        assertEquals("周末爬山", groupSeenBy(idB, tokenB, gid).getGroupName());
        assertEquals("周六八点集合", groupSeenBy(idB, tokenB, gid).getGroupNotice());

        // C 退群：A 收到退群事件，再打开群设置时 C 不在网格里
        call(new DeleteGroupApi(idC, tokenC, gid));
        // C leaves with its own token. A has learned of it once C's member entry is gone locally.
        waitFor(() -> HTClient.getInstance().getGroupManager().getGroupUser(gid, idC) == null);
        ChatSettingGroupActivity again = open(ChatSettingGroupActivity.class, new Intent().putExtra("groupId", gid));
        GridView grid2 = again.findViewById(R.id.gridview);
        // Four cells means A, B and the two action cells. The first two cells must not be C.
        waitFor(() -> grid2.getAdapter().getCount() == 4);
        for (int i = 0; i < 2; i++) {
            assertTrue(!idC.equals(((User) grid2.getAdapter().getItem(i)).getUserId()));
        }
    }

    /** Sends a message in the chat, pins it in the chat's settings and unpins it; each time the reopened settings show the switch so. */
    private void pinAndUnpin(Intent chatIntent, Class<? extends Activity> settingsType) throws Exception {
        ChatActivity chat = open(ChatActivity.class, chatIntent);
        sendText(chat, "置顶");
        // The test waits until B receives the text before opening the settings.
        peerB.event("置顶");
        chat.findViewById(R.id.iv_right).performClick();
        Intent settingsIntent = startedIntent(chat, settingsType.getName());
        // The first pass pins and expects the switch image VISIBLE on a freshly opened settings
        // screen; the second unpins and expects INVISIBLE. A new screen is opened for each check,
        // so the state has to be stored, not just held by one activity.
        for (int shown : new int[]{View.VISIBLE, View.INVISIBLE}) {
            open(settingsType, settingsIntent).findViewById(R.id.rl_switch_chattotop).performClick();
            assertEquals(shown, open(settingsType, settingsIntent).findViewById(R.id.iv_switch_chattotop).getVisibility());
        }
    }

    @Test
    public void pinSurvivesReopeningTheSettings() throws Exception {
        // B creates a group that contains A. The test waits until it exists locally.
        final String gid = call(new CreateGroupApi(idB, tokenB, idA)).getResponseData().getGroupId();
        waitFor(() -> HTClient.getInstance().getGroupManager().getGroupLocal(gid) != null);
        // The same flow runs for the single chat with B and then for the group chat.
        pinAndUnpin(new Intent().putExtra("userId", idB), ChatSettingSingleActivity.class);
        pinAndUnpin(new Intent().putExtra("userId", gid).putExtra("chatType", HTMessage.ChatType.GroupChat.ordinal()),
                ChatSettingGroupActivity.class);
    }

    @Test
    public void myGroupNicknameSurvivesReopening() throws Exception {
        final String gid = call(new CreateGroupApi(idB, tokenB, idA)).getResponseData().getGroupId();
        waitFor(() -> HTClient.getInstance().getGroupManager().getGroupLocal(gid) != null);
        Intent intent = new Intent().putExtra("groupId", gid);
        ChatSettingGroupActivity settings = open(ChatSettingGroupActivity.class, intent);
        // The test waits until A's own member entry exists locally before editing the nickname.
        waitFor(() -> HTClient.getInstance().getGroupManager().getGroupUser(gid, idA) != null);
        // The nickname is edited through InputActivity rather than UpdateGroupActivity.
        update(settings, R.id.re_change_my_comment, InputActivity.class, "爬山队长");
        waitFor(() -> "爬山队长".equals(text(settings, R.id.tv_my_comment)));
        // A newly opened settings screen must show the nickname too.
        assertEquals("爬山队长", text(open(ChatSettingGroupActivity.class, intent), R.id.tv_my_comment));
    }

    /** The rows of a group list. */
    private static List<String> names(ListView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add((String) rows.getAdapter().getItem(i));
        }
        return names;
    }

    @Test
    public void leavingAndDissolvingTakeTheGroupOffTheList() throws Exception {
        // B 的群（A 是成员）和 A 自己的群（联系人页同步而来），都没有群名
        final String left = call(new CreateGroupApi(idB, tokenB, idA)).getResponseData().getGroupId();
        // A owns this group, while B owns the other one.
        final String dissolved = call(new CreateGroupApi(idA, tokenA, idB)).getResponseData().getGroupId();
        waitFor(() -> HTClient.getInstance().getGroupManager().getGroupLocal(left) != null);
        // Only B's group is waited for, so the group list is refreshed to bring in the group A
        // created through the API.
        HTClient.getInstance().getGroupManager().refreshGroupList();
        for (String gid : new String[]{left, dissolved}) {
            // 无名群在列表里显示群号：点它进群聊，从聊天的设置里退出（群主即解散）
            GroupListActivity list = open(GroupListActivity.class, new Intent());
            ListView rows = list.findViewById(R.id.list);
            // indexOf gives -1 if the id is missing from the list.
            int row = names(rows).indexOf(gid);
            rows.performItemClick(null, row, row);
            ChatActivity chat = next(list, ChatActivity.class);
            chat.findViewById(R.id.iv_right).performClick();
            ChatSettingGroupActivity settings = next(chat, ChatSettingGroupActivity.class);
            // Only A's own group is renamed, so the name in B's dissolution notice can be checked.
            if (gid.equals(dissolved)) {
                update(settings, R.id.re_change_groupname, UpdateGroupActivity.class, "周末爬山");
            }
            settings.findViewById(R.id.btn_exit_grp).performClick();
            // For either group, the chat finishes and the id is gone from a freshly opened group
            // list.
            waitFor(chat::isFinishing);
            assertTrue(!names(open(GroupListActivity.class, new Intent()).findViewById(R.id.list)).contains(gid));
        }
        // B 收到的解散通知用改后的群名
        assertEquals("周末爬山", peerB.event("groupDestroyed").getString("groupName"));
    }

    @Test
    public void forwardAMessageToTwoGroups() throws Exception {
        final String g1 = call(new CreateGroupApi(idB, tokenB, idA)).getResponseData().getGroupId();
        final String g2 = call(new CreateGroupApi(idB, tokenB, idA)).getResponseData().getGroupId();
        // Both groups must exist locally before the forward list is opened.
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
        // The forward entry starts its activity asynchronously, so the test waits for the intent
        // before calling next().
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        ForwardSingleActivity single = next(chat, ForwardSingleActivity.class);
        ListView targets = single.findViewById(R.id.list);
        // Row 0 of the single-target picker leads on to the group picker.
        targets.performItemClick(null, 0, 0);
        ForwardGroupActivity forward = next(single, ForwardGroupActivity.class);
        ListView groups = forward.findViewById(R.id.list);
        // A belongs to exactly these two groups. Each row's name is collected and the row is
        // clicked to select it.
        assertEquals(2, groups.getAdapter().getCount());
        HashSet<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            View row = groups.getAdapter().getView(i, null, groups);
            shown.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            groups.performItemClick(row, i, i);
        }
        // 无名群显示群号
        assertEquals(new HashSet<>(Arrays.asList(g1, g2)), shown);
        forward.findViewById(R.id.btn_rtc).performClick();
        // btn_rtc opens a dialog, and its OK sends the message to the selected groups.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        waitFor(forward::isFinishing);
        HashSet<String> to = new HashSet<>();
        // B is in both groups, so it receives the forwarded text twice. Each copy is GroupChat,
        // and together their targets must be g1 and g2.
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
        // A voice call is rung from B through the client's call manager. Idling the main looper
        // lets that start the ringing activity.
        EMClient.getInstance().callManager().ring(RuntimeEnvironment.getApplication(), idB, "voice");
        shadowOf(Looper.getMainLooper()).idle();
        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), ringing.getComponent().getClassName());
        VoiceCallActivity call = open(VoiceCallActivity.class, ringing);
        assertEquals(call.getString(R.string.call_ringing), ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString());

        call.findViewById(R.id.btn_hangup_call).performClick();
        waitFor(call::isFinishing);
        // Loads up to 10 single-chat messages with B from before a second from now. Hanging up the
        // ringing call must leave exactly one record, with action 10004 and the call_missed text.
        List<HTMessage> record = HTDatabaseManager.getInstance().loadMoreMsgFromDB(idB, System.currentTimeMillis() + 1000, 10,
                HTMessage.ChatType.SingleChat.ordinal());
        assertEquals(1, record.size());
        assertEquals(10004, record.get(0).getIntAttribute("action", 0));
        assertEquals(call.getString(R.string.call_missed), ((HTMessageTextBody) record.get(0).getBody()).getContent());
    }
}
