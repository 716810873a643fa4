/*
 * Drives red packet flows end to end under Robolectric, with A inside the app and B acting over
 * HTTP and a TestHTApp.Peer on the IM side. start() creates the server and both wallet accounts,
 * then makes them friends. openChat builds the chat screen whose ListView attach, backToChat and
 * openRed all read, so every test that uses those helpers must call openChat first. Money moves
 * are checked as two-decimal balance strings, which lets each expected figure be traced by hand
 * from the starting wallet.
 */
package com.talmeno.lelewl.activity.redpackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeno.api.network.contact.CreateGroupApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.lelewl.activity.redpackage.Dialog.PayTypeActivity;
import com.talmeno.lelewl.activity.redpackage.model.PayModel;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.model.HTMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stub.server.StubServer;

import static com.talmeno.lelewl.TestHTApp.accountWithWallet;
import static com.talmeno.lelewl.TestHTApp.balance;
import static com.talmeno.lelewl.TestHTApp.call;
import static com.talmeno.lelewl.TestHTApp.http;
import static com.talmeno.lelewl.TestHTApp.letPendingRequestsReturn;
import static com.talmeno.lelewl.TestHTApp.logInAsFriendOf;
import static com.talmeno.lelewl.TestHTApp.open;
import static com.talmeno.lelewl.TestHTApp.pin;
import static com.talmeno.lelewl.TestHTApp.plusPanel;
import static com.talmeno.lelewl.TestHTApp.popup;
import static com.talmeno.lelewl.TestHTApp.setPayPassword;
import static com.talmeno.lelewl.TestHTApp.text;
import static com.talmeno.lelewl.TestHTApp.type;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A is the app (chat screen open, every wallet starts with 100 yuan, pay password 123456); B is another
 * device driven by raw HTTP against the IM relay and the pay backend.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    /**
     * Base of the packet endpoints; the tests append open, get or send and pass userid and rid as
     * query parameters.
     */
    private static final String RED = "https://api.redpacket.example/app/reds/";
    private StubServer server;
    private String idA, idB, tokenA;
    private TestHTApp.Peer peerB;
    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;
    private ListView list;

    @Before
    public void start() throws Exception {
        // Set before the server starts and the wallets are created, and cleared in stop(), so the
        // balance setting does not carry over into other test classes.
        System.setProperty("stub.balance", "100");
        server = StubServer.create().start();
        // Marks external storage as mounted for code under test that checks the storage state
        // before writing files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginResponse.ResponseDataBean b = accountWithWallet("13900000032");
        LoginResponse.ResponseDataBean a = accountWithWallet("13900000031");
        // Ids are kept as strings because the intent extras, query strings and JSON bodies below
        // all take them that way.
        idA = "" + a.getUserId();
        idB = "" + b.getUserId();
        tokenA = a.getTokenId();
        // Only A gets a pay password here; payWith then enters it through the popup, and a wrong
        // pin must leave the balance untouched.
        setPayPassword(idA);
        // Being friends is what lets A open a single chat with B in the tests that start from
        // openChat.
        logInAsFriendOf(a, b);
        // B's IM side: it waits for messages A sends, such as the packet with action 10001, and
        // sends the 10005 notices back.
        peerB = new TestHTApp.Peer(idB);
    }

    @After
    public void stop() throws Exception {
        // 等后台的请求（loginShop、详情、用户资料）回来再关，免得落到下一个测试里
        letPendingRequestsReturn();
        // Stays null in tests that never open the chat screen, such as the pay type test and the
        // detail test that builds its own controller.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestHTApp.endSession(server);
        System.clearProperty("stub.balance");
    }

    private void openChat(String id, int chatType) {
        // setup() runs the create, start and resume steps; the userId and chatType extras pick the
        // conversation.
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", id).putExtra("chatType", chatType)).setup();
        chat = controller.get();
        list = chat.findViewById(R.id.list);
    }

    /** Picks the "+" panel entry at position and brings up the screen it starts for a result. */
    private <T extends Activity> T attach(Class<T> type, int position) {
        plusPanel(chat, position);
        // Peek leaves the started intent queued, so backToChat can later take the same intent and
        // return the result against its request code.
        Intent intent = shadowOf(chat).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Hands the finished send screen's result back to the chat. */
    private void backToChat(Activity send) throws Exception {
        // The send screen finishes itself once payment succeeds; the wait fails if it never does.
        waitFor(send::isFinishing);
        // Consumes the intent that attach only peeked at and delivers the send screen's own result
        // intent as RESULT_OK.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(send).getResultIntent());
    }

    /** Taps the last red packet bubble and brings up the detail screen. */
    private RedPacketDetailActivity openRed() {
        // Walks back from the newest row to the latest red packet message, skipping later notices;
        // the list must hold one, or the walk runs past position 0.
        int position = list.getAdapter().getCount() - 1;
        while (((HTMessage) list.getAdapter().getItem(position)).getIntAttribute("action", 0) != 10001) {
            position--;
        }
        // getView inflates a fresh row for that position, and clicking its bubble starts the
        // detail screen as a plain activity rather than for a result.
        list.getAdapter().getView(position, null, list).findViewById(R.id.bubble).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(RedPacketDetailActivity.class.getName(), intent.getComponent().getClassName());
        return open(RedPacketDetailActivity.class, intent);
    }

    /** Presses the button (longer after the last press than a double click) and enters the pin in the pay password popup. */
    private static void payWith(View button, String pin) throws InterruptedException {
        press(button);
        pin(popup(), pin);
    }

    private static void press(View button) throws InterruptedException {
        // Thread.sleep spends real time, so every press adds at least 600 ms to the test run.
        Thread.sleep(600);
        button.performClick();
    }

    private static void toggleLucky(Activity a) {
        TextView tip = a.findViewById(R.id.tv_peak_type);
        Spanned spanned = (Spanned) tip.getText();
        // The mode switch is a link span inside the tip text, so its first ClickableSpan is
        // invoked directly; each call flips the mode, and two calls return it to lucky.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(tip);
    }

    @Test
    public void singlePacketFromChatClaimedByB() throws Exception {
        openChat(idB, HTMessage.ChatType.SingleChat.ordinal());
        // Entry 4 of the plus panel must start the single packet screen, which attach checks by
        // class name.
        SendSingleEnvelopesActivity send = attach(SendSingleEnvelopesActivity.class, 4);
        View putIn = send.findViewById(R.id.btn_putin);
        // The put-in button stays unclickable until an amount is typed.
        assertFalse(putIn.isClickable());
        type(send, R.id.et_amount, "12.5");
        assertTrue(putIn.isClickable());

        // A wrong pin must produce the password error toast and leave A at 100.00.
        payWith(putIn, "111111");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100.00", balance(idA));
        // With the right pin, A pays 12.5 and drops from 100.00 to 87.50.
        payWith(putIn, "123456");
        backToChat(send);
        // Blocks until B receives the packet message and takes the packet id from its attributes.
        String rid = peerB.message("10001").getJSONObject("attributes").getString("id");
        assertEquals("87.50", balance(idA));

        // B 拆开并领取，再告诉 A
        String q = "?userid=" + idB + "&rid=" + rid;
        // isget 0 shows B has not taken the packet yet when it is opened.
        assertEquals(0, (int) http(RED + "open" + q, null).getJSONObject("data").getInteger("isget"));
        // B's claim returns the whole 12.50, so B goes from 100.00 to 112.50.
        assertEquals("12.50", http(RED + "get" + q, null).getJSONObject("data").getString("money"));
        assertEquals("112.50", balance(idB));
        // The 10005 notice names the packet id and A as the user it is addressed to.
        peerB.send(idA, "TXT", "m-got", "{\"message\":\"领取了红包\"}",
                "{\"action\":\"10005\",\"id\":\"" + rid + "\",\"userid\":\"" + idA + "\"}");
        // Two rows: the packet bubble A sent and the notice from B.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View notice = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) notice.findViewById(R.id.tv_chatcontent)).getText().toString().endsWith("领取了您的红包"));

        // A 查看详情：已被领取，记录里有 B
        RedPacketDetailActivity detail = openRed();
        waitFor(() -> "1个红包共12.5元".equals(text(detail, R.id.tv_rp_num)));
        assertEquals(2, ((ListView) detail.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void groupLuckyPacketSplitSumsToTotal() throws Exception {
        String groupId = call(new CreateGroupApi(idA, tokenA, idB)).getResponseData().getGroupId();
        HTClient.getInstance().getGroupManager().refreshGroupList();
        openChat(groupId, HTMessage.ChatType.GroupChat.ordinal());
        SendGroupEnvelopesActivity send = attach(SendGroupEnvelopesActivity.class, 3);
        View putIn = send.findViewById(R.id.btn_putin);

        // 普通红包 1.1 × 3 合计 3.30
        toggleLucky(send);
        type(send, R.id.et_peak_num, "3");
        type(send, R.id.et_peak_amount, "1.1");
        press(putIn);
        // The popup total is the per-packet amount times the count: 1.1 × 3 = 3.30.
        assertEquals("¥3.30", ((TextView) popup().findViewById(R.id.tv_money)).getText().toString());
        // Closes the popup without paying, so no money moves for the normal packet.
        popup().findViewById(R.id.iv_off).performClick();
        // 普通红包每个 0.01 元也能发
        type(send, R.id.et_peak_amount, "0.01");
        assertTrue(putIn.isClickable());

        // 拼手气红包：2 个共 10 元
        toggleLucky(send);
        type(send, R.id.et_peak_num, "2");
        type(send, R.id.et_peak_amount, "10");
        payWith(putIn, "123456");
        backToChat(send);
        String rid = peerB.message("10001").getJSONObject("attributes").getString("id");
        // A pays the full 10, so 100.00 becomes 90.00.
        assertEquals("90.00", balance(idA));

        // B claims first over HTTP, and its share is whatever the split gave.
        BigDecimal forB = http(RED + "get?userid=" + idB + "&rid=" + rid, null).getJSONObject("data").getBigDecimal("money");
        RedPacketDetailActivity detail = openRed();
        // Opening the detail as A claims the second packet, so the header reaches 2/2 and A's
        // balance rises by forA.
        waitFor(() -> "已领取2/2个，共10.0/10.0元".equals(text(detail, R.id.tv_rp_num)));
        BigDecimal forA = new BigDecimal(text(detail, R.id.tv_rec_amount).replace("元", ""));
        // BigDecimal equality also compares scale, so the shares must add up to exactly 10.00 with
        // two decimals, for example 3.27 + 6.73.
        assertEquals(new BigDecimal("10.00"), forA.add(forB));
        // A's balance is 90.00 plus its share, for example 6.73 gives 96.73; toPlainString keeps
        // the two-decimal form that balance() returns.
        assertEquals(forA.add(new BigDecimal("90.00")).toPlainString(), balance(idA));
        assertEquals(forB.add(new BigDecimal("100.00")).toPlainString(), balance(idB));
        // A 领取后群里收到通知，A 的通知按发红包的人称呼（不是群 id）
        assertEquals(idA, peerB.message("10005").getJSONObject("attributes").getString("userid"));
        // Waits until the newest chat row is the 10005 notice of A's own claim.
        waitFor(() -> ((HTMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getIntAttribute("action", 0) == 10005);
        View notice = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("您领取了自己的红包", ((TextView) notice.findViewById(R.id.tv_chatcontent)).getText().toString());
    }

    @Test
    public void refusedPacketClosesTheLoadingDialog() throws Exception {
        openChat(idB, HTMessage.ChatType.SingleChat.ordinal());
        // Packet id 999 has never been sent, so opening it must fail on the server side.
        peerB.send(idA, "TXT", "m-red", "{\"message\":\"[红包]\"}",
                "{\"action\":\"10001\",\"id\":\"999\",\"type\":\"1\",\"message\":\"假的\"}");
        waitFor(() -> list.getAdapter().getCount() == 1);
        RedPacketDetailActivity detail = openRed();
        waitFor(() -> "红包不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Runs the queued main-thread work, such as the dialog dismissal, before looking for the
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("dialog_loading"));
    }

    @Test
    public void detailLeftBeforeTheSendersDetailsCloseQuietly() throws Exception {
        // C 不是 A 的好友：发红包的人的资料要从服务器取
        String idC = "" + accountWithWallet("13900000033").getUserId();
        setPayPassword(idC);
        String rid = http(RED + "send", "{\"userId\":\"" + idC + "\",\"type\":\"1\",\"num\":\"1\",\"money\":\"1\",\"payPassword\":\""
                + TestHTApp.PWD + "\",\"isavg\":\"0\"}").getJSONObject("data").getString("id");
        // The detail screen is built straight from its extras with no chat screen behind it.
        ActivityController<RedPacketDetailActivity> detail = Robolectric.buildActivity(RedPacketDetailActivity.class,
                new Intent().putExtra(RedPacketDetailActivity.FROMUSERID, idC).putExtra(RedPacketDetailActivity.RID, rid)).setup();
        // Once the header is filled the screen is destroyed, possibly while the profile request is
        // still pending; letPendingRequestsReturn then lets that request come back after destroy.
        waitFor(() -> !text(detail.get(), R.id.tv_rp_num).isEmpty());
        detail.pause().stop().destroy();
        letPendingRequestsReturn();
    }

    @Test
    public void payTypeFallsBackToAlipayAndOffersTheOthers() throws Exception {
        PayModel model = new PayModel();
        // A balance of 5.00 cannot cover the amount of 10, so the screen has to pick another pay
        // type.
        model.balance = "5.00";
        model.isSupportAliPay = "1";
        model.isComplete = 1;
        model.hasPwd = 1;
        ActivityController<PayTypeActivity> payScreen = Robolectric.buildActivity(PayTypeActivity.class, new Intent().putExtra("payModel", model)
                .putExtra("envelopestype", 1).putExtra("number", "1").putExtra("amount", "10")).setup();
        PayTypeActivity pay = payScreen.get();
        assertEquals("支付宝", text(pay, R.id.tv_paytype_name));

        press(pay.findViewById(R.id.layout_paytype));
        LinearLayout types = popup().findViewById(R.id.layout_paytype_list);
        assertFalse(types.getChildAt(1).isEnabled()); // 零钱不够
        types.getChildAt(3).performClick(); // 添加银行卡：资料完整且有密码，输入密码
        assertEquals(View.VISIBLE, pay.findViewById(R.id.gpv_pswd).getVisibility());

        // 同一界面再收到一笔支付：显示新的金额
        payScreen.newIntent(new Intent().putExtra("payModel", model).putExtra("envelopestype", 1).putExtra("number", "1").putExtra("amount", "20"));
        assertEquals("20.00", text(pay, R.id.tv_redenvelope_amount));
    }
}
