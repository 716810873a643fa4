/*
 * Exercises the Me tab and the screens it opens while a freshly registered account is logged in
 * through the login screen against a StubServer. start() registers, logs in and waits for
 * MeFragment; the open helper then clicks a view inside that fragment and returns the activity
 * started from MainActivity. Each test follows one user path through the profile or settings
 * screens. Where a change should leave the device, the test checks the server side through an API
 * call or the NodeApi record. Robolectric only records activities started for a result, so such a
 * screen is built by hand and its result is fed back.
 */
package com.talmeno.lelewl.activity.main.profile;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hyphenate.chat.EMClient;
import com.talmeno.api.network.me.MyDetailInfoApi;
import com.talmeno.api.response.me.MyDetailInfoResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.HTConstant;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.activity.keeplive.KeepAliveActivity;
import com.talmeno.lelewl.activity.login.LoginActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.activity.main.feedback.FeedBackActivity;
import com.talmeno.lelewl.activity.main.password.PasswordResetActivity;
import com.talmeno.lelewl.activity.main.profile.info.profile.ProfileActivity;
import com.talmeno.lelewl.activity.main.profile.info.update.UpdateProfileActivity;
import com.talmeno.lelewl.activity.main.qrcode.MyQrActivity;
import com.talmeno.lelewl.activity.main.region.RegionActivity;
import com.talmeno.lelewl.activity.setting.FontSizeActivity;
import com.talmeno.lelewl.activity.setting.SettingContentActivity;
import com.talmeno.lelewl.activity.setting.SettingMainActivity;
import com.talmeno.lelewl.manager.SettingsManager;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.widget.SetTextSizeView;
import com.talmeno.lelewl.widget.SwitchButton;
import com.talmeno.sdk.service.MessageService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stub.server.NodeApi;
import stub.server.StubServer;

import static com.talmeno.lelewl.TestHTApp.call;
import static com.talmeno.lelewl.TestHTApp.next;
import static com.talmeno.lelewl.TestHTApp.register;
import static com.talmeno.lelewl.TestHTApp.shownFragment;
import static com.talmeno.lelewl.TestHTApp.startedIntent;
import static com.talmeno.lelewl.TestHTApp.startedService;
import static com.talmeno.lelewl.TestHTApp.text;
import static com.talmeno.lelewl.TestHTApp.type;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab and what it opens, logged in against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Used both to register and as the login name; a new account also shows it as its display
     * name.
     */
    private static final String PHONE = "13900000021";
    private StubServer server;
    private MainActivity main;
    private Fragment me;

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        register(PHONE, MD5Util.getMD5String("secret1").toUpperCase());
        // Logs in through the login screen itself, so MainActivity starts the way it does for a
        // user.
        main = login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "secret1");
        // The Me fragment is kept in me once it is shown; open() clicks views inside it.
        waitFor(() -> (me = shownFragment(main, MeFragment.class)) != null);
        // the Me tab's pay account check ends by asking a new account to set its pay password
        startedIntent(main, "com.talmeno.lelewl.activity.main.wallet.activitys.PasswordActivity");
    }

    @After
    public void stop() throws Exception {
        TestHTApp.endSession(server);
    }

    /**
     * Types the phone and password into the login form and returns the MainActivity the login
     * starts; it is reused after a password reset.
     */
    private MainActivity login(LoginActivity login, String password) throws Exception {
        type(login, R.id.et_username, PHONE);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login, MainActivity.class);
    }

    /**
     * Clicks a view of the Me fragment and returns the activity of the given type started from
     * main.
     */
    private <T extends Activity> T open(int id, Class<T> type) throws Exception {
        me.getView().findViewById(id).performClick();
        return next(main, type);
    }

    @Test
    public void meTabShowsMyDetailsAndProfileEditsReachServer() throws Exception {
        ImageView grade = me.getView().findViewById(R.id.iv_grade);
        // The grade badge is set only after the details request returns, so the test waits for a
        // drawable before checking it.
        waitFor(() -> grade.getDrawable() != null);
        // A new account is at grade 0.
        assertEquals(R.drawable.lv_0, shadowOf(grade.getDrawable()).getCreatedFromResId());
        // With no nickname set, the Me tab shows the phone number.
        assertEquals(PHONE, ((TextView) me.getView().findViewById(R.id.tv_name)).getText().toString());

        ProfileActivity profile = open(R.id.rl_myinfo, ProfileActivity.class);
        profile.findViewById(R.id.re_name).performClick();
        UpdateProfileActivity update = next(profile, UpdateProfileActivity.class);
        type(update, R.id.et_info, "小明");
        update.findViewById(R.id.tv_right).performClick();
        waitFor(update::isFinishing);
        // The new nickname reaches the Me tab without the tab being reopened.
        assertEquals("小明", ((TextView) me.getView().findViewById(R.id.tv_name)).getText().toString());

        profile.findViewById(R.id.re_region).performClick();
        // The region screen is started for a result, so it is built from the same intent and its
        // result is handed back to profile.
        Intent regionIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        RegionActivity region = Robolectric.buildActivity(RegionActivity.class, regionIntent).setup().get();
        ListView list = region.findViewById(R.id.list);
        // The first click picks a province and the second picks a city from the list shown after
        // it; the screen then holds the result.
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(1);
        shadowOf(profile).receiveResult(regionIntent, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        // The region text shows the province and city separated by a space.
        waitFor(() -> "广东 深圳".equals(text(profile, R.id.tv_region)));

        // Reads the profile back from the server with the stored user id and token, proving the
        // edits were saved and not only displayed.
        LocalUserInfo user = HTApp.getInstance().getUserInfo();
        MyDetailInfoResponse.ResponseDataBean.DataListBean stored =
                call(new MyDetailInfoApi(user.getUserId(), user.getTokenid())).getResponseData().getDataList().get(0);
        assertEquals("小明", stored.getNickName());
        assertEquals("广东", stored.getProvince());
        assertEquals("深圳", stored.getCity());
    }

    @Test
    public void myQrCodeDecodesToMe() throws Exception {
        MyQrActivity qr = open(R.id.iv_qrcode, MyQrActivity.class);
        // The code image is a BitmapDrawable; its pixels are copied out as ARGB ints for decoding.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.code_image)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing reads the pixels through a luminance source and a hybrid binarizer; if no code is
        // found it throws and the test fails.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded code is JSON holding an action of user and the logged-in user id.
        JSONObject payload = JSON.parseObject(content);
        assertEquals("user", payload.getString("action"));
        assertEquals(HTApp.getInstance().getUserInfo().getUserId(), payload.getString("userId"));
    }

    @Test
    public void changePasswordInSettingsThenLogInWithIt() throws Exception {
        SettingMainActivity settings = open(R.id.re_setting, SettingMainActivity.class);
        settings.findViewById(R.id.oivModifyPwd).performClick();
        PasswordResetActivity reset = next(settings, PasswordResetActivity.class);
        type(reset, R.id.et_mobile, PHONE);
        // The code sent at registration is remembered, so the wait below ends only once a new code
        // has been sent for the reset.
        String registerCode = NodeApi.lastCode(PHONE);
        reset.findViewById(R.id.btn_code).performClick();
        waitFor(() -> !registerCode.equals(NodeApi.lastCode(PHONE)));
        // The reset must use the newest code.
        type(reset, R.id.et_code, NodeApi.lastCode(PHONE));
        type(reset, R.id.et_password, "secret2");
        type(reset, R.id.et_password_again, "secret2");
        reset.findViewById(R.id.btn_reset).performClick();
        // A successful reset goes to the login screen; logging in with the new password must then
        // reach MainActivity.
        LoginActivity login = next(reset, LoginActivity.class);
        MainActivity again = login(login, "secret2");
        assertTrue(!again.isFinishing());
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        SettingMainActivity settings = open(R.id.re_setting, SettingMainActivity.class);
        settings.findViewById(R.id.oivExit).performClick();
        // The exit item opens a dialog; its logout choice starts the login screen and finishes
        // settings.
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.tvExitAccount).performClick();
        next(settings, LoginActivity.class);
        waitFor(settings::isFinishing);
    }

    @Test
    public void removedAccountIsToldAndOkReturnsToLogin() throws Exception {
        // The removal notice arrives over the chat connection, so the client must be connected
        // before the relay.
        waitFor(() -> EMClient.getInstance().isConnected());
        // Asks the server to remove this user, which sends the removed-account notice to the
        // client.
        TestHTApp.relay("admin/remove", "user", HTApp.getInstance().getUserInfo().getUserId());
        final Intent[] notice = new Intent[1];
        // Intents started from main are taken one at a time until one carries the ACCOUNT_REMOVED
        // flag; any earlier ones are consumed and ignored.
        waitFor(() -> (notice[0] = shadowOf(main).getNextStartedActivity()) != null
                && notice[0].getBooleanExtra(HTConstant.ACCOUNT_REMOVED, false));
        // MainActivity 是 singleTask：通知交给已打开的主界面
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, notice[0]);
        // The notice shows the account_removed text in an alert dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.account_removed), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK starts the login screen and finishes the main screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingSwitchPersists() throws Exception {
        // The starting value is read first, so the test holds whether sound starts on or off.
        boolean before = SettingsManager.getInstance().getSettingMsgSound();
        SettingMainActivity settings = open(R.id.re_setting, SettingMainActivity.class);
        settings.findViewById(R.id.oivNewMsgNotifySet).performClick();
        SettingContentActivity content = next(settings, SettingContentActivity.class);
        // Tapping the row flips the setting in SettingsManager at once.
        content.findViewById(R.id.rl_switch_sound).performClick();
        assertEquals(!before, SettingsManager.getInstance().getSettingMsgSound());
        // Finishing and reopening checks that the new screen reads the saved value, not state left
        // in the old view.
        content.finish();

        settings.findViewById(R.id.oivNewMsgNotifySet).performClick();
        SettingContentActivity reopened = next(settings, SettingContentActivity.class);
        assertEquals(!before, ((SwitchButton) reopened.findViewById(R.id.switch_sound)).isSwitchOpen());
    }

    @Test
    public void fontSizeStepSetsChatTextSize() throws Exception {
        SettingMainActivity settings = open(R.id.re_setting, SettingMainActivity.class);
        settings.findViewById(R.id.oivCommon).performClick();
        SettingContentActivity common = next(settings, SettingContentActivity.class);
        common.findViewById(R.id.ll_font_size).performClick();
        FontSizeActivity font = next(common, FontSizeActivity.class);
        SetTextSizeView slider = font.findViewById(R.id.set_text_size_view);
        // 6 steps across the width: the right end is the last step, 19sp
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth(), slider.getHeight() / 2f, 0));
        // The chosen step is saved as the chat font size.
        assertEquals(19, SettingsManager.getInstance().getSettingMsgFontSize());
        // The preview size is in pixels; dividing it by scaledDensity gives back 19sp.
        assertEquals(19f, ((TextView) font.findViewById(R.id.tv_chatcontent)).getTextSize()
                / font.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void keepAliveSwitchShowsAndClearsTheServiceNotification() throws Exception {
        SettingMainActivity settings = open(R.id.re_setting, SettingMainActivity.class);
        settings.findViewById(R.id.oivCommon).performClick();
        SettingContentActivity common = next(settings, SettingContentActivity.class);
        common.findViewById(R.id.ll_keep_live).performClick();
        KeepAliveActivity keepAlive = next(common, KeepAliveActivity.class);
        Switch toggle = keepAlive.findViewById(R.id.switch_process_notification);
        // The switch starts off.
        assertFalse(toggle.isChecked());
        // 系统把开关发出的命令交给同一个消息服务（登录时启动的那次已过）
        shadowOf(keepAlive).clearStartedServices();
        // The service is built directly, so each command the switch sends can be delivered to it;
        // start ids 1 and 2 mark the two commands.
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
        NotificationManager notifications = (NotificationManager) keepAlive.getSystemService(Context.NOTIFICATION_SERVICE);
        toggle.performClick();
        // Turning the switch on posts the keep-alive notification, found here by its title.
        service.withIntent(startedService(keepAlive, MessageService.class)).startCommand(0, 1);
        assertEquals("保持消息通知,请勿关闭", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        toggle.performClick();
        service.withIntent(startedService(keepAlive, MessageService.class)).startCommand(0, 2);
        // Turning the switch off removes the notification, leaving none.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyTextIsRefused() throws Exception {
        SettingMainActivity settings = open(R.id.re_setting, SettingMainActivity.class);
        settings.findViewById(R.id.oivHelpFeedback).performClick();
        FeedBackActivity feedback = next(settings, FeedBackActivity.class);
        // Submitting with an empty field only shows the feedback_empty toast.
        feedback.findViewById(R.id.tv_right).performClick();
        waitFor(() -> feedback.getString(R.string.feedback_empty).equals(ShadowToast.getTextOfLatestToast()));

        type(feedback, R.id.et_feedback, "希望加个夜间模式");
        feedback.findViewById(R.id.tv_right).performClick();
        waitFor(feedback::isFinishing);
        // The server records each feedback; exactly one must exist, so the empty attempt sent
        // nothing.
        List<Map<String, Object>> got = NodeApi.current().feedbacks;
        assertEquals(1, got.size());
        assertEquals("希望加个夜间模式", got.get(0).get("Content"));
        // UserId is compared as text because the stored value may not be a String.
        assertEquals(HTApp.getInstance().getUserInfo().getUserId(), "" + got.get(0).get("UserId"));
    }
}
