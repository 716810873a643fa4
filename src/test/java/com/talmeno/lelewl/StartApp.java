package com.talmeno.lelewl;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeno.lelewl.activity.SplashActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test: starts the stand-in backend, boots the app from its manifest
 * (HTApp, then the launcher SplashActivity), follows the screens it opens, and prints the last one's
 * activity and visible texts, with a screenshot in target/start.png. Given -Dstart.account and
 * -Dstart.password, it registers that account on the stand-in and logs in through the login screen;
 * the services the screens start (the TCP message service) run as the system would run them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity screen = settle(Robolectric.buildActivity(SplashActivity.class).setup().get());
        String account = System.getProperty("start.account");
        String password = System.getProperty("start.password");
        if (account != null && password != null) {
            TestHTApp.register(account, MD5Util.getMD5String(password).toUpperCase());
            ((EditText) screen.findViewById(R.id.et_username)).setText(account);
            ((EditText) screen.findViewById(R.id.et_password)).setText(password);
            screen.findViewById(R.id.btn_login).performClick();
            screen = settle(screen);
        }
        System.out.println("screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        shot(screen.getWindow().getDecorView());
        server.stop();
    }

    /**
     * The services the screens started, run as the system runs them: one of each, each distinct start
     * handed to it once (Robolectric lists a bound service as started too, and the message service and
     * its guard service would otherwise start each other without end).
     */
    private static final Map<String, Service> services = new HashMap<>();
    private static final Set<String> starts = new HashSet<>();

    /**
     * Runs the looper for a while and follows every screen started, until none is; the main screen is
     * the last one followed (what it opens over itself, such as the pay password prompt, is not).
     */
    private static Activity settle(Activity screen) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            Intent service;
            while ((service = shadowOf(screen).getNextStartedService()) != null) {
                Intent start = service;
                if (starts.add(start.toUri(0))) {
                    services.computeIfAbsent(start.getComponent().getClassName(), name ->
                            Robolectric.buildService(StartApp.<Service>classOf(start), start).create().get())
                            .onStartCommand(start, 0, starts.size());
                }
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && !(screen instanceof MainActivity)) {
                screen = Robolectric.buildActivity(StartApp.<Activity>classOf(next), next).setup().get();
                i = 0;
            }
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> classOf(Intent intent) {
        try {
            return (Class<? extends T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || hint != null) {
                System.out.println("  " + (text.length() > 0 ? text : "[" + hint + "]"));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void shot(View view) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
