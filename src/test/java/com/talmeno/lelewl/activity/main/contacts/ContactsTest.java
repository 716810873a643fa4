/*
 * Exercises A's contact flows through MainActivity under Robolectric: searching for and adding B,
 * accepting B's request, setting a remark, blacklisting, deleting, keeping contacts through a
 * refused sync, and finding B among people nearby. start only creates the stub server, both
 * accounts and the peer for B. Each test decides whether and how A logs in, mostly through
 * openMain, which also waits for the IM client to connect. B's side is played by relay calls made
 * with peerB's token, and peerB.event checks what B observed. Checks on the contacts tab go
 * through shown, which reads the tab's adapter on every call, so the waits around it see current
 * data.
 */
package com.talmeno.lelewl.activity.main.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.radar.RadarUploadInfo;
import com.hyphenate.chat.EMClient;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.activity.addfriends.newfriend.NewFriendsActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.activity.main.details.UserSettingActivity;
import com.talmeno.lelewl.activity.main.find.FindFragment;
import com.talmeno.lelewl.activity.main.find.recentlypeople.PeopleRecentlyActivity;
import com.talmeno.lelewl.activity.setting.BlacklistActivity;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.client.HTClient;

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

import stub.server.StubServer;

import static com.talmeno.lelewl.TestHTApp.PWD;
import static com.talmeno.lelewl.TestHTApp.account;
import static com.talmeno.lelewl.TestHTApp.call;
import static com.talmeno.lelewl.TestHTApp.choose;
import static com.talmeno.lelewl.TestHTApp.letPendingRequestsReturn;
import static com.talmeno.lelewl.TestHTApp.logIn;
import static com.talmeno.lelewl.TestHTApp.logInAsFriendOf;
import static com.talmeno.lelewl.TestHTApp.longPress;
import static com.talmeno.lelewl.TestHTApp.next;
import static com.talmeno.lelewl.TestHTApp.relay;
import static com.talmeno.lelewl.TestHTApp.shownFragment;
import static com.talmeno.lelewl.TestHTApp.startedIntent;
import static com.talmeno.lelewl.TestHTApp.type;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account A is this app from its main screen; B is another device driven by raw HTTP against the
 * node API and the IM relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private StubServer server;
    private LoginResponse.ResponseDataBean a, b;
    private String idA, idB;
    private TestHTApp.Peer peerB;
    /**
     * Assigned by openMain and kept so a test can pause and resume the main screen; tests hold the
     * activity itself in a local of the same name.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a = account("13900000011");
        b = account("13900000012");
        idA = "" + a.getUserId();
        idB = "" + b.getUserId();
        peerB = new TestHTApp.Peer(idB);
    }

    @After
    public void stop() throws Exception {
        TestHTApp.endSession(server);
    }

    /** A logs in and opens the main screen; the contacts tab syncs from the server. */
    private MainActivity openMain() throws Exception {
        // Login comes before MainActivity is built, and the wait on isConnected makes sure the IM
        // connection exists before a test acts through the relay.
        logIn(a);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> EMClient.getInstance().isConnected());
        return main.get();
    }

    private static ListView contactList(MainActivity main) {
        FragmentContacts contacts = shownFragment(main, FragmentContacts.class);
        // Turns a missing contacts fragment into a test failure with a readable message instead of
        // a null dereference.
        if (contacts == null) {
            throw new AssertionError("no contacts tab");
        }
        return (ListView) contacts.getView().findViewById(R.id.list);
    }

    /** The contacts the tab shows, by remark or nick. */
    private static List<String> shown(MainActivity main) {
        ListAdapter adapter = contactList(main).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Skips adapter items that are not User objects, so only contact rows contribute
            // names.
            if (adapter.getItem(i) instanceof User) {
                User u = (User) adapter.getItem(i);
                // A non-empty remark wins over the nick. With remark "老同学", B appears under that
                // remark; otherwise B appears under its nick, which the assertions show equals its
                // number 13900000012.
                names.add(u.getComment() == null || u.getComment().isEmpty() ? u.getNick() : u.getComment());
            }
        }
        return names;
    }

    /** A opens new friends from its main screen and searches for B's number. */
    private NewFriendsActivity searchForB(MainActivity main) throws Exception {
        main.findViewById(R.id.re_newfriends).performClick();
        NewFriendsActivity newFriends = next(main, NewFriendsActivity.class);
        // Searches by B's number; callers then take the next started activity as B's details.
        type(newFriends, R.id.et_search, "13900000012");
        newFriends.findViewById(R.id.btn_search).performClick();
        return newFriends;
    }

    @Test
    public void searchedUserAcceptsTheRequestAndShowsInTheTab() throws Exception {
        MainActivity main = openMain();
        NewFriendsActivity newFriends = searchForB(main);
        UserDetailsActivity details = next(newFriends, UserDetailsActivity.class);
        // Waits for the add button to appear before checking the name and pressing it.
        waitFor(() -> details.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);
        assertEquals("13900000012", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        details.findViewById(R.id.btn_add).performClick();
        // Confirms that B's device saw the invitation before B accepts it through the relay; the
        // test requires the relay to answer with code 0.
        peerB.event("invited");
        assertEquals(0, relay("contact/accept", "token", peerB.token, "user", idA).getIntValue("code"));
        waitFor(() -> shown(main).contains("13900000012"));
    }

    @Test
    public void userDetailsLeftBeforeTheReplyCloseQuietly() throws Exception {
        // Only the intent for UserDetailsActivity is captured; the activity is then built from
        // that intent separately.
        Intent details = startedIntent(searchForB(openMain()), UserDetailsActivity.class.getName());
        // 资料还没回来就离开
        Robolectric.buildActivity(UserDetailsActivity.class, details).create().start().stop().destroy();
        // Lets the replies requested by the now-destroyed activity arrive; the test passes when
        // handling them throws nothing.
        letPendingRequestsReturn();
    }

    @Test
    public void contactSyncRefusedByTheServerKeepsTheContacts() throws Exception {
        // A starts out already friends with B, so B exists locally before the token is
        // invalidated.
        logInAsFriendOf(a, b);
        assertNotNull(HTClient.getInstance().getContactManager().getContact(idB));
        // 另一台设备登录 A，本机的 token 失效
        call(new LoginApi("13900000011", PWD));
        // The sync now runs with a token the server refuses, yet B must still be in the local
        // contacts afterwards.
        HTClient.getInstance().getContactManager().asyncContactFromServer();
        assertNotNull(HTClient.getInstance().getContactManager().getContact(idB));
    }

    @Test
    public void incomingRequestIsAcceptedFromNewFriends() throws Exception {
        MainActivity main = openMain();
        relay("contact/add", "token", peerB.token, "user", idA, "reason", "我是B");
        // The unread badge reaching "1" shows the request arrived before the new-friends list is
        // opened.
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_unread)).getText().toString().equals("1"));
        main.findViewById(R.id.re_newfriends).performClick();
        NewFriendsActivity newFriends = next(main, NewFriendsActivity.class);
        ListView invites = newFriends.findViewById(R.id.list);
        // Row 0 is B's request and carries the reason text that B sent.
        View row = invites.getAdapter().getView(0, null, invites);
        assertEquals("我是B", ((TextView) row.findViewById(R.id.tv_reason)).getText().toString());
        row.findViewById(R.id.btn_agree).performClick();
        peerB.event("accepted");
        // NewFriendsActivity reports RESULT_OK once the request is accepted, and B then appears in
        // the tab.
        waitFor(() -> shadowOf(newFriends).getResultCode() == Activity.RESULT_OK);
        waitFor(() -> shown(main).contains("13900000012"));
    }

    @Test
    public void remarkAndBlacklistFromTheFriendSettings() throws Exception {
        // B adds A through the API before A logs in, so the contacts tab can list B after
        // openMain.
        call(new AddOrDeleteFriendApi(idB, b.getTokenId(), idA, "0"));
        MainActivity main = openMain();
        waitFor(() -> shown(main).contains("13900000012"));
        ListView list = contactList(main);
        // The row at position 1 is taken as B's; the details screen's right icon then opens the
        // friend settings.
        list.performItemClick(null, 1, 0);
        UserDetailsActivity details = next(main, UserDetailsActivity.class);
        details.findViewById(R.id.iv_right).performClick();
        UserSettingActivity setting = next(details, UserSettingActivity.class);

        // 备注：输入页返回后保存到服务器与通讯录
        setting.findViewById(R.id.rl_beizhu).performClick();
        // The remark input screen is never run; its result is injected with the value extra, which
        // the wait below shows ends up as B's comment.
        Intent input = shadowOf(setting).getNextStartedActivityForResult().intent;
        shadowOf(setting).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("value", "老同学"));
        waitFor(() -> "老同学".equals(HTClient.getInstance().getContactManager().getContact(idB).getComment()));
        // The pause and resume cycle is what the immediate check that follows relies on to find
        // the remark in the tab.
        this.main.pause().resume();
        assertTrue(shown(main).contains("老同学"));

        // 黑名单：加入后黑名单页列出，移出后不再列出
        setting.findViewById(R.id.switch_heimingdan).performClick();
        waitFor(() -> HTClient.getInstance().getHtModel().isExistBlackUser(idB));
        // A new BlacklistActivity is built for each check, and its list count shows whether B is
        // blacklisted: 1 after the first switch press, 0 after the second.
        BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        assertEquals(1, ((ListView) blacklist.findViewById(R.id.list)).getAdapter().getCount());
        setting.findViewById(R.id.switch_heimingdan).performClick();
        waitFor(() -> !HTClient.getInstance().getHtModel().isExistBlackUser(idB));
        blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        assertEquals(0, ((ListView) blacklist.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void deletedFriendIsGoneOnBothSides() throws Exception {
        call(new AddOrDeleteFriendApi(idB, b.getTokenId(), idA, "0"));
        MainActivity main = openMain();
        waitFor(() -> shown(main).contains("13900000012"));
        // Long-pressing row 1, B's row, and choosing delete removes B from the tab; peerB then
        // confirms that B was told.
        longPress(contactList(main), 1);
        choose(main.getString(R.string.delete));
        waitFor(() -> !shown(main).contains("13900000012"));
        peerB.event("deleted");
    }

    @Test
    public void friendDeletedFromItsSettingsIsGoneFromTheTab() throws Exception {
        call(new AddOrDeleteFriendApi(idB, b.getTokenId(), idA, "0"));
        MainActivity main = openMain();
        waitFor(() -> shown(main).contains("13900000012"));
        contactList(main).performItemClick(null, 1, 0);
        UserDetailsActivity details = next(main, UserDetailsActivity.class);
        details.findViewById(R.id.iv_right).performClick();
        UserSettingActivity setting = next(details, UserSettingActivity.class);
        setting.findViewById(R.id.bt_delete).performClick();
        // B must observe the deletion event, and the tab must drop B afterwards.
        peerB.event("deleted");
        waitFor(() -> !shown(main).contains("13900000012"));
    }

    @Test
    public void peopleNearbyFromTheFindTabListsAnotherUsersUploadedPosition() throws Exception {
        // B 的设备上传了位置
        RadarSearchManager radar = RadarSearchManager.getInstance();
        // B's position is uploaded under B's id. The comments field packs several values separated
        // by "lsplitl", and the test expects the second one, 小B, as the displayed name.
        radar.setUserID(idB);
        RadarUploadInfo info = new RadarUploadInfo();
        info.comments = "b.pnglsplitl小Blsplitl你好lsplitl男";
        info.pt = new LatLng(31.2304, 121.4737);
        radar.uploadInfoRequest(info);
        // 本机位置在约 100 米外
        Application app = RuntimeEnvironment.getApplication();
        // The location permissions allow the app to read the last known GPS fix that is set just
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 0.0009 degrees of latitude north of B at the same longitude is about 0.0009 × 111 km ≈
        // 100 m, which the row is expected to report as "100米以内".
        here.setLatitude(31.2313);
        here.setLongitude(121.4737);
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = openMain();
        shownFragment(main, FindFragment.class).getView().findViewById(R.id.re_people).performClick();
        PeopleRecentlyActivity nearby = next(main, PeopleRecentlyActivity.class);
        RecyclerView list = nearby.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Creates and binds the first row directly through the adapter, so its texts can be read.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("小B", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("100米以内", ((TextView) row.itemView.findViewById(R.id.tv_juli)).getText().toString());
        row.itemView.performClick();
        Intent started = shadowOf(nearby).getNextStartedActivity();
        // Clicking the row starts a screen carrying B's userId, while the nearby list itself stays
        // open.
        assertEquals(idB, started.getStringExtra("userId"));
        assertFalse(nearby.isFinishing());
    }
}
