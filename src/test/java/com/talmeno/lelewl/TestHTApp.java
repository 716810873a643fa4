package com.talmeno.lelewl;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric takes Test + the manifest's application class when it exists: HTApp as is, with
 * Fresco's SoLoader in its own test mode first (a JVM has no native library directory).
 */
public class TestHTApp extends HTApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
