/*
 * Drives each wallet screen through its views while account A is logged in, and checks money
 * movements against balances read back from the pay server. Each test starts a fresh StubServer
 * whose wallets begin at 500, so the figures 450, 550 and 400 are worked from that. Tests that pay
 * call setPayPassword first, so the PIN 123456 typed into popups is accepted. toast, firstPicker
 * and laidOut are small helpers: one waits for a message, one finds a picker in a dialog and one
 * forces a RecyclerView layout.
 */
package com.talmeno.lelewl.activity.main.wallet;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.activity.main.wallet.activitys.AddAccountActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.ConfirmPasswordActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.PayAccountActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.WithdrawalActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.PasswordActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.RechargeActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.SubTransferAccountsActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.TransactionRecordActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.TransferSucceedActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.WalletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.StubServer;

import static com.talmeno.lelewl.TestHTApp.PWD;
import static com.talmeno.lelewl.TestHTApp.accountWithWallet;
import static com.talmeno.lelewl.TestHTApp.balance;
import static com.talmeno.lelewl.TestHTApp.letPendingRequestsReturn;
import static com.talmeno.lelewl.TestHTApp.logIn;
import static com.talmeno.lelewl.TestHTApp.next;
import static com.talmeno.lelewl.TestHTApp.open;
import static com.talmeno.lelewl.TestHTApp.startedIntent;
import static com.talmeno.lelewl.TestHTApp.pay;
import static com.talmeno.lelewl.TestHTApp.pin;
import static com.talmeno.lelewl.TestHTApp.popup;
import static com.talmeno.lelewl.TestHTApp.setPayPassword;
import static com.talmeno.lelewl.TestHTApp.text;
import static com.talmeno.lelewl.TestHTApp.type;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet screens as a user drives them, logged in as account A, against the stand-in pay backend
 * (every wallet starts with 500 yuan).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private StubServer server;
    private String me;

    @Before
    public void start() throws Exception {
        // Set before the server starts and cleared in stop(), so the 500 start does not carry into
        // other classes.
        System.setProperty("stub.balance", "500");
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginResponse.ResponseDataBean login = accountWithWallet("13900000011");
        me = "" + login.getUserId();
        // Logs the session in directly, without the login screen.
        logIn(login);
    }

    @After
    public void stop() throws Exception {
        // 等后台的请求（loginShop、余额）回来再关，免得落到下一个测试里
        letPendingRequestsReturn();
        TestHTApp.endSession(server);
        System.clearProperty("stub.balance");
    }

    /**
     * Toasts appear after an asynchronous reply, so this waits until the latest toast equals the
     * text instead of checking once.
     */
    private static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeShowsBalanceAndPoints() throws Exception {
        WalletActivity wallet = open(WalletActivity.class, new Intent());
        // The balance arrives by request and is shown with a yuan sign and two decimals.
        waitFor(() -> "¥500.00".equals(text(wallet, R.id.tv_recharge)));
        assertEquals("0.0智慧豆", text(wallet, R.id.tv_integral));
    }

    @Test
    public void setPayPasswordTwiceTheSame() throws Exception {
        Intent intent = new Intent().putExtra(PasswordActivity.TYPE, 1);
        PasswordActivity first = open(PasswordActivity.class, intent);
        // With TYPE 1 the screen hides its back arrow.
        assertEquals(View.GONE, first.findViewById(R.id.iv_back).getVisibility());
        pin(first.getWindow().getDecorView(), "123456");
        ConfirmPasswordActivity confirm = next(first, ConfirmPasswordActivity.class);
        View root = confirm.getWindow().getDecorView();
        // A different PIN in the confirm step is refused with a toast, and the screen stays open
        // for another try.
        pin(root, "654321");
        root.findViewById(R.id.bt_ok).performClick();
        toast("俩次输入密码不同，请重新输入");
        pin(root, "123456");
        root.findViewById(R.id.bt_ok).performClick();
        // Matching entries open the wallet home.
        next(confirm, WalletActivity.class);
        // Status 0 from the password check means the server holds the value sent as PWD.
        assertEquals(0, pay("payment/password", "{\"payPassword\":\"" + PWD + "\",\"userId\":\"" + me + "\"}").getIntValue("status"));
    }

    @Test
    public void transferToAccountNeedsTheRightPassword() throws Exception {
        setPayPassword(me);
        String other = "" + accountWithWallet("13900000012").getUserId();
        SubTransferAccountsActivity screen = open(SubTransferAccountsActivity.class,
                new Intent().putExtra("TYPE", 2));
        View root = screen.getWindow().getDecorView();
        // The payee is entered by user id.
        type(root, R.id.et_account, other);
        type(root, R.id.et_money, "50");
        type(root, R.id.et_remark, "饭钱");
        root.findViewById(R.id.bt_ok).performClick();
        View popup = popup();
        // A wrong PIN is refused and no money moves.
        pin(popup, "111111");
        toast("密码错误");
        assertEquals("500.00", balance(me));

        // The same screen is retried, and a fresh popup takes the PIN.
        root.findViewById(R.id.bt_ok).performClick();
        pin(popup(), "123456");
        // The success screen is only recorded as started, so it is built from its intent below.
        Intent succeeded = startedIntent(screen, TransferSucceedActivity.class.getName());
        // 收款人资料还没回来就关掉成功界面
        Robolectric.buildActivity(TransferSucceedActivity.class, succeeded).setup().pause().stop().destroy();
        // The payee reply arriving after that destroy must cause no failure; a second success
        // screen is then built from the same intent.
        letPendingRequestsReturn();
        TransferSucceedActivity done = open(TransferSucceedActivity.class, succeeded);
        assertEquals("¥50", text(done, R.id.tv_money));
        // 收款人的昵称（异步取来）
        waitFor(() -> !text(done, R.id.tv_name).isEmpty());
        // The sender has 500 minus 50 and the payee 500 plus 50.
        assertEquals("450.00", balance(me));
        assertEquals("550.00", balance(other));
    }

    @Test
    public void alipayRechargeStaysUnpaid() throws Exception {
        // This recharge path reports the payment unpaid; the screen stays open and the balance is
        // untouched.
        RechargeActivity screen = open(RechargeActivity.class,
                new Intent().putExtra("RECHARGE_TYPE", 1).putExtra("COMMODITY_TYPE", 1));
        type(screen.getWindow().getDecorView(), R.id.et_money, "20");
        screen.findViewById(R.id.bt_pay).performClick();
        toast("未支付成功");
        assertFalse(screen.isFinishing());
        assertEquals("500.00", balance(me));
    }

    /**
     * A depth-first search that checks the view itself first and returns the first NumberPicker
     * found, or null when there is none. A view that is not a group ends the loop at once.
     */
    private static NumberPicker firstPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = firstPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Measures and lays out the list at an exact 1000 by 100000 pixels, so rows are bound and
     * placed; findViewByPosition returns null for rows that are not laid out.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        return list;
    }

    @Test
    public void recordsPageOnAndKeepTheMonthFilter() throws Exception {
        setPayPassword(me);
        String other = "" + accountWithWallet("13900000013").getUserId();
        // Twenty-one transfers of 1 to 21 yuan, made straight through the pay API, fill more than
        // one page.
        for (int i = 1; i <= 21; i++) {
            pay("transfer/send", "{\"money\":\"" + i + "\",\"payPassword\":\"" + PWD + "\",\"payType\":\"0\",\"reUserId\":\""
                    + other + "\",\"userId\":\"" + me + "\",\"type\":1}");
        }
        TransactionRecordActivity records = open(TransactionRecordActivity.class, new Intent().putExtra("TYPE", 0));
        RecyclerView list = records.findViewById(R.id.recyclerView);
        // The first page holds 20 records, newest first, so the top row is the 21 yuan transfer
        // shown as -21.0.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        View row = laidOut(list).getLayoutManager().findViewByPosition(0);
        assertEquals("转账", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("-21.0", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());

        // 滚到底：加载第 2 页
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Lets any delayed load posted on the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second page adds the one remaining record, making 21 in all.
        waitFor(() -> list.getAdapter().getItemCount() == 21);

        // 选 2013 年 1 月：没有记录；下拉刷新也仍按这个月
        records.findViewById(R.id.iv_right).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker year = firstPicker(picker.getWindow().getDecorView());
        // The year picker is set to its minimum; the month keeps its default.
        year.setValue(year.getMinValue());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // A down at y=10 and an up at y=800 form the pull-down; the loop then idles the looper and
        // sleeps so any refresh reply can arrive.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 800, 0));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        // The list is still empty, so the refresh kept the chosen month.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void cardAddWithdrawFromItAndDelete() throws Exception {
        setPayPassword(me);
        AddAccountActivity add = open(AddAccountActivity.class, new Intent());
        View form = add.getWindow().getDecorView();
        type(form, R.id.et_zhr, "张三");
        type(form, R.id.et_khh, "工商银行");
        type(form, R.id.et_kh, "6222020200112233");
        ((android.widget.Spinner) form.findViewById(R.id.spinner)).setSelection(1);
        form.findViewById(R.id.bt_ok).performClick();
        // The form finishes once the server accepts the card.
        waitFor(add::isFinishing);

        WithdrawalActivity withdraw = open(WithdrawalActivity.class, new Intent());
        View root = withdraw.getWindow().getDecorView();
        // Waits for both the card's bank and the 500.0 balance before an amount is entered.
        waitFor(() -> "工商银行".equals(text(withdraw, R.id.tv_account)) && "500.0".equals(text(withdraw, R.id.tv_yu_e)));
        type(root, R.id.et_money, "50");
        root.findViewById(R.id.bt_ok).performClick();
        // 50 is under the 100 minimum and is refused before any popup.
        toast("提现金额不能少于100");
        type(root, R.id.et_money, "100");
        root.findViewById(R.id.bt_ok).performClick();
        // 默认选中的是第三种（预约提现），不收手续费
        assertEquals("单笔提现30000以上需提前预约。", ((TextView) popup().findViewById(R.id.tv_explain)).getText().toString());
        pin(popup(), "123456");
        waitFor(withdraw::isFinishing);
        // 500 minus the 100 withdrawn, with no fee on this type.
        assertEquals("400.00", balance(me));

        PayAccountActivity cards = open(PayAccountActivity.class, new Intent());
        ListView list = cards.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View card = list.getAdapter().getView(0, null, list);
        // The card shows only its last four digits, with the rest masked.
        assertEquals("  ****    ****    ****  2233", ((TextView) card.findViewById(R.id.tv_account)).getText().toString());
        card.findViewById(R.id.iv_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // After the delete, the server's card list for this user is empty.
        assertEquals(0, pay("cardMessage/cardMessages?userId=" + me, null).getJSONObject("data").getJSONArray("list").size());
    }
}
