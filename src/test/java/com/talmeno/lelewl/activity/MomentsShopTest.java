package com.talmeno.lelewl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.auth.GetCodeApi;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.network.auth.RegisterApi;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.network.shop.AutenLoginApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.moments.MomentsFriendActivity;
import com.talmeno.lelewl.activity.moments.details.MomentsDetailActivity;
import com.talmeno.lelewl.activity.shopping.ShopWebViewActivity;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.sensitive.SensitivewordFilter;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.server.NodeApi;
import stub.server.PayApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Moments (a friend's moment: its detail, like, comment, delete a comment) and the shop (an order paid
 * from the balance) from their screens, logged in against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsShopTest {
    private static final String PWD = "E10ADC3949BA59ABBE56E057F20F883E";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        HTClient.getInstance().reset();
        HTClient.getInstance().close();
        server.stop();
        System.clearProperty("stub.balance");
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

    private static <T> T call(HttpAbstractTask<T> task) {
        return task.parseResponse(TaskExecuter.executeNow(task));
    }

    private static LoginResponse.ResponseDataBean account(String phone) {
        TaskExecuter.executeNow(new GetCodeApi(phone, 0));
        call(new RegisterApi(phone, PWD, NodeApi.lastCode(phone)));
        return call(new LoginApi(phone, PWD)).getResponseData();
    }

    /** A node API call of another device: form fields with its userid and tokenid. */
    private static JSONObject node(String path, LoginResponse.ResponseDataBean user, String... pairs) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("userid", "" + user.getUserId()).add("tokenid", user.getTokenId());
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        try (Response r = HTTP.newCall(new Request.Builder().url("https://node.app.example/api/" + path).post(form.build()).build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    /** Logs this app in as user (HTApp's user, HTClient's managers). */
    private static void logIn(LoginResponse.ResponseDataBean user) {
        LocalUserInfo me = new LocalUserInfo("" + user.getUserId());
        me.setTokenid(user.getTokenId());
        me.setPassword(PWD);
        HTApp.getInstance().setUserInfo(me);
        HTClient.getInstance().initManagers();
    }

    /** A pay backend call: GET when json is null, else POST of the JSON object. */
    private static JSONObject pay(String path, String json) throws Exception {
        Request.Builder b = new Request.Builder().url("https://api.chat-backend.example/LLWL/" + path);
        if (json != null) {
            b.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (Response r = HTTP.newCall(b.build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void friendsMomentDetailLikesCommentsMaskedAndDeletesComment() throws Exception {
        LoginResponse.ResponseDataBean a = account("13900000011");
        LoginResponse.ResponseDataBean b = account("13900000012");
        call(new AddOrDeleteFriendApi("" + b.getUserId(), b.getTokenId(), "" + a.getUserId(), "0"));
        String circleId = node("circle/handlemycircle", b, "content", "春游").getJSONObject("ResponseData").getString("CircleId");
        node("circle/disscusscircle", b, "action", "0", "circleid", circleId, "comment", "好看");
        NodeApi.current().sensitiveWords.add("坏人");
        logIn(a);
        BackGroupTasks.getInstance().updateSensitiveWords();
        waitFor(() -> "**".equals(HTClient.getInstance().getHtModel().getSensitiveFilter()
                .replaceSensitiveWord("坏人", SensitivewordFilter.minMatchTYpe, "*")));

        MomentsFriendActivity list = Robolectric.buildActivity(MomentsFriendActivity.class,
                new Intent().putExtra("userId", "" + b.getUserId())).setup().get();
        ListView listView = list.findViewById(R.id.lv_moments);
        waitFor(() -> listView.getAdapter().getCount() == 1);
        shadowOf(listView).performItemClick(0);
        MomentsDetailActivity detail = next(list, MomentsDetailActivity.class);
        assertEquals("春游", text(detail, R.id.tv_content));
        LinearLayout comments = detail.findViewById(R.id.ll_comments);
        assertEquals("13900000012：好看", ((TextView) comments.getChildAt(0)).getText().toString());

        // 点赞：服务端记下，赞的人出现在界面上
        detail.findViewById(R.id.tv_good).performClick();
        waitFor(() -> text(detail, R.id.tv_goods).equals("13900000011"));
        JSONObject moment = node("circle/getfriendcircle", b, "friendid", "" + b.getUserId())
                .getJSONObject("ResponseData").getJSONArray("DataList").getJSONObject(0);
        assertEquals(a.getUserId(), moment.getJSONArray("AgreeData").getJSONObject(0).getIntValue("UserId"));
        assertEquals(detail.getString(R.string.moments_cancel_good), text(detail, R.id.tv_good));

        // 评论：敏感词打码后发出
        ((EditText) detail.findViewById(R.id.et_comment)).setText("他是坏人");
        detail.findViewById(R.id.btn_send).performClick();
        waitFor(() -> comments.getChildCount() == 2);
        assertEquals("13900000011：他是**", ((TextView) comments.getChildAt(1)).getText().toString());
        moment = node("circle/getfriendcircle", b, "friendid", "" + b.getUserId())
                .getJSONObject("ResponseData").getJSONArray("DataList").getJSONObject(0);
        assertEquals("他是**", moment.getJSONArray("CommentData").getJSONObject(1).getString("Comment"));

        // 删除自己的评论
        comments.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments.getChildCount() == 1);
        moment = node("circle/getfriendcircle", b, "friendid", "" + b.getUserId())
                .getJSONObject("ResponseData").getJSONArray("DataList").getJSONObject(0);
        assertEquals(1, moment.getJSONArray("CommentData").size());
    }

    @Test
    public void shopPaysOrderFromBalanceWithPayPasswordOnly() throws Exception {
        System.setProperty("stub.balance", "100");
        LoginResponse.ResponseDataBean a = account("13900000021");
        String uid = "" + a.getUserId();
        logIn(a);
        call(new AutenLoginApi(uid));
        pay("payment/newpassword", "{\"payPassword\":\"" + PWD + "\",\"userId\":\"" + uid + "\"}");
        String order = PayApi.addShopOrder(uid, "30");

        ShopWebViewActivity shop = Robolectric.buildActivity(ShopWebViewActivity.class).setup().get();
        WebView web = shop.findViewById(R.id.my_shop_webview);
        ShadowWebView page = shadowOf(web);
        // 页面载入完成：应用把用户交给页面
        page.performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(page.getLastLoadedUrl());
        page.performNoPageLoadClientCallbacks();
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript:setUserInfo('" + uid + "'"));

        // 页面请求余额支付，密码错误：提示，订单未付，余额不变
        shop.PayInfoUserIdTokenIdPayPatternOrderId(uid, a.getTokenId(), "1", order);
        waitFor(() -> shadowOf(shop.getApplication()).getLatestPopupWindow() != null
                && shadowOf(shop.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(shop.getApplication()).getLatestPopupWindow();
        assertEquals("¥30.00", ((TextView) popup.getContentView().findViewById(R.id.tv_money)).getText().toString());
        ((EditText) popup.getContentView().findViewById(R.id.pswView)).setText("654321");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100.00", pay("payment/myBalance?userId=" + uid, null).getJSONObject("data").getString("totalMoney"));

        // 再付，密码正确：页面得到成功，余额扣去订单金额
        shop.PayInfoUserIdTokenIdPayPatternOrderId(uid, a.getTokenId(), "1", order);
        waitFor(popup::isShowing);
        ((EditText) popup.getContentView().findViewById(R.id.pswView)).setText("123456");
        waitFor(() -> "javascript:common.showResult('0')".equals(page.getLastLoadedUrl()));
        assertEquals("70.00", pay("payment/myBalance?userId=" + uid, null).getJSONObject("data").getString("totalMoney"));
    }
}
