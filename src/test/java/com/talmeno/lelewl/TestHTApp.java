package com.talmeno.lelewl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.soloader.SoLoader;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.jungly.gridpasswordview.GridPasswordView;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.network.auth.RegisterApi;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.huanxin.controller.EaseUI;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTPathUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPicker;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.server.NodeApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric takes Test + the manifest's application class when it exists: HTApp as is, with
 * Fresco's SoLoader in its own test mode first (a JVM has no native library directory).
 */
public class TestHTApp extends HTApp {
    /** The MD5 of 123456 as the app sends it: the tests' login and pay password. */
    public static final String PWD = "E10ADC3949BA59ABBE56E057F20F883E";
    /** Raw HTTP of other devices; long enough for the relay's long poll (up to 20 s). */
    public static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
    private static final String PAY = "https://api.wallet.example/app/";
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        // CrashHandler ends the process on a crash, which would end the whole test run as if it had
        // passed: here a crash on a worker thread is printed, and the test sees what did not happen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("crash on " + thread.getName());
            e.printStackTrace();
        });
    }

    /**
     * Ends a test's session as a logout does (the IM session first, so no poll of it outlives the
     * test), drops HTClient with its cookies and database, and stops the stand-in server.
     */
    public static void endSession(StubServer server) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onError(int code, String error) {
                done.countDown();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        done.await(5, TimeUnit.SECONDS);
        // an event taken just before the logout is still being handled: let it finish in this test
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("EMClient-poll".equals(thread.getName())) {
                thread.join(3000);
            }
        }
        EMClient.resetForTest();
        // with a fresh EaseUI, which initialises that client in the next test's app
        Field ease = EaseUI.class.getDeclaredField("instance");
        ease.setAccessible(true);
        ease.set(null, null);
        // and a fresh default EventBus, as a new process would have: the subscribers of an earlier
        // test's app would otherwise still take (and hold up) this test's events
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // and no storage folders cached from an earlier test's (deleted) external storage
        for (String name : new String[]{"instance", "appDir", "adDir"}) {
            Field dir = HTPathUtils.class.getDeclaredField(name);
            dir.setAccessible(true);
            dir.set(null, null);
        }
        HTClient.getInstance().reset();
        HTClient.getInstance().close();
        server.stop();
    }

    /**
     * Runs the main looper (50 ms of its clock a round) until done, failing after 10 s: work that
     * other threads post back shows only so.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Lets the requests still under way in the background (user details, balance...) come back, before a test ends. */
    public static void letPendingRequestsReturn() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    public static <T> T call(HttpAbstractTask<T> task) {
        return task.parseResponse(TaskExecuter.executeNow(task));
    }

    /** Registers a node account with the code the stand-in sent (asked for with GetCodeApi's form). */
    public static void register(String phone, String passwordMd5) throws Exception {
        HTTP.newCall(new Request.Builder().url("https://node.chat.example/api/user/getcode")
                .post(new FormBody.Builder().add("mobilenum", phone).add("action", "0").build()).build()).execute().close();
        call(new RegisterApi(phone, passwordMd5, NodeApi.lastCode(phone), null, null));
    }

    /** Registers and logs in a node account. */
    public static LoginResponse.ResponseDataBean account(String phone, String passwordMd5) throws Exception {
        register(phone, passwordMd5);
        return call(new LoginApi(phone, passwordMd5)).getResponseData();
    }

    /** Registers and logs in a node account with the password PWD. */
    public static LoginResponse.ResponseDataBean account(String phone) throws Exception {
        return account(phone, PWD);
    }

    /** Registers and logs in a node account and opens its wallet on the pay backend. */
    public static LoginResponse.ResponseDataBean accountWithWallet(String phone) throws Exception {
        LoginResponse.ResponseDataBean login = account(phone);
        pay("users/login?userId=" + login.getUserId(), null);
        return login;
    }

    /** Logs this app in as user (HTApp's user with the password PWD, HTClient's managers). */
    public static void logIn(LoginResponse.ResponseDataBean user) {
        LocalUserInfo me = new LocalUserInfo("" + user.getUserId());
        me.setTokenid(user.getTokenId());
        me.setPassword(PWD);
        HTApp.getInstance().setUserInfo(me);
        HTClient.getInstance().initManagers();
    }

    /** Logs the app's IM session in and waits until it is connected. */
    public static void connectIm() throws Exception {
        HTClient.getInstance().getHTLoginManager().login();
        waitFor(() -> EMClient.getInstance().isConnected());
    }

    /**
     * B makes A its friend on the server; then the app logs in as A, connects its IM session, takes its
     * contacts from the server and starts with no messages.
     */
    public static void logInAsFriendOf(LoginResponse.ResponseDataBean a, LoginResponse.ResponseDataBean b) throws Exception {
        call(new AddOrDeleteFriendApi("" + b.getUserId(), b.getTokenId(), "" + a.getUserId(), "0"));
        logIn(a);
        connectIm();
        HTClient.getInstance().getContactManager().asyncContactFromServer();
        HTClient.getInstance().getMessageManager().clearAllMessages();
    }

    /** A call to any URL: GET when json is null, else POST of the JSON; the reply parsed. */
    public static JSONObject http(String url, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(url);
        if (json != null) {
            b.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (Response r = HTTP.newCall(b.build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    /** A pay backend call (GET when json is null, else POST of the JSON); the reply parsed. */
    public static JSONObject pay(String path, String json) throws Exception {
        return http(PAY + path, json);
    }

    /** A wallet's balance on the pay backend, e.g. "100.00". */
    public static String balance(String userId) throws Exception {
        return pay("payment/myBalance?userId=" + userId, null).getJSONObject("data").getBigDecimal("totalMoney").toPlainString();
    }

    /** Sets the user's pay password on the pay backend to PWD (123456). */
    public static void setPayPassword(String userId) throws Exception {
        pay("payment/newpassword", "{\"payPassword\":\"" + PWD + "\",\"userId\":\"" + userId + "\"}");
    }

    /** A call of another device to the IM relay: form fields; the reply parsed. */
    public static JSONObject relay(String route, String... pairs) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        try (Response r = HTTP.newCall(new Request.Builder().url("http://im.relay.example/im/" + route).post(form.build()).build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    /** Another device logged in to the IM relay, driven by raw HTTP. */
    public static class Peer {
        public final String token;
        /** Events polled but not yet taken by a call of event(). */
        private final List<JSONObject> events = new ArrayList<>();

        public Peer(String userId) throws Exception {
            token = relay("login", "user", userId, "password", "pw").getString("token");
        }

        /** The peer's next relay event whose JSON contains text, within 10 s (other events are kept for later calls). */
        public JSONObject event(String text) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                for (JSONObject event : events) {
                    if (event.toJSONString().contains(text)) {
                        events.remove(event);
                        return event;
                    }
                }
                JSONArray polled = relay("poll", "token", token).getJSONArray("events");
                for (int i = 0; polled != null && i < polled.size(); i++) {
                    events.add(polled.getJSONObject(i));
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            throw new AssertionError("no relay event with " + text);
        }

        /** The message of the peer's next relay event whose JSON contains text. */
        public JSONObject message(String text) throws Exception {
            return event(text).getJSONObject("message");
        }

        /** Sends a one-to-one message to user; returns its msgId. */
        public String send(String to, String type, String msgId, String body, String attributes) throws Exception {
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
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits until `from` starts an activity of this class name and returns its intent. Other started
     * intents are passed over, and so are the account-removed/conflict notices that an earlier test's
     * IM session may still send to MainActivity.
     */
    public static Intent startedIntent(Activity from, String className) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && className.equals(started[0].getComponent().getClassName())
                && !started[0].getBooleanExtra(HTConstant.ACCOUNT_REMOVED, false)
                && !started[0].getBooleanExtra("ui_conflict", false));
        return started[0];
    }

    /** Brings up the activity of that type that `from` starts (see startedIntent). */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return open(type, startedIntent(from, type.getName()));
    }

    /** Waits until `from` starts a service of this class (other started services are passed over) and returns its intent. */
    public static Intent startedService(Activity from, Class<? extends Service> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedService()) != null
                && type.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /** The activity's fragment of that type once its view is made, or null. */
    public static <T extends Fragment> T shownFragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** Enters the pin in the pay password field under root. */
    public static void pin(View root, String pin) {
        ((GridPasswordView) root.findViewById(R.id.pswView)).setText(pin);
    }

    /** The content of the last popup window shown (the pay password popup). */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Types text in the chat screen's input and sends it. */
    public static void sendText(Activity chat, String text) {
        type(chat, R.id.et_sendmessage, text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /** Picks the entry at position of the chat's "+" panel. */
    public static void plusPanel(Activity chat, int position) {
        chat.findViewById(R.id.btn_more).performClick();
        ((GridView) chat.findViewById(R.id.gv_extend)).performItemClick(null, position, position);
    }

    /** Sends a 60×40 picture (saved as fileName) from the album entry of the chat's "+" panel. */
    public static void sendAlbumPicture(Activity chat, String fileName) throws Exception {
        File picture = new File(chat.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        plusPanel(chat, 1); // 图片
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("me.iwf.photopicker.PhotoPickerActivity", pick.getComponent().getClassName());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList(picture.getPath()))));
    }

    /** Long-presses the list's row at position. */
    public static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
    }

    /** Picks entry in the menu dialog just shown. */
    public static void choose(String entry) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry);
        assertTrue(entry + " not offered", index >= 0);
        shadowOf(dialog).clickOnItem(index);
    }
}
