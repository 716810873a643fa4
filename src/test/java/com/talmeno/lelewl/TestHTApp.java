package com.talmeno.lelewl;

import com.facebook.soloader.SoLoader;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.business.HTPathUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

/**
 * Robolectric takes Test + the manifest's application class when it exists: HTApp as is, with
 * Fresco's SoLoader in its own test mode first (a JVM has no native library directory).
 */
public class TestHTApp extends HTApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        // CrashHandler ends the process on a crash, which would end the whole test run as if it had
        // passed: here a crash on a worker thread is printed, and the test sees what did not happen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("crash on " + thread.getName());
            e.printStackTrace();
        });
    }

    /**
     * Ends a test's session as a logout does (the IM session first, so no poll of it outlives the
     * test), drops HTClient with its cookies and database, and stops the stand-in server.
     */
    public static void endSession(StubServer server) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onError(int code, String error) {
                done.countDown();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        done.await(5, TimeUnit.SECONDS);
        // an event taken just before the logout is still being handled: let it finish in this test
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("EMClient-poll".equals(thread.getName())) {
                thread.join(3000);
            }
        }
        EMClient.resetForTest();
        // and a fresh default EventBus, as a new process would have: the subscribers of an earlier
        // test's app would otherwise still take (and hold up) this test's events
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // and no storage folders cached from an earlier test's (deleted) external storage
        for (String name : new String[]{"instance", "appDir", "adDir"}) {
            Field dir = HTPathUtils.class.getDeclaredField(name);
            dir.setAccessible(true);
            dir.set(null, null);
        }
        HTClient.getInstance().reset();
        HTClient.getInstance().close();
        server.stop();
    }
}
