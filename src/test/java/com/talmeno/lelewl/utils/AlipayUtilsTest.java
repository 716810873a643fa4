package com.talmeno.lelewl.utils;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.talmeno.api.network.shop.AutenLoginApi;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.sdk.utils.TaskExecuter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * An Alipay top-up through AlipayUtils: the order comes from the pay backend, and the Alipay stand-in
 * leaves it unpaid unless the test itself says it was paid.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayUtilsTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private String pay(Activity activity) throws Exception {
        final String[] got = new String[1];
        new AlipayUtils(activity, new AlipayUtils.PayCallback() {
            @Override
            public void succeed(String msg) {
                got[0] = "succeed " + msg;
            }

            @Override
            public void failed(String msg) {
                got[0] = "failed " + msg;
            }
        }).aliPay("10", "1");
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (got[0] == null) {
            fail("no answer");
        }
        return got[0];
    }

    @Test
    public void rechargeStaysUnpaidUnlessTheTestPays() throws Exception {
        final boolean[] loggedIn = new boolean[1];
        TaskExecuter.execute(new AutenLoginApi("7"), (tag, response) -> loggedIn[0] = true);
        for (int i = 0; i < 200 && !loggedIn[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalUserInfo user = new LocalUserInfo();
        user.setUserId("7");
        HTApp.getInstance().setUserInfo(user);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("failed 未支付成功", pay(activity));
        PayTask.payNextForTest();
        assertEquals("succeed 支付成功", pay(activity));
    }
}
