/*
 * Keeps the message preferences (font size plus the notification, sound, speaker and vibrate
 * switches) in the "settings" SharedPreferences file. init must run before getInstance, which
 * otherwise returns null; NotifierManager reads the switches for every incoming message.
 */
package com.talmeno.lelewl.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息设置：字号、通知、声音、扬声器、震动
 */
public class SettingsManager {
    private static final String NAME = "settings";
    private static SettingsManager instance;
    private final SharedPreferences preferences;

    private SettingsManager(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context lets the singleton outlive any Activity that called init;
            // later calls keep the first instance.
            instance = new SettingsManager(context.getApplicationContext());
        }
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    public int getSettingMsgFontSize() {
        // Font size defaults to 15 when unset; every switch in this class defaults to true.
        return preferences.getInt("msg_font_size", 15);
    }

    public void setSettingMsgFontSize(int size) {
        // Each setter opens a fresh editor and applies it, so an immediate read already sees the
        // new value while the disk write completes later.
        preferences.edit().putInt("msg_font_size", size).apply();
    }

    public boolean getSettingMsgNotification() {
        return preferences.getBoolean("msg_notification", true);
    }

    public void setSettingMsgNotification(boolean on) {
        preferences.edit().putBoolean("msg_notification", on).apply();
    }

    public boolean getSettingMsgSound() {
        return preferences.getBoolean("msg_sound", true);
    }

    public void setSettingMsgSound(boolean on) {
        preferences.edit().putBoolean("msg_sound", on).apply();
    }

    public boolean getSettingMsgSpeaker() {
        return preferences.getBoolean("msg_speaker", true);
    }

    public void setSettingMsgSpeaker(boolean on) {
        preferences.edit().putBoolean("msg_speaker", on).apply();
    }

    public boolean getSettingMsgVibrate() {
        return preferences.getBoolean("msg_vibrate", true);
    }

    public void setSettingMsgVibrate(boolean on) {
        preferences.edit().putBoolean("msg_vibrate", on).apply();
    }
}
