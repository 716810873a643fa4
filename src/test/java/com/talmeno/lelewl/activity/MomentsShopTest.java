/*
 * Drives two flows through real activities under Robolectric, each against a StubServer that
 * start() creates and stop() hands to TestHTApp.endSession. The first is a friend's moment: open
 * it from the friend's moment list, like it, comment with sensitive-word masking and delete that
 * comment. The second pays a shop order from the balance through the web page's payment popup.
 * Each step acts on account A's screens, then reads the result back from the node API as account B
 * through node(), so the screen and the server are checked together. The balance test sets the
 * stub.balance property, and stop() clears it.
 */
package com.talmeno.lelewl.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.network.shop.AutenLoginApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.activity.moments.MomentsFriendActivity;
import com.talmeno.lelewl.activity.moments.details.MomentsDetailActivity;
import com.talmeno.lelewl.activity.shopping.ShopWebViewActivity;
import com.talmeno.sdk.client.HTClient;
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


import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import stub.server.NodeApi;
import stub.server.PayApi;
import stub.server.StubServer;

import static com.talmeno.lelewl.TestHTApp.HTTP;
import static com.talmeno.lelewl.TestHTApp.account;
import static com.talmeno.lelewl.TestHTApp.balance;
import static com.talmeno.lelewl.TestHTApp.call;
import static com.talmeno.lelewl.TestHTApp.logIn;
import static com.talmeno.lelewl.TestHTApp.next;
import static com.talmeno.lelewl.TestHTApp.setPayPassword;
import static com.talmeno.lelewl.TestHTApp.text;
import static com.talmeno.lelewl.TestHTApp.type;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Moments (a friend's moment: its detail, like, comment, delete a comment) and the shop (an order paid
 * from the balance) from their screens, logged in against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsShopTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() throws Exception {
        TestHTApp.endSession(server);
        // System properties are JVM-wide, so a balance left set here would carry into every later
        // test run in the same JVM.
        System.clearProperty("stub.balance");
    }

    /** A node API call of another device: form fields with its userid and tokenid. */
    private static JSONObject node(String path, LoginResponse.ResponseDataBean user, String... pairs) throws Exception {
        // The call authenticates as the given user rather than as the app's logged-in account,
        // which lets the test act as B while the app is logged in as A.
        FormBody.Builder form = new FormBody.Builder().add("userid", "" + user.getUserId()).add("tokenid", user.getTokenId());
        // pairs is read as name, value, name, value. For example ("action","0","circleid",id) adds
        // two fields. An odd count makes pairs[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        // try-with-resources closes the response. The body is parsed as one JSON object, so a
        // reply that is not JSON throws.
        try (Response r = HTTP.newCall(new Request.Builder().url("https://node.app.example/api/" + path).post(form.build()).build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    @Test
    public void friendsMomentDetailLikesCommentsMaskedAndDeletesComment() throws Exception {
        LoginResponse.ResponseDataBean a = account("13900000011");
        LoginResponse.ResponseDataBean b = account("13900000012");
        // The friendship is registered as B with A as the target before A logs in.
        call(new AddOrDeleteFriendApi("" + b.getUserId(), b.getTokenId(), "" + a.getUserId(), "0"));
        // B posts the moment. Its CircleId, read from ResponseData, is what the comment call
        // needs.
        String circleId = node("circle/handlemycircle", b, "content", "春游").getJSONObject("ResponseData").getString("CircleId");
        node("circle/disscusscircle", b, "action", "0", "circleid", circleId, "comment", "好看");
        // The word is added on the node side before A logs in and before the client's filter is
        // refreshed.
        NodeApi.current().sensitiveWords.add("坏人");
        logIn(a);
        BackGroupTasks.getInstance().updateSensitiveWords();
        // The refresh is not assumed finished when the call returns. The test only types a comment
        // once the client's filter masks "坏人" as two asterisks, one per character, which is what
        // the later comment assertions expect.
        waitFor(() -> "**".equals(HTClient.getInstance().getHtModel().getSensitiveFilter()
                .replaceSensitiveWord("坏人", SensitivewordFilter.minMatchTYpe, "*")));

        MomentsFriendActivity list = Robolectric.buildActivity(MomentsFriendActivity.class,
                new Intent().putExtra("userId", "" + b.getUserId())).setup().get();
        ListView listView = list.findViewById(R.id.lv_moments);
        // The list fills from the network after setup, so the test waits for the one moment B
        // posted before clicking row 0.
        waitFor(() -> listView.getAdapter().getCount() == 1);
        shadowOf(listView).performItemClick(0);
        MomentsDetailActivity detail = next(list, MomentsDetailActivity.class);
        assertEquals("春游", text(detail, R.id.tv_content));
        LinearLayout comments = detail.findViewById(R.id.ll_comments);
        // A comment row renders as the poster's phone number, a full-width colon, then the text.
        // B's comment is child 0.
        assertEquals("13900000012：好看", ((TextView) comments.getChildAt(0)).getText().toString());

        // 点赞：服务端记下，赞的人出现在界面上
        detail.findViewById(R.id.tv_good).performClick();
        // The like is confirmed twice: on screen, by A's phone number appearing in tv_goods, and
        // on the server, by reading B's moment back as B.
        waitFor(() -> text(detail, R.id.tv_goods).equals("13900000011"));
        JSONObject moment = node("circle/getfriendcircle", b, "friendid", "" + b.getUserId())
                .getJSONObject("ResponseData").getJSONArray("DataList").getJSONObject(0);
        assertEquals(a.getUserId(), moment.getJSONArray("AgreeData").getJSONObject(0).getIntValue("UserId"));
        // After the like, the button's label switches to the moments_cancel_good string.
        assertEquals(detail.getString(R.string.moments_cancel_good), text(detail, R.id.tv_good));

        // 评论：敏感词打码后发出
        type(detail, R.id.et_comment, "他是坏人");
        detail.findViewById(R.id.btn_send).performClick();
        waitFor(() -> comments.getChildCount() == 2);
        // The new comment is appended as child 1 and is already masked. The server copy at
        // CommentData index 1 is masked as well, so the masking happens before the comment is
        // sent, not only on display.
        assertEquals("13900000011：他是**", ((TextView) comments.getChildAt(1)).getText().toString());
        moment = node("circle/getfriendcircle", b, "friendid", "" + b.getUserId())
                .getJSONObject("ResponseData").getJSONArray("DataList").getJSONObject(0);
        assertEquals("他是**", moment.getJSONArray("CommentData").getJSONObject(1).getString("Comment"));

        // 删除自己的评论
        comments.getChildAt(1).performClick();
        // Clicking one's own comment opens a confirmation dialog, and its positive button confirms
        // the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments.getChildCount() == 1);
        moment = node("circle/getfriendcircle", b, "friendid", "" + b.getUserId())
                .getJSONObject("ResponseData").getJSONArray("DataList").getJSONObject(0);
        // Only B's original comment is left on the server.
        assertEquals(1, moment.getJSONArray("CommentData").size());
    }

    @Test
    public void shopPaysOrderFromBalanceWithPayPasswordOnly() throws Exception {
        // The test expects this starting value to read back as 100.00 after the failed payment.
        System.setProperty("stub.balance", "100");
        LoginResponse.ResponseDataBean a = account("13900000021");
        String uid = "" + a.getUserId();
        logIn(a);
        // The shop login and the pay password are both set up for uid before the order of 30 is
        // created for it. The popup later shows that order as ¥30.00.
        call(new AutenLoginApi(uid));
        setPayPassword(uid);
        String order = PayApi.addShopOrder(uid, "30");

        ShopWebViewActivity shop = Robolectric.buildActivity(ShopWebViewActivity.class).setup().get();
        WebView web = shop.findViewById(R.id.my_shop_webview);
        ShadowWebView page = shadowOf(web);
        // 页面载入完成：应用把用户交给页面
        page.performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(page.getLastLoadedUrl());
        page.performNoPageLoadClientCallbacks();
        // Once the load callbacks fire, the app answers with a javascript: URL that calls
        // setUserInfo with the uid. The test waits until that is the last loaded URL.
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript:setUserInfo('" + uid + "'"));

        // 页面请求余额支付，密码错误：提示，订单未付，余额不变
        shop.PayInfoUserIdTokenIdPayPatternOrderId(uid, a.getTokenId(), "1", order);
        // The popup is looked up through the application shadow and only after it is showing,
        // because it appears after this call returns.
        waitFor(() -> shadowOf(shop.getApplication()).getLatestPopupWindow() != null
                && shadowOf(shop.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(shop.getApplication()).getLatestPopupWindow();
        assertEquals("¥30.00", ((TextView) popup.getContentView().findViewById(R.id.tv_money)).getText().toString());
        ((EditText) popup.getContentView().findViewById(R.id.pswView)).setText("654321");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The failed attempt leaves the balance untouched.
        assertEquals("100.00", balance(uid));

        // 再付，密码正确：页面得到成功，余额扣去订单金额
        shop.PayInfoUserIdTokenIdPayPatternOrderId(uid, a.getTokenId(), "1", order);
        // The second request shows the same popup object again.
        waitFor(popup::isShowing);
        ((EditText) popup.getContentView().findViewById(R.id.pswView)).setText("123456");
        // Success reaches the page as common.showResult('0'). The order of 30 taken from 100.00
        // leaves 70.00.
        waitFor(() -> "javascript:common.showResult('0')".equals(page.getLastLoadedUrl()));
        assertEquals("70.00", balance(uid));
    }
}
