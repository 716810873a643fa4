package com.talmeno.lelewl.activity.main.fulebao;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jungly.gridpasswordview.GridPasswordView;
import com.talmeno.api.network.auth.GetCodeApi;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.network.auth.RegisterApi;
import com.talmeno.api.network.shop.AutenLoginApi;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.fulebao.activity.EarningActivity;
import com.talmeno.lelewl.activity.main.fulebao.activity.FulebaoActivity;
import com.talmeno.lelewl.activity.main.fulebao.activity.FulebaoDetailsActivity;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.TaskExecuter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.server.NodeApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 福乐宝：产品列表、购买（1000 元起，余额 + 支付密码）、统计、按状态的持有、取消未开始的持有。
 */
@RunWith(RobolectricTestRunner.class)
public class FulebaoTest {
    private static final String PAY = "https://api.wallet.example/app/";
    private StubServer server;
    private String uid;

    @Before
    public void start() throws Exception {
        System.setProperty("stub.balance", "1500");
        server = StubServer.create().start();
        String md5 = MD5Util.getMD5String("secret").toUpperCase();
        TaskExecuter.executeNow(new GetCodeApi("13900000011", 0));
        TaskExecuter.executeNow(new RegisterApi("13900000011", md5, NodeApi.lastCode("13900000011")));
        LoginApi loginApi = new LoginApi("13900000011", md5);
        uid = "" + loginApi.parseResponse(TaskExecuter.executeNow(loginApi)).getResponseData().getUserId();
        HTApp.getInstance().setUserInfo(new LocalUserInfo(uid));
        TaskExecuter.executeNow(new AutenLoginApi(uid));
        call("payment/newpassword", "{\"payPassword\":\"" + MD5Util.string2MD5("123456").toUpperCase() + "\",\"userId\":\"" + uid + "\"}");
    }

    @After
    public void stop() {
        HTClient.getInstance().reset();
        HTClient.getInstance().close();
        server.stop();
        System.clearProperty("stub.balance");
    }

    private String call(String path, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(PAY + path);
        if (json != null) {
            b.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        }
    }

    private String balance() throws Exception {
        return JSON.parseObject(call("payment/myBalance?userId=" + uid, null)).getJSONObject("data").getBigDecimal("totalMoney").toPlainString();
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

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void buyShowsInHoldingsAndTotalsThenCancelRefunds() throws Exception {
        ActivityController<FulebaoActivity> controller = Robolectric.buildActivity(FulebaoActivity.class).setup();
        FulebaoActivity fulebao = controller.get();
        ListView products = fulebao.findViewById(R.id.list_View);
        waitFor(() -> products.getAdapter().getCount() == 3);
        products.performItemClick(null, 0, 0);
        FulebaoDetailsActivity details = next(fulebao, FulebaoDetailsActivity.class);
        assertEquals("5%", text(details, R.id.tv_butielv));

        ((EditText) details.findViewById(R.id.et_money)).setText("999");
        details.findViewById(R.id.bt_ok).performClick();
        assertEquals("起投金额1000元起", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details.getApplication()).getLatestPopupWindow());

        ((EditText) details.findViewById(R.id.et_money)).setText("1000");
        assertEquals("预期福利补贴4.11元", text(details, R.id.tv_yuqibutie));
        details.findViewById(R.id.bt_ok).performClick();
        PopupWindow popup = shadowOf(details.getApplication()).getLatestPopupWindow();
        ((GridPasswordView) popup.getContentView().findViewById(R.id.pswView)).setText("123456");
        waitFor(details::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals("500.00", balance());

        controller.pause().resume();
        waitFor(() -> text(fulebao, R.id.tv_fulibenjin).equals("1000.0"));
        assertEquals("4.11", text(fulebao, R.id.tv_fulibutie));

        fulebao.findViewById(R.id.bt_butiezhong).performClick();
        EarningActivity earning = next(fulebao, EarningActivity.class);
        ViewPager pager = earning.findViewById(R.id.view_pager);
        RecyclerView running = pager.getChildAt(0).findViewById(R.id.recycler_view);
        RecyclerView pending = pager.getChildAt(1).findViewById(R.id.recycler_view);
        waitFor(() -> pending.getAdapter().getItemCount() == 1);
        assertEquals(0, running.getAdapter().getItemCount());
        pending.getChildAt(0).findViewById(R.id.bt_off).performClick();
        waitFor(() -> pending.getAdapter().getItemCount() == 0);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("1500.00", balance());
        assertFalse(earning.isFinishing());
    }
}
