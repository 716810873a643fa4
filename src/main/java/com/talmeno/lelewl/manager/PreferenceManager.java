/*
 * Wraps the "saveInfo" SharedPreferences file with a typed getter and setter for each app option,
 * each bound to a fixed key and a default. init opens the file and one shared Editor, and
 * getInstance throws until init has run. Setters write through that shared editor and call apply,
 * so changes reach disk asynchronously while later reads already see them. The call-parameter
 * getters have no setters in this class.
 */
package com.talmeno.lelewl.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（SharedPreferences "saveInfo"）：开关项、通话参数、表情版本和开屏广告。
 */
public class PreferenceManager {

    public static final String PREFERENCE_NAME = "saveInfo";
    /**
     * Singleton; the preferences and editor are static too and are assigned by the single
     * constructor call.
     */
    private static PreferenceManager mPreferencemManager;
    private static SharedPreferences mSharedPreferences;
    /**
     * One Editor reused by every setter: each puts its value and applies right away, so no change
     * is left pending.
     */
    private static SharedPreferences.Editor editor;

    private PreferenceManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /** 只有第一次调用生效，之后再调用（如 MessageService）忽略 */
    public static synchronized void init(Context context) {
        // Only the first context counts, so the file is opened once per process.
        if (mPreferencemManager == null) {
            mPreferencemManager = new PreferenceManager(context);
        }
    }

    public synchronized static PreferenceManager getInstance() {
        // Calling before init fails here with a clear message instead of a null pointer inside a
        // getter.
        if (mPreferencemManager == null) {
            throw new RuntimeException("please init first!");
        }
        return mPreferencemManager;
    }

    /**
     * Chat-room and group switches default to true when never written.
     */
    public boolean getSettingAllowChatroomOwnerLeave() {
        return mSharedPreferences.getBoolean("shared_key_setting_chatroom_owner_leave", true);
    }

    public void setSettingAllowChatroomOwnerLeave(boolean value) {
        editor.putBoolean("shared_key_setting_chatroom_owner_leave", value).apply();
    }

    public boolean isAutoAcceptGroupInvitation() {
        return mSharedPreferences.getBoolean("shared_key_setting_auto_accept_group_invitation", true);
    }

    public void setAutoAcceptGroupInvitation(boolean value) {
        editor.putBoolean("shared_key_setting_auto_accept_group_invitation", value).apply();
    }

    /**
     * Defaults to false, unlike most switches in this class.
     */
    public boolean isAdaptiveVideoEncode() {
        return mSharedPreferences.getBoolean("shared_key_setting_adaptive_video_encode", false);
    }

    public void setAdaptiveVideoEncode(boolean value) {
        editor.putBoolean("shared_key_setting_adaptive_video_encode", value).apply();
    }

    public boolean isDeleteMessagesAsExitGroup() {
        return mSharedPreferences.getBoolean("shared_key_setting_delete_messages_when_exit_group", true);
    }

    public void setDeleteMessagesAsExitGroup(boolean value) {
        editor.putBoolean("shared_key_setting_delete_messages_when_exit_group", value).apply();
    }

    /**
     * Friend-request and moments switches, down to show-nick, all read true until set.
     */
    public boolean getAddMeNeedConfirm() {
        return mSharedPreferences.getBoolean("shared_key_add_me_need_confirm", true);
    }

    public void setAddMeNeedConfirm(boolean value) {
        editor.putBoolean("shared_key_add_me_need_confirm", value).apply();
    }

    public boolean getOfferFirendToMe() {
        return mSharedPreferences.getBoolean("shared_key_offer_firend_to_me", true);
    }

    public void setOfferFirendToMe(boolean value) {
        editor.putBoolean("shared_key_offer_firend_to_me", value).apply();
    }

    public boolean getMomentDoor() {
        return mSharedPreferences.getBoolean("shared_key_moment_door", true);
    }

    public void setMomentDoor(boolean value) {
        editor.putBoolean("shared_key_moment_door", value).apply();
    }

    public boolean getMomentUpdateNotify() {
        return mSharedPreferences.getBoolean("shared_key_moment_update_notify", true);
    }

    public void setMomentUpdateNotify(boolean value) {
        editor.putBoolean("shared_key_moment_update_notify", value).apply();
    }

    public boolean getSettingShowNick() {
        return mSharedPreferences.getBoolean("shared_key_setting_show_nick", true);
    }

    public void setSettingShowNick(boolean value) {
        editor.putBoolean("shared_key_setting_show_nick", value).apply();
    }

    /**
     * These three flags start false, so a fresh install reads all of them as off.
     */
    public boolean isGroupsSynced() {
        return mSharedPreferences.getBoolean("shared_key_groups_synced", false);
    }

    public void setGroupsSynced(boolean value) {
        editor.putBoolean("shared_key_groups_synced", value).apply();
    }

    public boolean isDualProcess() {
        return mSharedPreferences.getBoolean("shared_key_dual_process", false);
    }

    public void setDualProcess(boolean value) {
        editor.putBoolean("shared_key_dual_process", value).apply();
    }

    public boolean getProcessNotificationShow() {
        return mSharedPreferences.getBoolean("shared_key_process_notification_show", false);
    }

    public void setProcessNotificationShow(boolean value) {
        editor.putBoolean("shared_key_process_notification_show", value).apply();
    }

    /** 通话参数：-1 表示未设置，沿用 SDK 默认值 */
    public int getCallMinVideoKbps() {
        return mSharedPreferences.getInt("shared_key_call_min_video_kbps", -1);
    }

    public int getCallMaxVideoKbps() {
        return mSharedPreferences.getInt("shared_key_call_max_video_kbps", -1);
    }

    public int getCallMaxFrameRate() {
        return mSharedPreferences.getInt("shared_key_call_max_frame_rate", -1);
    }

    public int getCallAudioSampleRate() {
        return mSharedPreferences.getInt("shared_key_call_audio_sample_rate", -1);
    }

    /** "宽x高"，未设置时为 "" */
    public String getCallBackCameraResolution() {
        return mSharedPreferences.getString("shared_key_call_back_camera_resolution", "");
    }

    public String getCallFrontCameraResolution() {
        return mSharedPreferences.getString("shared_key_call_front_camera_resolution", "");
    }

    public boolean isCallFixedVideoResolution() {
        // Backed by the key "shared_key_call_fix_sample_rate"; changing that key would make values
        // already stored read as false.
        return mSharedPreferences.getBoolean("shared_key_call_fix_sample_rate", false);
    }

    /** 每个用户各自的收藏表情版本，未同步过为 0 */
    public int getEmotionVersion(String userId) {
        // The key embeds userId, e.g. user "42" uses "shared_key_emotion_version_42", so each
        // account on the device keeps its own version.
        return mSharedPreferences.getInt("shared_key_emotion_version_" + userId, 0);
    }

    public void setEmotionVersion(String userId, int version) {
        editor.putInt("shared_key_emotion_version_" + userId, version).apply();
    }

    /** 开屏广告（JSON），没有时为 "" */
    public String getAdInfo() {
        return mSharedPreferences.getString("shared_key_ad_info", "");
    }

    public void setAdInfo(String adInfo) {
        // SharedPreferences treats a null value as removal, after which getAdInfo returns "".
        editor.putString("shared_key_ad_info", adInfo).apply();
    }
}
