/*
 * Drives account A's ChatActivity with B under Robolectric against a StubServer, collecting chat
 * messages as favourites and checking both the favourites screen and the server's collection
 * count. Each test starts a fresh server, registers B then A, makes them friends, and opens A's
 * chat with B. The chat and chatList fields are what collect and sendText act on. Waits poll
 * conditions such as the server's favourite count or a message's SUCCESS status, since sending and
 * collecting complete asynchronously. The first test browses and deletes favourites from the "me"
 * tab; the second picks a favourite from the chat's plus panel and checks that B receives it as a
 * new message.
 */
package com.talmeno.lelewl.activity.main.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.api.network.collection.GetCollectionApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.activity.main.profile.MeFragment;
import com.talmeno.lelewl.activity.showbigimage.ShowBigImageActivity;
import com.talmeno.sdk.model.HTMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.StubServer;

import static com.talmeno.lelewl.TestHTApp.account;
import static com.talmeno.lelewl.TestHTApp.call;
import static com.talmeno.lelewl.TestHTApp.choose;
import static com.talmeno.lelewl.TestHTApp.logInAsFriendOf;
import static com.talmeno.lelewl.TestHTApp.longPress;
import static com.talmeno.lelewl.TestHTApp.next;
import static com.talmeno.lelewl.TestHTApp.plusPanel;
import static com.talmeno.lelewl.TestHTApp.sendAlbumPicture;
import static com.talmeno.lelewl.TestHTApp.shownFragment;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account A collects from its chat with B, browses and deletes favourites, and sends one picked from
 * the chat's "+" menu; B is another device driven by raw HTTP against the IM relay.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoTest {
    private StubServer server;
    /**
     * idA and tokenA authenticate the GetCollectionApi call in favsOnServer; idB is both the chat
     * partner and the peer's user id.
     */
    private String idA, tokenA, idB;
    private TestHTApp.Peer peerB;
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
        logInAsFriendOf(a, b);
        peerB = new TestHTApp.Peer(idB);
        // The userId extra selects the conversation with B, and setup runs the activity through
        // its creation lifecycle so the list below can be found.
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", idB)).setup();
        chat = controller.get();
        chatList = chat.findViewById(R.id.list);
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        TestHTApp.endSession(server);
    }

    private int favsOnServer() {
        // Counts favourites by asking the server for A's collection list rather than reading the
        // local view, so the count reflects what the collect action actually stored.
        return call(new GetCollectionApi(idA, tokenA)).getResponseData().getDataList().size();
    }

    /** Long-presses the chat row and collects it. */
    private void collect(int position, int expected) throws Exception {
        longPress(chatList, position);
        choose(chat.getString(R.string.attach_collection));
        // expected is the total after this collect, for example 1 after the first call and 2 after
        // the second, so the wait ends only once the server holds the new item.
        waitFor(() -> favsOnServer() == expected);
    }

    private void sendText(String text) throws Exception {
        TestHTApp.sendText(chat, text);
        // Checks that the list is non-empty first so getCount() - 1 never becomes -1, then waits
        // until the last row, the message just sent, has status SUCCESS.
        waitFor(() -> chatList.getAdapter().getCount() > 0
                && ((HTMessage) chatList.getAdapter().getItem(chatList.getAdapter().getCount() - 1)).getStatus() == HTMessage.Status.SUCCESS.ordinal());
    }

    @Test
    public void collectTextAndImageThenBrowseAndDelete() throws Exception {
        sendText("值得收藏的话");
        sendAlbumPicture(chat, "fav.png");
        // The text is row 0 and the picture row 1; only the picture's status is awaited here
        // because sendText already waited for the text.
        waitFor(() -> chatList.getAdapter().getCount() == 2
                && ((HTMessage) chatList.getAdapter().getItem(1)).getStatus() == HTMessage.Status.SUCCESS.ordinal());
        // The text is collected first and the picture second, which makes the picture the newer
        // favourite.
        collect(0, 1);
        collect(1, 2);

        // 从“我”页打开收藏：新收藏在前
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownFragment(main, MeFragment.class).getView().findViewById(R.id.rl_collection).performClick();
        FavoMainActivity favo = next(main, FavoMainActivity.class);
        ListView list = favo.findViewById(R.id.lv_fav);
        // The picture, collected second, lands at row 0 and the text at row 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View image = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, image.findViewById(R.id.ll_image).getVisibility());
        View text = list.getAdapter().getView(1, null, list);
        assertEquals("值得收藏的话", ((TextView) text.findViewById(R.id.tv_text)).getText().toString());

        // 点图片打开大图；同一行复用给文字后，点它不再打开什么
        while (shadowOf(favo).getNextStartedActivity() != null) ; // 聊天里打开过的相册
        // Draining the started-activity queue just above leaves only what this click starts, so
        // the next assertion reads the big-image screen.
        image.findViewById(R.id.fav_root).performClick();
        assertEquals(ShowBigImageActivity.class.getName(), shadowOf(favo).getNextStartedActivity().getComponent().getClassName());
        // Passing the image row as convertView for position 1 rebinds it to the text favourite;
        // the null that follows shows the rebound row no longer opens the picture.
        list.getAdapter().getView(1, image, list).findViewById(R.id.fav_root).performClick();
        assertEquals(null, shadowOf(favo).getNextStartedActivity());
        // The old image view now displays the text, so a fresh view for row 0 is taken before the
        // long press.
        image = list.getAdapter().getView(0, null, list);

        // 长按删除图片
        assertTrue(image.findViewById(R.id.fav_root).performLongClick());
        choose(favo.getString(R.string.delete));
        waitFor(() -> list.getAdapter().getCount() == 1);
        // After the picture is deleted, only the text favourite remains: locally at row 0 and on
        // the server, with a count of 1.
        assertEquals(HTMessage.Type.TEXT.ordinal(), ((HTMessage) list.getAdapter().getItem(0)).getType());
        assertEquals(1, favsOnServer());
    }

    @Test
    public void pickFromChatIsSentToB() throws Exception {
        sendText("再发一次");
        collect(0, 1);
        // Records the id under which B received the original text, for comparison with the re-sent
        // copy.
        String first = peerB.message("再发一次").getString("msgId");

        plusPanel(chat, 5); // 收藏
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker intent must carry TYPE 1; getIntExtra returns the default 0 when the extra is
        // absent.
        assertEquals(1, pick.getIntExtra(FavoMainActivity.TYPE, 0));
        // Builds the favourites screen from the exact intent the chat started, so it runs in the
        // mode that TYPE selects.
        ActivityController<FavoMainActivity> favo = Robolectric.buildActivity(FavoMainActivity.class, pick).setup();
        ListView list = favo.get().findViewById(R.id.lv_fav);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.fav_root).performClick();
        waitFor(() -> favo.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(favo.get()).getResultCode());
        // The picker's result intent is delivered back to the chat explicitly, paired with the
        // same request intent.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(favo.get()).getResultIntent());

        // B 收到 A 发来的同一段文字（新的消息 id）
        JSONObject got = peerB.message("再发一次");
        waitFor(() -> chatList.getAdapter().getCount() == 2
                && ((HTMessage) chatList.getAdapter().getItem(1)).getStatus() == HTMessage.Status.SUCCESS.ordinal());
        // The chat's second row is the re-sent message. Its id matches what B received and differs
        // from the first id, so the favourite went out as a new message.
        assertEquals(((HTMessage) chatList.getAdapter().getItem(1)).getMsgId(), got.getString("msgId"));
        assertTrue(!first.equals(got.getString("msgId")));
    }
}
