/*
 * Drives the product purchase end to end against a StubServer. A funded user with a pay password
 * is prepared first; a product is then bought through the list, details screen and PIN popup. The
 * result is checked in the list totals, the holdings pager and the balance read from the server.
 * start() must finish before the activity is built, because the purchase needs both the 1500
 * balance and the pay password it sets.
 */
package com.talmeno.lelewl.activity.main.fulebao;

import com.talmeno.lelewl.TestHTApp;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talmeno.api.network.shop.AutenLoginApi;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.fulebao.activity.EarningActivity;
import com.talmeno.lelewl.activity.main.fulebao.activity.FulebaoActivity;
import com.talmeno.lelewl.activity.main.fulebao.activity.FulebaoDetailsActivity;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.sdk.utils.TaskExecuter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import stub.server.StubServer;

import static com.talmeno.lelewl.TestHTApp.account;
import static com.talmeno.lelewl.TestHTApp.balance;
import static com.talmeno.lelewl.TestHTApp.next;
import static com.talmeno.lelewl.TestHTApp.pay;
import static com.talmeno.lelewl.TestHTApp.pin;
import static com.talmeno.lelewl.TestHTApp.text;
import static com.talmeno.lelewl.TestHTApp.type;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 福乐宝：产品列表、购买（1000 元起，余额 + 支付密码）、统计、按状态的持有、取消未开始的持有。
 */
@RunWith(RobolectricTestRunner.class)
public class FulebaoTest {
    private StubServer server;
    private String uid;

    @Before
    public void start() throws Exception {
        // Set before the server is created, so the new account holds 1500; buying 1000 later
        // leaves the 500.00 checked below.
        System.setProperty("stub.balance", "1500");
        server = StubServer.create().start();
        // The account is registered with the uppercase MD5 of its password.
        String md5 = MD5Util.getMD5String("secret").toUpperCase();
        uid = "" + account("13900000011", md5).getUserId();
        HTApp.getInstance().setUserInfo(new LocalUserInfo(uid));
        // The login call runs at once on this thread, so the session exists before the pay
        // password request and before any screen is built.
        TaskExecuter.executeNow(new AutenLoginApi(uid));
        // Sets the pay password to 123456, sent as uppercase MD5; it is the same PIN typed into
        // the popup during the purchase.
        pay("payment/newpassword", "{\"payPassword\":\"" + MD5Util.string2MD5("123456").toUpperCase() + "\",\"userId\":\"" + uid + "\"}");
    }

    @After
    public void stop() throws Exception {
        TestHTApp.endSession(server);
        // Cleared after the session ends, so the 1500 balance does not reach other test classes
        // that start their own server.
        System.clearProperty("stub.balance");
    }

    @Test
    public void buyShowsInHoldingsAndTotalsThenCancelRefunds() throws Exception {
        ActivityController<FulebaoActivity> controller = Robolectric.buildActivity(FulebaoActivity.class).setup();
        FulebaoActivity fulebao = controller.get();
        ListView products = fulebao.findViewById(R.id.list_View);
        // The product list fills asynchronously; three entries must arrive from the server before
        // the first one is clicked.
        waitFor(() -> products.getAdapter().getCount() == 3);
        products.performItemClick(null, 0, 0);
        FulebaoDetailsActivity details = next(fulebao, FulebaoDetailsActivity.class);
        assertEquals("5%", text(details, R.id.tv_butielv));

        // 999 is one below the 1000 minimum: a toast refuses it and no PIN popup is opened.
        type(details, R.id.et_money, "999");
        details.findViewById(R.id.bt_ok).performClick();
        assertEquals("起投金额1000元起", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details.getApplication()).getLatestPopupWindow());

        type(details, R.id.et_money, "1000");
        // The expected subsidy text updates as the amount is typed; 4.11 is what the screen shows
        // for 1000 at this product's 5%.
        assertEquals("预期福利补贴4.11元", text(details, R.id.tv_yuqibutie));
        details.findViewById(R.id.bt_ok).performClick();
        PopupWindow popup = shadowOf(details.getApplication()).getLatestPopupWindow();
        pin(popup.getContentView(), "123456");
        waitFor(details::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // 1500 at the start minus the 1000 bought leaves 500.00 on the server.
        assertEquals("500.00", balance(uid));

        // Pausing and resuming makes the list screen reload its totals, which now include the
        // purchase.
        controller.pause().resume();
        waitFor(() -> text(fulebao, R.id.tv_fulibenjin).equals("1000.0"));
        assertEquals("4.11", text(fulebao, R.id.tv_fulibutie));

        fulebao.findViewById(R.id.bt_butiezhong).performClick();
        EarningActivity earning = next(fulebao, EarningActivity.class);
        ViewPager pager = earning.findViewById(R.id.view_pager);
        // Page 0 holds the running holdings and page 1 the pending ones.
        RecyclerView running = pager.getChildAt(0).findViewById(R.id.recycler_view);
        RecyclerView pending = pager.getChildAt(1).findViewById(R.id.recycler_view);
        // A fresh purchase has not started yet, so it appears only under pending and the running
        // page stays empty.
        waitFor(() -> pending.getAdapter().getItemCount() == 1);
        assertEquals(0, running.getAdapter().getItemCount());
        pending.getChildAt(0).findViewById(R.id.bt_off).performClick();
        waitFor(() -> pending.getAdapter().getItemCount() == 0);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        // Cancelling the holding that has not started refunds the full 1000, back to 1500.00, and
        // the earnings screen stays open.
        assertEquals("1500.00", balance(uid));
        assertFalse(earning.isFinishing());
    }
}
