package com.talmeno.lelewl.activity.main.collection;

import com.talmeno.lelewl.activity.main.profile.MeFragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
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
import com.talmeno.api.network.collection.GetCollectionApi;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.activity.showbigimage.ShowBigImageActivity;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.model.HTMessage;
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
 * Account A collects from its chat with B, browses and deletes favourites, and sends one picked from
 * the chat's "+" menu; B is another device driven by raw HTTP against the IM relay.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoTest {
    private static final String PWD = "E10ADC3949BA59ABBE56E057F20F883E";
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
    private StubServer server;
    private String idA, tokenA, idB, tokenB;
    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;
    private ListView chatList;

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginResponse.ResponseDataBean b = account("13900000152");
        LoginResponse.ResponseDataBean a = account("13900000151");
        idA = "" + a.getUserId();
        tokenA = a.getTokenId();
        idB = "" + b.getUserId();
        call(new AddOrDeleteFriendApi(idB, b.getTokenId(), idA, "0"));
        LocalUserInfo me = new LocalUserInfo(idA);
        me.setTokenid(tokenA);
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
        chatList = chat.findViewById(R.id.list);
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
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

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** B's next relay message whose JSON contains text. */
    private JSONObject receivedByB(String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JSONArray events = relay("poll", "token", tokenB).getJSONArray("events");
            for (int i = 0; events != null && i < events.size(); i++) {
                if (events.getJSONObject(i).toJSONString().contains(text)) {
                    return events.getJSONObject(i).getJSONObject("message");
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("B got no message with " + text);
    }

    private int favsOnServer() {
        return call(new GetCollectionApi(idA, tokenA)).getResponseData().getDataList().size();
    }

    /** Picks entry in the menu dialog just shown. */
    private static void choose(String entry) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry);
        assertTrue(entry + " not offered", index >= 0);
        shadowOf(dialog).clickOnItem(index);
    }

    /** Long-presses the chat row and collects it. */
    private void collect(int position, int expected) throws Exception {
        chatList.getOnItemLongClickListener().onItemLongClick(chatList, chatList.getAdapter().getView(position, null, chatList), position, position);
        choose(chat.getString(R.string.attach_collection));
        await(() -> favsOnServer() == expected);
    }

    private void sendText(String text) throws Exception {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        await(() -> chatList.getAdapter().getCount() > 0
                && ((HTMessage) chatList.getAdapter().getItem(chatList.getAdapter().getCount() - 1)).getStatus() == HTMessage.Status.SUCCESS.ordinal());
    }

    @Test
    public void collectTextAndImageThenBrowseAndDelete() throws Exception {
        sendText("值得收藏的话");
        File picture = new File(chat.getCacheDir(), "fav.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.btn_more).performClick();
        ((GridView) chat.findViewById(R.id.gv_extend)).performItemClick(null, 1, 1); // 图片
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList(picture.getPath()))));
        await(() -> chatList.getAdapter().getCount() == 2
                && ((HTMessage) chatList.getAdapter().getItem(1)).getStatus() == HTMessage.Status.SUCCESS.ordinal());
        collect(0, 1);
        collect(1, 2);

        // 从“我”页打开收藏：新收藏在前
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment me : main.getSupportFragmentManager().getFragments()) {
            if (me instanceof MeFragment) {
                me.getView().findViewById(R.id.rl_collection).performClick();
            }
        }
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && FavoMainActivity.class.getName().equals(started[0].getComponent().getClassName()));
        FavoMainActivity favo = Robolectric.buildActivity(FavoMainActivity.class, started[0]).setup().get();
        ListView list = favo.findViewById(R.id.lv_fav);
        await(() -> list.getAdapter().getCount() == 2);
        View image = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, image.findViewById(R.id.ll_image).getVisibility());
        View text = list.getAdapter().getView(1, null, list);
        assertEquals("值得收藏的话", ((TextView) text.findViewById(R.id.tv_text)).getText().toString());

        // 点图片打开大图；同一行复用给文字后，点它不再打开什么
        while (shadowOf(favo).getNextStartedActivity() != null) ; // 聊天里打开过的相册
        image.findViewById(R.id.fav_root).performClick();
        assertEquals(ShowBigImageActivity.class.getName(), shadowOf(favo).getNextStartedActivity().getComponent().getClassName());
        list.getAdapter().getView(1, image, list).findViewById(R.id.fav_root).performClick();
        assertEquals(null, shadowOf(favo).getNextStartedActivity());
        image = list.getAdapter().getView(0, null, list);

        // 长按删除图片
        assertTrue(image.findViewById(R.id.fav_root).performLongClick());
        choose(favo.getString(R.string.delete));
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(HTMessage.Type.TEXT.ordinal(), ((HTMessage) list.getAdapter().getItem(0)).getType());
        assertEquals(1, favsOnServer());
    }

    @Test
    public void pickFromChatIsSentToB() throws Exception {
        sendText("再发一次");
        collect(0, 1);
        String first = receivedByB("再发一次").getString("msgId");

        chat.findViewById(R.id.btn_more).performClick();
        ((GridView) chat.findViewById(R.id.gv_extend)).performItemClick(null, 5, 5); // 收藏
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra(FavoMainActivity.TYPE, 0));
        ActivityController<FavoMainActivity> favo = Robolectric.buildActivity(FavoMainActivity.class, pick).setup();
        ListView list = favo.get().findViewById(R.id.lv_fav);
        await(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.fav_root).performClick();
        await(() -> favo.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(favo.get()).getResultCode());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(favo.get()).getResultIntent());

        // B 收到 A 发来的同一段文字（新的消息 id）
        JSONObject got = receivedByB("再发一次");
        await(() -> chatList.getAdapter().getCount() == 2
                && ((HTMessage) chatList.getAdapter().getItem(1)).getStatus() == HTMessage.Status.SUCCESS.ordinal());
        assertEquals(((HTMessage) chatList.getAdapter().getItem(1)).getMsgId(), got.getString("msgId"));
        assertTrue(!first.equals(got.getString("msgId")));
    }
}
