/*
 * Exercises ChatActivity for account A with the chat open on B. B is a TestHTApp.Peer that both
 * sends to A and lets the test wait for what A sent it. start() creates a fresh StubServer,
 * registers both accounts, makes them friends with logInAsFriendOf and builds the activity through
 * a controller; stop() finishes the activity's lifecycle before ending the session. Rows are read
 * from the list's adapter: row and last return the HTMessage, and shown renders a row and returns
 * its text. The tests cover texts in both directions, resending after a server outage, delete,
 * withdraw, image upload, voice playback, opening an image and reuse of a transfer row.
 */
package com.talmeno.lelewl.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.activity.chat.voice.VoicePlayClickListener;
import com.talmeno.lelewl.activity.moments.BigImageActivity;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.model.HTMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.server.StubServer;

import static com.talmeno.lelewl.TestHTApp.HTTP;
import static com.talmeno.lelewl.TestHTApp.account;
import static com.talmeno.lelewl.TestHTApp.choose;
import static com.talmeno.lelewl.TestHTApp.logInAsFriendOf;
import static com.talmeno.lelewl.TestHTApp.longPress;
import static com.talmeno.lelewl.TestHTApp.sendAlbumPicture;
import static com.talmeno.lelewl.TestHTApp.sendText;
import static com.talmeno.lelewl.TestHTApp.startedIntent;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Account A is the app with its chat screen open on B; B is another device driven by raw HTTP against
 * the IM relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StubServer server;
    private String idA, idB;
    private TestHTApp.Peer peerB;
    /**
     * Kept so that stop() can pause, stop and destroy the activity before the session ends.
     */
    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;
    private ListView list;

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // B 先注册：A 的本地库（按用户 id）不与其它测试的首个账号共用
        LoginResponse.ResponseDataBean b = account("13900000012");
        LoginResponse.ResponseDataBean a = account("13900000011");
        idA = "" + a.getUserId();
        idB = "" + b.getUserId();
        logInAsFriendOf(a, b);
        peerB = new TestHTApp.Peer(idB);
        // The userId extra selects the conversation partner. setup() runs the activity through
        // create, start and resume before the tests touch its views.
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", idB)).setup();
        chat = controller.get();
        list = chat.findViewById(R.id.list);
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        TestHTApp.endSession(server);
    }

    private HTMessage row(int position) {
        return (HTMessage) list.getAdapter().getItem(position);
    }

    private HTMessage last() {
        // An empty list would ask for position -1. Callers only use this after a message has been
        // sent or received.
        return row(list.getAdapter().getCount() - 1);
    }

    /** The text the row at position shows. */
    private String shown(int position) {
        // No convert view is passed, so a fresh row is inflated from the current adapter item.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    /** B uploads a file to the IM relay as its SDK does before sending; the message body's fields. */
    private String upload(String name, byte[] bytes) throws Exception {
        Request upload = new Request.Builder().url("http://im.relay.example/im/upload?token=" + peerB.token + "&name=" + name)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build();
        try (Response r = HTTP.newCall(upload).execute()) {
            JSONObject file = JSONObject.parseObject(r.body().string());
            // The fields are returned without braces so callers can wrap them and add
            // type-specific fields, for example "{" + upload(...) + ",\"length\":3}". fileSize is
            // the byte count, which is 3 for the voice bytes.
            return "\"remoteUrl\":\"" + file.getString("url") + "\",\"secret\":\"" + file.getString("secret")
                    + "\",\"fileName\":\"" + name + "\",\"fileSize\":" + bytes.length;
        }
    }

    /** Long-presses the row and picks the menu entry. */
    private void menu(int position, String entry) {
        // The menu entry is picked by its displayed text, such as "删除" or "撤回".
        longPress(list, position);
        choose(entry);
    }

    @Test
    public void textsBothWaysResendDeleteAndWithdraw() throws Exception {
        // A 发出，B 收到
        sendText(chat, "你好 B");
        // The msgId B receives is checked against A's row and later against the withdraw event.
        String sentId = peerB.message("你好 B").getString("msgId");
        // Status is stored as an int and compared with the enum's ordinal.
        waitFor(() -> last().getStatus() == HTMessage.Status.SUCCESS.ordinal());
        assertEquals(sentId, last().getMsgId());
        assertEquals("你好 B", shown(0));

        // B 发来的出现在打开的聊天里，且不计未读
        peerB.send(idA, "TXT", "m-b-1", "{\"message\":\"你好 A\"}", "{}");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("你好 A", shown(1));
        // A message that arrives while this conversation is open must leave its unread count at 0.
        assertEquals(0, HTClient.getInstance().getConversationManager().getConversation(idB).getUnReadCount());

        // 断网时发送失败，点重发后送达
        server.stop();
        sendText(chat, "重发的消息");
        waitFor(() -> last().getStatus() == HTMessage.Status.FAIL.ordinal());
        server.start();
        // Row 2 is the failed message. Clicking its status icon and then OK in the dialog resends
        // it.
        list.getAdapter().getView(2, null, list).findViewById(R.id.msg_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The test blocks until B receives the resent text before checking that the row became
        // SUCCESS.
        peerB.message("重发的消息");
        waitFor(() -> last().getStatus() == HTMessage.Status.SUCCESS.ordinal());

        // 删除 B 的消息
        menu(1, "删除");
        // Deleting B's row leaves two rows and removes m-b-1 from the local database as well.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(null, HTDatabaseManager.getInstance().getMessage("m-b-1"));

        // 撤回第一条：B 收到同一 id 的撤回，A 这边变成通知
        menu(0, "撤回");
        // B receives a revoke whose attributes carry the original msgId. A's row 0 turns into the
        // revoke_content notice with action attribute 10003.
        JSONObject revoke = peerB.message("revoke");
        assertEquals(sentId, revoke.getJSONObject("attributes").getString("msgId"));
        waitFor(() -> chat.getString(R.string.revoke_content).equals(shown(0)));
        assertEquals(10003, row(0).getIntAttribute("action", 0));
    }

    @Test
    public void albumPictureReachesBWithItsFile() throws Exception {
        sendAlbumPicture(chat, "album.png");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The IMAGE message B receives is read first. Its body's remoteUrl must then download with
        // a non-empty body.
        JSONObject image = peerB.message("IMAGE");
        waitFor(() -> list.getAdapter().getCount() == 1 && last().getStatus() == HTMessage.Status.SUCCESS.ordinal());
        String url = image.getJSONObject("body").getString("remoteUrl");
        try (Response r = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.body().bytes().length > 0);
        }
    }

    @Test
    public void receivedVoicePlaysAndReceivedPictureOpensBig() throws Exception {
        // Every media source reports a 3000 ms duration and no preparation delay, so the voice can
        // start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        peerB.send(idA, "VOICE", "m-voice", "{" + upload("语音-周五.amr", new byte[]{1, 2, 3}) + ",\"length\":3}", "{}");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 60x40 PNG is encoded so the image message carries bytes that decode, with width
        // and height matching the body.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        peerB.send(idA, "IMAGE", "m-image", "{" + upload("行程单.png", png.toByteArray()) + ",\"width\":60,\"height\":40}", "{}");
        waitFor(() -> list.getAdapter().getCount() == 2);

        // 点语音：下载到本地后播放，再点停止
        View voice = list.getAdapter().getView(0, null, list).findViewById(R.id.bubble);
        voice.performClick();
        // Playback is confirmed through VoicePlayClickListener's static state, with the playing
        // message id matching the voice message.
        waitFor(() -> VoicePlayClickListener.isPlaying && "m-voice".equals(VoicePlayClickListener.playMsgId));
        voice.performClick();

        // 点图片：下载大图后打开
        list.getAdapter().getView(1, null, list).findViewById(R.id.bubble).performClick();
        Intent big = startedIntent(chat, BigImageActivity.class.getName());
        // BigImageActivity receives an images array and a page index. The file at that index must
        // already exist with content.
        assertTrue(new File(big.getStringArrayExtra("images")[big.getIntExtra("page", -1)]).length() > 0);
    }

    @Test
    public void recycledTransferRowShowsNoStaleRemark() throws Exception {
        // Both messages carry action 10002. Only the first has a message remark ("车费"); the second
        // has none.
        peerB.send(idA, "TXT", "m-t1", "{\"message\":\"[转账]\"}", "{\"action\":\"10002\",\"id\":\"1\",\"type\":\"1\",\"money\":\"5\",\"message\":\"车费\"}");
        peerB.send(idA, "TXT", "m-t2", "{\"message\":\"[转账]\"}", "{\"action\":\"10002\",\"id\":\"2\",\"type\":\"2\",\"money\":\"10\"}");
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("车费", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // Row 0's view is passed back as the convert view for row 1. The empty tv_content then
        // shows that row 0's remark was not carried over to the reused row.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("10 豆", ((TextView) row.findViewById(R.id.tv_red_content)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }
}
