package com.talmeno.lelewl.activity.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.LocalUserInfo;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPicker;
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
 * Account A is the app with its chat screen open on B; B is another device driven by raw HTTP against
 * the IM relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final String PWD = "E10ADC3949BA59ABBE56E057F20F883E";
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
    private StubServer server;
    private String idA, idB, tokenB;
    private final List<JSONObject> eventsB = new ArrayList<>();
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
        call(new AddOrDeleteFriendApi(idB, b.getTokenId(), idA, "0"));
        LocalUserInfo me = new LocalUserInfo(idA);
        me.setTokenid(a.getTokenId());
        me.setPassword(PWD);
        HTApp.getInstance().setUserInfo(me);
        HTClient.getInstance().initManagers();
        HTClient.getInstance().getHTLoginManager().login();
        await(() -> EMClient.getInstance().isConnected());
        HTClient.getInstance().getContactManager().asyncContactFromServer();
        HTClient.getInstance().getMessageManager().clearAllMessages();
        tokenB = relay("login", "user", idB, "password", "pw").getString("token");
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", idB)).setup();
        chat = controller.get();
        list = chat.findViewById(R.id.list);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        HTClient.getInstance().reset();
        HTClient.getInstance().close();
        server.stop();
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

    /** B's next relay message whose JSON contains text (other events are kept for later calls). */
    private JSONObject received(String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject event : eventsB) {
                if (event.toJSONString().contains(text)) {
                    eventsB.remove(event);
                    return event.getJSONObject("message");
                }
            }
            JSONArray events = relay("poll", "token", tokenB).getJSONArray("events");
            for (int i = 0; events != null && i < events.size(); i++) {
                eventsB.add(events.getJSONObject(i));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("B got no message with " + text);
    }

    private void sendFromB(String msgId, String type, String body, String attributes) throws Exception {
        JSONObject m = new JSONObject();
        m.put("to", idA);
        m.put("type", type);
        m.put("chatType", "Chat");
        m.put("msgId", msgId);
        m.put("attributes", JSON.parseObject(attributes));
        m.put("body", JSON.parseObject(body));
        relay("send", "token", tokenB, "message", m.toJSONString());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private HTMessage row(int position) {
        return (HTMessage) list.getAdapter().getItem(position);
    }

    private HTMessage last() {
        return row(list.getAdapter().getCount() - 1);
    }

    /** The text the row at position shows. */
    private String shown(int position) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    private void sendText(String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /** Long-presses the row and picks the menu entry. */
    private void menu(int position, String entry) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry);
        assertTrue(entry + " not offered", index >= 0);
        shadowOf(dialog).clickOnItem(index);
    }

    @Test
    public void textsBothWaysResendDeleteAndWithdraw() throws Exception {
        // A 发出，B 收到
        sendText("你好 B");
        String sentId = received("你好 B").getString("msgId");
        await(() -> last().getStatus() == HTMessage.Status.SUCCESS.ordinal());
        assertEquals(sentId, last().getMsgId());
        assertEquals("你好 B", shown(0));

        // B 发来的出现在打开的聊天里，且不计未读
        sendFromB("m-b-1", "TXT", "{\"message\":\"你好 A\"}", "{}");
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("你好 A", shown(1));
        assertEquals(0, HTClient.getInstance().getConversationManager().getConversation(idB).getUnReadCount());

        // 断网时发送失败，点重发后送达
        server.stop();
        sendText("重发的消息");
        await(() -> last().getStatus() == HTMessage.Status.FAIL.ordinal());
        server.start();
        list.getAdapter().getView(2, null, list).findViewById(R.id.msg_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        received("重发的消息");
        await(() -> last().getStatus() == HTMessage.Status.SUCCESS.ordinal());

        // 删除 B 的消息
        menu(1, "删除");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(null, HTDatabaseManager.getInstance().getMessage("m-b-1"));

        // 撤回第一条：B 收到同一 id 的撤回，A 这边变成通知
        menu(0, "撤回");
        JSONObject revoke = received("revoke");
        assertEquals(sentId, revoke.getJSONObject("attributes").getString("msgId"));
        await(() -> chat.getString(R.string.revoke_content).equals(shown(0)));
        assertEquals(10003, row(0).getIntAttribute("action", 0));
    }

    @Test
    public void albumPictureReachesBWithItsFile() throws Exception {
        File picture = new File(chat.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((View) chat.findViewById(R.id.btn_more)).performClick();
        android.widget.GridView extend = chat.findViewById(R.id.gv_extend);
        extend.performItemClick(null, 1, 1); // 图片
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("me.iwf.photopicker.PhotoPickerActivity", pick.getComponent().getClassName());
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList(picture.getPath()))));

        await(() -> list.getAdapter().getCount() == 1);
        JSONObject image = received("IMAGE");
        await(() -> list.getAdapter().getCount() == 1 && last().getStatus() == HTMessage.Status.SUCCESS.ordinal());
        String url = image.getJSONObject("body").getString("remoteUrl");
        try (Response r = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.body().bytes().length > 0);
        }
    }
}
