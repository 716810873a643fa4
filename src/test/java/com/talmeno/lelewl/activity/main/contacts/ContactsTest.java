package com.talmeno.lelewl.activity.main.contacts;

import com.talmeno.lelewl.TestHTApp;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.radar.RadarUploadInfo;
import com.hyphenate.chat.EMClient;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.network.auth.RegisterApi;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.addfriends.newfriend.NewFriendsActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.activity.main.details.UserSettingActivity;
import com.talmeno.lelewl.activity.main.find.recentlypeople.PeopleRecentlyActivity;
import com.talmeno.lelewl.activity.setting.BlacklistActivity;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.TaskExecuter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account A is this app from its main screen; B is another device driven by raw HTTP against the
 * node API and the IM relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private static final String PWD = "E10ADC3949BA59ABBE56E057F20F883E";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private StubServer server;
    private LoginResponse.ResponseDataBean a, b;
    private String idA, idB, tokenB;
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a = account("13900000011");
        b = account("13900000012");
        idA = "" + a.getUserId();
        idB = "" + b.getUserId();
        tokenB = relay("login", "user", idB, "password", "pw").getString("token");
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

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** A relay event of B containing text, within 10 s. */
    private void peerEvent(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            JSONArray events = relay("poll", "token", tokenB).getJSONArray("events");
            if (events != null && events.toJSONString().contains(text)) {
                return;
            }
        }
        fail("no relay event with " + text);
    }

    /**
     * Brings up the activity of that type that `from` starts. Other started intents are passed
     * over: a session left by an earlier test class may still report a conflict (MainActivity).
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && type.getName().equals(started[0].getComponent().getClassName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** A logs in and opens the main screen; the contacts tab syncs from the server. */
    private MainActivity openMain() throws Exception {
        LocalUserInfo me = new LocalUserInfo(idA);
        me.setTokenid(a.getTokenId());
        me.setPassword(PWD);
        HTApp.getInstance().setUserInfo(me);
        HTClient.getInstance().initManagers();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> EMClient.getInstance().isConnected());
        return main.get();
    }

    private static ListView contactList(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentContacts) {
                return (ListView) f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no contacts tab");
    }

    /** The contacts the tab shows, by remark or nick. */
    private static List<String> shown(MainActivity main) {
        ListAdapter adapter = contactList(main).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof User) {
                User u = (User) adapter.getItem(i);
                names.add(u.getComment() == null || u.getComment().isEmpty() ? u.getNick() : u.getComment());
            }
        }
        return names;
    }

    @Test
    public void searchedUserAcceptsTheRequestAndShowsInTheTab() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.re_newfriends).performClick();
        NewFriendsActivity newFriends = next(main, NewFriendsActivity.class);
        ((EditText) newFriends.findViewById(R.id.et_search)).setText("13900000012");
        newFriends.findViewById(R.id.btn_search).performClick();
        UserDetailsActivity details = next(newFriends, UserDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);
        assertEquals("13900000012", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        details.findViewById(R.id.btn_add).performClick();
        peerEvent("invited");
        assertEquals(0, relay("contact/accept", "token", tokenB, "user", idA).getIntValue("code"));
        waitFor(() -> shown(main).contains("13900000012"));
    }

    @Test
    public void incomingRequestIsAcceptedFromNewFriends() throws Exception {
        MainActivity main = openMain();
        relay("contact/add", "token", tokenB, "user", idA, "reason", "我是B");
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_unread)).getText().toString().equals("1"));
        main.findViewById(R.id.re_newfriends).performClick();
        NewFriendsActivity newFriends = next(main, NewFriendsActivity.class);
        ListView invites = newFriends.findViewById(R.id.list);
        View row = invites.getAdapter().getView(0, null, invites);
        assertEquals("我是B", ((TextView) row.findViewById(R.id.tv_reason)).getText().toString());
        row.findViewById(R.id.btn_agree).performClick();
        peerEvent("accepted");
        waitFor(() -> shadowOf(newFriends).getResultCode() == Activity.RESULT_OK);
        waitFor(() -> shown(main).contains("13900000012"));
    }

    @Test
    public void remarkAndBlacklistFromTheFriendSettings() throws Exception {
        call(new AddOrDeleteFriendApi(idB, b.getTokenId(), idA, "0"));
        MainActivity main = openMain();
        waitFor(() -> shown(main).contains("13900000012"));
        ListView list = contactList(main);
        list.performItemClick(null, 1, 0);
        UserDetailsActivity details = next(main, UserDetailsActivity.class);
        details.findViewById(R.id.iv_right).performClick();
        UserSettingActivity setting = next(details, UserSettingActivity.class);

        // 备注：输入页返回后保存到服务器与通讯录
        setting.findViewById(R.id.rl_beizhu).performClick();
        Intent input = shadowOf(setting).getNextStartedActivityForResult().intent;
        shadowOf(setting).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("value", "老同学"));
        waitFor(() -> "老同学".equals(HTClient.getInstance().getContactManager().getContact(idB).getComment()));
        this.main.pause().resume();
        assertTrue(shown(main).contains("老同学"));

        // 黑名单：加入后黑名单页列出，移出后不再列出
        setting.findViewById(R.id.switch_heimingdan).performClick();
        waitFor(() -> HTClient.getInstance().getHtModel().isExistBlackUser(idB));
        BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        assertEquals(1, ((ListView) blacklist.findViewById(R.id.list)).getAdapter().getCount());
        setting.findViewById(R.id.switch_heimingdan).performClick();
        waitFor(() -> !HTClient.getInstance().getHtModel().isExistBlackUser(idB));
        blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        assertEquals(0, ((ListView) blacklist.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void peopleNearbyListsAnotherUsersUploadedPosition() throws Exception {
        LocalUserInfo me = new LocalUserInfo(idA);
        me.setTokenid(a.getTokenId());
        HTApp.getInstance().setUserInfo(me);
        // B 的设备上传了位置
        RadarSearchManager radar = RadarSearchManager.getInstance();
        radar.setUserID(idB);
        RadarUploadInfo info = new RadarUploadInfo();
        info.comments = "b.pnglsplitl小Blsplitl你好lsplitl男";
        info.pt = new LatLng(31.2304, 121.4737);
        radar.uploadInfoRequest(info);
        // 本机位置在约 100 米外
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2313);
        here.setLongitude(121.4737);
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        PeopleRecentlyActivity nearby = Robolectric.buildActivity(PeopleRecentlyActivity.class).setup().get();
        RecyclerView list = nearby.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("小B", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("100米以内", ((TextView) row.itemView.findViewById(R.id.tv_juli)).getText().toString());
        row.itemView.performClick();
        Intent started = shadowOf(nearby).getNextStartedActivity();
        assertEquals(idB, started.getStringExtra("userId"));
        assertFalse(nearby.isFinishing());
    }
}
