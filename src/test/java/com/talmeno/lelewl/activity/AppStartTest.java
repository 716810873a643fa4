/*
 * Drives the app from its launcher through login, registration with an album avatar, a failed
 * login and login with a stored account, all against a StubServer started before each test.
 * Screens are followed with next, which waits until the previous screen starts the wanted activity
 * and then builds it; waitFor pumps the main looper so replies from worker threads land. After
 * each test, endSession logs the IM session out, clears cached singletons and stops the server, so
 * no state leaks into the next test.
 */
package com.talmeno.lelewl.activity;

import com.talmeno.lelewl.TestHTApp;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.hyphenate.chat.EMClient;
import com.soundcloud.android.crop.CropImageActivity;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.LoginActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.activity.register.RegisterActivity;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.Request;
import okhttp3.Response;
import stub.server.NodeApi;
import stub.server.StubServer;

import static com.talmeno.lelewl.TestHTApp.account;
import static com.talmeno.lelewl.TestHTApp.call;
import static com.talmeno.lelewl.TestHTApp.choose;
import static com.talmeno.lelewl.TestHTApp.next;
import static com.talmeno.lelewl.TestHTApp.type;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its launcher: splash, login, register and the main screen against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Created anew in start for each test and handed to endSession in stop.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        // External storage is marked mounted so any app code that checks the storage state sees it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() throws Exception {
        TestHTApp.endSession(server);
    }

    private LoginActivity openLogin() throws Exception {
        // The login screen is reached the way a user reaches it: it is whatever activity the
        // splash screen starts.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, LoginActivity.class);
    }

    @Test
    public void registerThenLoginOpensMainScreenAndIm() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_nick, "小明");
        type(register, R.id.et_phone, "13900000001");
        type(register, R.id.et_password, "secret1");
        // The code request goes to the server; waitFor then polls NodeApi until it has recorded a
        // code for this number, and that code is typed in.
        register.findViewById(R.id.btn_code).performClick();
        waitFor(() -> NodeApi.lastCode("13900000001") != null);
        type(register, R.id.et_code, NodeApi.lastCode("13900000001"));
        register.findViewById(R.id.btn_register).performClick();
        // On success, registration finishes RegisterActivity; the login screen below it stays
        // alive and is reused.
        waitFor(register::isFinishing);

        type(login, R.id.et_username, "13900000001");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("13900000001", HTApp.getInstance().getUserInfo().getPhone());
        waitFor(() -> EMClient.getInstance().isConnected());
        assertFalse(main.isFinishing());

        // 主界面重建（如转屏）后仍是三个页签各一个页面
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        int pages = 0;
        for (android.support.v4.app.Fragment f : again.getSupportFragmentManager().getFragments()) {
            pages += f.getId() == R.id.contentFrame ? 1 : 0;
        }
        assertEquals(3, pages);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumAvatarShowsAndIsUploadedOnRegister() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        File picture = new File(register.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        register.findViewById(R.id.iv_avatar).performClick();
        // choose picks the dialog entry by its exact text and fails if that entry is not offered.
        choose("从相册选择");
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        // The pick result is the file Uri of the 60×40 PNG written above.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // 裁剪：android-crop 的界面，选框出现后按完成才有效
        Intent cropIntent = shadowOf(register).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The done click is retried on every looper round until the crop activity finishes.
        waitFor(() -> {
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return crop.isFinishing();
        });
        // The crop result is handed back to the register screen by hand, with the result code and
        // intent the crop activity set.
        shadowOf(register).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // 60×40 的相册图裁成方形后显示
        Bitmap shown = ((BitmapDrawable) ((ImageView) register.findViewById(R.id.iv_avatar)).getDrawable()).getBitmap();
        assertEquals(shown.getHeight(), shown.getWidth());

        type(register, R.id.et_nick, "小红");
        type(register, R.id.et_phone, "13900000004");
        type(register, R.id.et_password, "secret4");
        register.findViewById(R.id.btn_code).performClick();
        waitFor(() -> NodeApi.lastCode("13900000004") != null);
        type(register, R.id.et_code, NodeApi.lastCode("13900000004"));
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        // The crop output path is read from the EXTRA_OUTPUT extra of the crop intent; the media
        // host must then serve a file of that name with identical bytes.
        File cropped = new File(((Uri) cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (Response r = TestHTApp.HTTP.newCall(new Request.Builder().url("http://media.chatapp.example/" + cropped.getName()).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), r.body().bytes());
        }
        // 昵称和头像随注册一起记下
        LoginResponse.ResponseDataBean user = call(new LoginApi("13900000004", MD5Util.getMD5String("secret4").toUpperCase())).getResponseData();
        assertEquals("小红", user.getNickName());
        assertEquals(cropped.getName(), user.getFaceName());
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() throws Exception {
        LoginActivity login = openLogin();
        // This number is never registered in this test, yet the expected toast is the
        // incorrect-password text, and no activity may start.
        type(login, R.id.et_username, "13900000002");
        type(login, R.id.et_password, "nope");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.Incorrect_password), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void splashLogsInWithStoredAccount() throws Exception {
        LoginActivity login = openLogin();
        String md5 = MD5Util.getMD5String("secret3").toUpperCase();
        // account registers the number and logs it in through the API. The stored user keeps only
        // the id and the hashed password, so the token checked at the end can come only from the
        // splash screen's own login.
        LocalUserInfo stored = new LocalUserInfo("" + account("13900000003", md5).getUserId());
        stored.setPassword(md5);
        HTApp.getInstance().setUserInfo(stored);
        // The login screen is finished so that the only screen left to start MainActivity is the
        // new splash screen.
        login.finish();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper clock by 6 s so that delayed work posted by the splash screen
        // runs before the started activity is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        next(splash, MainActivity.class);
        assertTrue(HTApp.getInstance().getUserInfo().getTokenid() != null);
    }
}
