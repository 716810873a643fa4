/*
 * Shows one section of an Android settings screen, picked by the "type" string extra, and lets the
 * user flip stored boolean options, open sub-screens, clear chat history and check for app
 * updates. onCreate runs the setup in a fixed order: views are found, switches are set from the
 * PreferenceManager and SettingsManager singletons, click listeners are attached, and finally
 * every section is hidden except the one asked for. A single onClick dispatches on view id. For a
 * switch row it flips the switch and writes the new value back to the same store it was read from.
 * The update path goes from checkUpdate's callback to showUpdateDialog, then to a Wi-Fi check, and
 * on mobile data to a second confirmation before the download starts.
 */
package com.talmeno.lelewl.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hyphenate.util.NetUtils;
import com.talmeno.api.response.UpdateInfoResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.keeplive.KeepAliveActivity;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.about.AboutUsActivity;
import com.talmeno.lelewl.activity.redpackage.Dialog.DialogDisplay;
import com.talmeno.lelewl.activity.redpackage.Dialog.LoadingDialogFragment;
import com.talmeno.lelewl.manager.PreferenceManager;
import com.talmeno.lelewl.manager.SettingsManager;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.widget.CustomDialog2;
import com.talmeno.lelewl.widget.SwitchButton;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

/**
 * Implements View.OnClickListener so that every registered row shares one onClick, which tells
 * them apart by view id.
 */
public class SettingContentActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set to this activity in initVar; onClick uses it as the Intent context for the about screen.
     */
    private Context context;
    private final String TAG = SettingContentActivity.class.getSimpleName();

    // 容器
    private LinearLayout ll_eui_container;
    /**
     * The seven section roots, one per TYPE_ constant; loadContainer hides all of them and then
     * shows at most one.
     */
    private LinearLayout ll_new_msg_container;
    private LinearLayout ll_not_disturb_container;
    private LinearLayout ll_chat_container;
    private LinearLayout ll_private_container;
    private LinearLayout ll_common_container;
    private LinearLayout ll_about_container;

    // eui set
    private RelativeLayout rl_switch_chatroom_leave;
    /**
     * Row that opens KeepAliveActivity; it has no switch of its own.
     */
    private LinearLayout ll_keep_live;
    /**
     * Each SwitchButton is paired with a RelativeLayout row. Clicks are registered on the row, and
     * onClick reads the switch's current state to decide which way to flip it.
     */
    private SwitchButton switch_owner_leave;
    private RelativeLayout rl_switch_auto_accept_group_invitation;
    private SwitchButton switch_auto_accept_group_invitation;
    private RelativeLayout rl_switch_adaptive_video_encode;
    private SwitchButton switch_adaptive_video_encode;

    // 新消息
    private RelativeLayout rl_switch_notification;
    /**
     * The sound and vibrate rows are shown only while the notification switch is open, both in
     * initData and in onClick.
     */
    private RelativeLayout rl_switch_sound;
    private RelativeLayout rl_switch_vibrate;
    private SwitchButton notifiSwitch;
    private SwitchButton soundSwitch;
    private SwitchButton vibrateSwitch;

    // 聊天
    private RelativeLayout rl_switch_delete_msg_when_exit_group;
    private SwitchButton switch_delete_msg_when_exit_group;

    // 私密
    private RelativeLayout rl_switch_add_me_need_confirm;
    private RelativeLayout rl_switch_offer_firend_to_me;
    private LinearLayout ll_blacklist;
    private LinearLayout ll_moment_black_persons;
    private LinearLayout ll_moment_ignore_persons;
    private RelativeLayout rl_switch_moment_door;
    private RelativeLayout rl_switch_moment_update_notify;
    private SwitchButton switch_add_me_need_confirm;
    private SwitchButton switch_offer_firend_to_me;
    private SwitchButton switch_moment_door;
    private SwitchButton switch_moment_update_notify;

    // 通用
    private LinearLayout ll_font_size;
    private RelativeLayout rl_switch_speaker;
    /**
     * Speaker switch; its value is kept in SettingsManager, not PreferenceManager.
     */
    private SwitchButton swicht_speaker;
    private LinearLayout ll_clear_cache;
    private RelativeLayout rl_clear_history_chat;

    // 关于
    private LinearLayout llDiagnose;
    /**
     * Row that starts the update check handled in onClick and showUpdateDialog.
     */
    private LinearLayout ll_update;
    private LinearLayout ll_about_us;

    /**
     * Two separate stores back the switches. Notification, sound, vibrate and speaker go through
     * settingsModel, and the rest go through preferenceManager, so a new switch must read and
     * write the same one. preferenceManager is assigned in initVar and settingsModel in initData,
     * both before any listener is attached.
     */
    private PreferenceManager preferenceManager;
    private SettingsManager settingsModel;

    /**
     * 设置内容栏目标识
     */
    public static final String TYPE_EUI_SET = "eui_set";        // EUI 设置
    /**
     * loadContainer compares these values with the "type" extra using case-sensitive equals, so
     * callers must pass one of them exactly or no section is shown.
     */
    public static final String TYPE_NEW_MSG = "new_msg";        // 新信息
    public static final String TYPE_DISTURB = "disturb";        // 免打扰模式
    public static final String TYPE_CHAT = "chat";              // 聊天
    public static final String TYPE_PRIVATE = "private";        // 私密
    public static final String TYPE_COMMON = "common";          // 通用
    public static final String TYPE_ABOUT = "about";            // 关于

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below depend on their order. initView must come before initData and
        // setListener, because those call methods on the found views, and settingsModel is only
        // set inside initData. loadContainer runs last, once every container field is assigned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_content);
        initVar();
        initView();
        initData();
        setListener();
        loadContainer();
    }

    private void initVar(){
        // Holds the activity itself; it is used later as the Intent context in onClick.
        context = this;

        preferenceManager = PreferenceManager.getInstance();
    }

    private void initView(){
        // findViewById returns null for an id that is not in setting_content, and that null would
        // fail in the first method call made on it in initData or setListener.
        ll_eui_container = (LinearLayout) findViewById(R.id.ll_eui_container);
        rl_switch_chatroom_leave = (RelativeLayout) findViewById(R.id.rl_switch_chatroom_owner_leave);
        ll_keep_live = (LinearLayout) findViewById(R.id.ll_keep_live);
        rl_switch_auto_accept_group_invitation = (RelativeLayout) findViewById(R.id.rl_switch_auto_accept_group_invitation);
        rl_switch_adaptive_video_encode = (RelativeLayout) findViewById(R.id.rl_switch_adaptive_video_encode);
        switch_owner_leave = (SwitchButton) findViewById(R.id.switch_owner_leave);
        switch_auto_accept_group_invitation = (SwitchButton) findViewById(R.id.switch_auto_accept_group_invitation);
        switch_adaptive_video_encode = (SwitchButton) findViewById(R.id.switch_adaptive_video_encode);
        ll_new_msg_container = (LinearLayout) findViewById(R.id.ll_new_msg_container);
        rl_switch_notification = (RelativeLayout) findViewById(R.id.rl_switch_notification);
        rl_switch_sound = (RelativeLayout) findViewById(R.id.rl_switch_sound);
        rl_switch_vibrate = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);
        notifiSwitch = (SwitchButton) findViewById(R.id.switch_notification);
        soundSwitch = (SwitchButton) findViewById(R.id.switch_sound);
        vibrateSwitch = (SwitchButton) findViewById(R.id.switch_vibrate);
        ll_not_disturb_container = (LinearLayout) findViewById(R.id.ll_disturb_container);
        ll_chat_container = (LinearLayout) findViewById(R.id.ll_chat_container);
        rl_switch_delete_msg_when_exit_group = (RelativeLayout) findViewById(R.id.rl_switch_delete_msg_when_exit_group);
        switch_delete_msg_when_exit_group = (SwitchButton) findViewById(R.id.switch_delete_msg_when_exit_group);
        // Looked up by the id spelled ll_privite_container, which must match the layout.
        ll_private_container = (LinearLayout) findViewById(R.id.ll_privite_container);
        rl_switch_add_me_need_confirm = (RelativeLayout) findViewById(R.id.rl_switch_add_me_need_confirm);
        rl_switch_offer_firend_to_me = (RelativeLayout) findViewById(R.id.rl_switch_offer_firend_to_me);
        ll_blacklist = (LinearLayout) findViewById(R.id.ll_black_list);
        ll_moment_black_persons = (LinearLayout) findViewById(R.id.ll_moment_black_persons);
        ll_moment_ignore_persons = (LinearLayout) findViewById(R.id.ll_moment_ignore_persons);
        rl_switch_moment_door = (RelativeLayout) findViewById(R.id.rl_switch_moment_door);
        rl_switch_moment_update_notify = (RelativeLayout) findViewById(R.id.rl_switch_moment_update_notify);
        switch_add_me_need_confirm = (SwitchButton) findViewById(R.id.switch_add_me_need_confirm);
        switch_offer_firend_to_me = (SwitchButton) findViewById(R.id.switch_offer_firend_to_me);
        switch_moment_door = (SwitchButton) findViewById(R.id.switch_moment_door);
        switch_moment_update_notify = (SwitchButton) findViewById(R.id.switch_moment_update_notify);
        ll_common_container = (LinearLayout) findViewById(R.id.ll_common_container);
        ll_font_size = (LinearLayout) findViewById(R.id.ll_font_size);
        rl_switch_speaker = (RelativeLayout) findViewById(R.id.rl_switch_speaker);
        swicht_speaker = (SwitchButton) findViewById(R.id.switch_speaker);
        ll_clear_cache = (LinearLayout) findViewById(R.id.ll_clear_cache);
        rl_clear_history_chat = (RelativeLayout) findViewById(R.id.rl_clear_history_chat);
        ll_about_container = (LinearLayout) findViewById(R.id.ll_about_container);
        llDiagnose = (LinearLayout) findViewById(R.id.ll_diagnose);
        ll_update = (LinearLayout) findViewById(R.id.ll_update);
        ll_about_us = (LinearLayout) findViewById(R.id.ll_about_us);
    }

    private void initData(){
        // Mirrors the stored values onto the switches only; nothing in this method writes a
        // setting back.
        settingsModel = SettingsManager.getInstance();

        // 群聊：退群时（是群主），允许离开群
        if (preferenceManager.getSettingAllowChatroomOwnerLeave()) {
            switch_owner_leave.openSwitch();
        } else {
            switch_owner_leave.closeSwitch();
        }
        // EUI：自动接收群邀请
        if (preferenceManager.isAutoAcceptGroupInvitation()) {
            switch_auto_accept_group_invitation.openSwitch();
        } else {
            switch_auto_accept_group_invitation.closeSwitch();
        }
        // EUI：自适应视频分辨率
        if (preferenceManager.isAdaptiveVideoEncode()) {
            switch_adaptive_video_encode.openSwitch();
        } else {
            switch_adaptive_video_encode.closeSwitch();
        }
        // 接收新消息通知
        if (settingsModel.getSettingMsgNotification()) {
            // When notifications are on, the sound and vibrate rows appear. Their own switches are
            // still loaded below even when hidden, so turning notifications back on shows their
            // saved state.
            notifiSwitch.openSwitch();
            rl_switch_sound.setVisibility(View.VISIBLE);
            rl_switch_vibrate.setVisibility(View.VISIBLE);
        } else {
            notifiSwitch.closeSwitch();
            rl_switch_sound.setVisibility(View.GONE);
            rl_switch_vibrate.setVisibility(View.GONE);
        }
        // 接收新讯息声音提醒
        if (settingsModel.getSettingMsgSound()) {
            soundSwitch.openSwitch();
        } else {
            soundSwitch.closeSwitch();
        }
        // 接收新讯息振动提醒
        if (settingsModel.getSettingMsgVibrate()) {
            vibrateSwitch.openSwitch();
        } else {
            vibrateSwitch.closeSwitch();
        }

        // Option to delete a group's messages when leaving it, read from preferenceManager.
        if (preferenceManager.isDeleteMessagesAsExitGroup()) {
            switch_delete_msg_when_exit_group.openSwitch();
        } else {
            switch_delete_msg_when_exit_group.closeSwitch();
        }

        // 添加我时需要验证
        if (preferenceManager.getAddMeNeedConfirm()) {
            switch_add_me_need_confirm.openSwitch();
        } else {
            switch_add_me_need_confirm.closeSwitch();
        }

        // 主动加朋友
        if (preferenceManager.getOfferFirendToMe()) {
            switch_offer_firend_to_me.openSwitch();
        } else {
            switch_offer_firend_to_me.closeSwitch();
        }

        // 朋友圈 – 进加让它看我的朋友圈
        if (preferenceManager.getMomentDoor()) {
            switch_moment_door.openSwitch();
        } else {
            switch_moment_door.closeSwitch();
        }

        // 朋友圈 – 更新通知
        if (preferenceManager.getMomentUpdateNotify()){
            switch_moment_update_notify.openSwitch();
        }else {
            switch_moment_update_notify.closeSwitch();
        }

        // Speaker preference, read from settingsModel like the other message settings above it.
        if (settingsModel.getSettingMsgSpeaker()) {
            swicht_speaker.openSwitch();
        } else {
            swicht_speaker.closeSwitch();
        }
    }

    private void setListener(){
        // Rows without a matching case in onClick, such as the three section containers, fall
        // through to default and do nothing when clicked.
        rl_switch_chatroom_leave.setOnClickListener(this);
        ll_keep_live.setOnClickListener(this);
        rl_switch_auto_accept_group_invitation.setOnClickListener(this);
        rl_switch_adaptive_video_encode.setOnClickListener(this);
        ll_new_msg_container.setOnClickListener(this);
        rl_switch_notification.setOnClickListener(this);
        rl_switch_sound.setOnClickListener(this);
        rl_switch_vibrate.setOnClickListener(this);
        ll_chat_container.setOnClickListener(this);
        rl_switch_delete_msg_when_exit_group.setOnClickListener(this);
        rl_switch_add_me_need_confirm.setOnClickListener(this);
        rl_switch_offer_firend_to_me.setOnClickListener(this);
        ll_blacklist.setOnClickListener(this);
        ll_moment_black_persons.setOnClickListener(this);
        ll_moment_ignore_persons.setOnClickListener(this);
        rl_switch_moment_door.setOnClickListener(this);
        rl_switch_moment_update_notify.setOnClickListener(this);
        ll_font_size.setOnClickListener(this);
        rl_switch_speaker.setOnClickListener(this);
        ll_clear_cache.setOnClickListener(this);
        rl_clear_history_chat.setOnClickListener(this);
        ll_about_container.setOnClickListener(this);
        llDiagnose.setOnClickListener(this);
        ll_update.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_switch_chatroom_owner_leave:
                // Every switch case follows the same steps: read the switch, flip it, then store
                // the opposite of what was read. For example, an open switch is closed and false
                // is saved. Because the direction comes from the widget and not from the store,
                // the stored value always ends up matching what the user now sees.
                if (switch_owner_leave.isSwitchOpen()) {
                    switch_owner_leave.closeSwitch();
                    preferenceManager.setSettingAllowChatroomOwnerLeave(false);
                } else {
                    switch_owner_leave.openSwitch();
                    preferenceManager.setSettingAllowChatroomOwnerLeave(true);
                }
                break;

            case R.id.rl_switch_auto_accept_group_invitation:
                if (switch_auto_accept_group_invitation.isSwitchOpen()) {
                    switch_auto_accept_group_invitation.closeSwitch();
                    preferenceManager.setAutoAcceptGroupInvitation(false);
                } else {
                    switch_auto_accept_group_invitation.openSwitch();
                    preferenceManager.setAutoAcceptGroupInvitation(true);
                }
                break;

            case R.id.rl_switch_adaptive_video_encode:
                if (switch_adaptive_video_encode.isSwitchOpen()) {
                    switch_adaptive_video_encode.closeSwitch();
                    preferenceManager.setAdaptiveVideoEncode(false);
                } else {
                    switch_adaptive_video_encode.openSwitch();
                    preferenceManager.setAdaptiveVideoEncode(true);
                }
                break;
            // Besides storing the flag, this case shows or hides the sound and vibrate rows,
            // keeping the same rule that initData applies at startup.
            case R.id.rl_switch_notification:
                if (notifiSwitch.isSwitchOpen()) {
                    notifiSwitch.closeSwitch();
                    rl_switch_sound.setVisibility(View.GONE);
                    rl_switch_vibrate.setVisibility(View.GONE);
                    settingsModel.setSettingMsgNotification(false);
                } else {
                    notifiSwitch.openSwitch();
                    rl_switch_sound.setVisibility(View.VISIBLE);
                    rl_switch_vibrate.setVisibility(View.VISIBLE);
                    settingsModel.setSettingMsgNotification(true);
                }
                break;
            case R.id.rl_switch_sound:
                if (soundSwitch.isSwitchOpen()) {
                    soundSwitch.closeSwitch();
                    settingsModel.setSettingMsgSound(false);
                } else {
                    soundSwitch.openSwitch();
                    settingsModel.setSettingMsgSound(true);
                }
                break;
            case R.id.rl_switch_vibrate:
                if (vibrateSwitch.isSwitchOpen()) {
                    vibrateSwitch.closeSwitch();
                    settingsModel.setSettingMsgVibrate(false);
                } else {
                    vibrateSwitch.openSwitch();
                    settingsModel.setSettingMsgVibrate(true);
                }
                break;
            case R.id.rl_switch_delete_msg_when_exit_group:
                if (switch_delete_msg_when_exit_group.isSwitchOpen()) {
                    switch_delete_msg_when_exit_group.closeSwitch();
                    preferenceManager.setDeleteMessagesAsExitGroup(false);
                } else {
                    switch_delete_msg_when_exit_group.openSwitch();
                    preferenceManager.setDeleteMessagesAsExitGroup(true);
                }
                break;
            case R.id.rl_switch_add_me_need_confirm:
                if (switch_add_me_need_confirm.isSwitchOpen()) {
                    switch_add_me_need_confirm.closeSwitch();
                    preferenceManager.setAddMeNeedConfirm(false);
                } else {
                    switch_add_me_need_confirm.openSwitch();
                    preferenceManager.setAddMeNeedConfirm(true);
                }
                break;
            case R.id.rl_switch_offer_firend_to_me:
                if (switch_offer_firend_to_me.isSwitchOpen()) {
                    switch_offer_firend_to_me.closeSwitch();
                    preferenceManager.setOfferFirendToMe(false);
                } else {
                    switch_offer_firend_to_me.openSwitch();
                    preferenceManager.setOfferFirendToMe(true);
                }
                break;
            case R.id.rl_switch_moment_door:
                if (switch_moment_door.isSwitchOpen()) {
                    switch_moment_door.closeSwitch();
                    preferenceManager.setMomentDoor(false);
                } else {
                    switch_moment_door.openSwitch();
                    preferenceManager.setMomentDoor(true);
                }
                break;
            case R.id.rl_switch_moment_update_notify:
                if (switch_moment_update_notify.isSwitchOpen()){
                    switch_moment_update_notify.closeSwitch();
                    preferenceManager.setMomentUpdateNotify(false);
                }else {
                    switch_moment_update_notify.openSwitch();
                    preferenceManager.setMomentUpdateNotify(true);
                }
                break;
            case R.id.ll_keep_live:
                // Navigation rows only start another activity; this screen stays on the back
                // stack.
                startActivity(new Intent(this, KeepAliveActivity.class));
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(context, AboutUsActivity.class));
                break;
            case R.id.ll_black_list:
                startActivity(new Intent(this, BlacklistActivity.class));
                break;
            case R.id.ll_moment_black_persons:
                // Both moment rows open SettingMomentActivity, and the int extra "TYPE" is the
                // only difference: 1 for this row and 2 for the ignore row below. The key is
                // uppercase, unlike the "type" string this activity reads.
                startActivity(new Intent(this, SettingMomentActivity.class).putExtra("TYPE", 1));
                break;
            case R.id.ll_moment_ignore_persons:
                startActivity(new Intent(this, SettingMomentActivity.class).putExtra("TYPE", 2));
                break;
            case R.id.ll_font_size:
                startActivity(new Intent(this, FontSizeActivity.class));
                break;
            case R.id.rl_switch_speaker:
                if (swicht_speaker.isSwitchOpen()) {
                    swicht_speaker.closeSwitch();
                    settingsModel.setSettingMsgSpeaker(false);
                } else {
                    swicht_speaker.openSwitch();
                    settingsModel.setSettingMsgSpeaker(true);
                }
                break;
            case R.id.ll_clear_cache:
                // Shows a loading dialog with an empty cancel callback, so cancelling it triggers
                // nothing more here. The delayed task below closes it.
                DialogDisplay.getInstance().dialogLoading(this, "正在清理", new LoadingDialogFragment.LoadingDialogListener() {
                    @Override
                    public void onCancel() {

                    }
                });

                // Posted to the app-wide handler. After 2000 ms it shows the done toast and then
                // closes the loading dialog it opened.
                HTApp.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort("清理完成");
                        DialogDisplay.getInstance().dialogCloseLoading(SettingContentActivity.this);
                    }
                }, 2000l);
                break;
            case R.id.rl_clear_history_chat:
                // Runs step by step on the click's thread: open loading, clear all messages
                // through HTClient, broadcast a refresh, close loading, then show the toast.
                // Opening and closing happen in the same call, so the dialog is up only while
                // clearAllMessages runs.
                DialogDisplay.getInstance().dialogLoading(this, "正在清空",
                        new LoadingDialogFragment.LoadingDialogListener() {
                            @Override
                            public void onCancel() {

                            }
                        });
                HTClient.getInstance().getMessageManager().clearAllMessages();
                // Subscribers match on the exact string "ui_refresh_conversation" to reload their
                // conversation lists after the wipe; the payload is null.
                EventBusUtil.sendEvent(new UIMessageEvent("ui_refresh_conversation", null));
                DialogDisplay.getInstance().dialogCloseLoading(this);
                T.showShort("清空完成");
                break;
            // checkUpdate answers through one of two callbacks: youNeedToUpdate with the update
            // details, which leads to the confirmation dialog, or youAreNew, which only shows a
            // toast.
            case R.id.ll_update:
                // 更新
                BackGroupTasks.getInstance().checkUpdate(new BackGroupTasks.UpdateCallBack() {
                    @Override
                    public void youNeedToUpdate(UpdateInfoResponse.ResponseDataBean updateInfo) {
                        showUpdateDialog(updateInfo);
                    }

                    @Override
                    public void youAreNew() {
                        T.showShort("你的应用已是最新版本");
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Example: with type "chat", all seven containers are first set to GONE and then only
     * ll_chat_container becomes VISIBLE. A null, empty or unknown type leaves every container
     * hidden and the screen shows no section.
     */
    private void loadContainer(){
        ll_eui_container.setVisibility(View.GONE);
        ll_new_msg_container.setVisibility(View.GONE);
        ll_not_disturb_container.setVisibility(View.GONE);
        ll_chat_container.setVisibility(View.GONE);
        ll_private_container.setVisibility(View.GONE);
        ll_common_container.setVisibility(View.GONE);
        ll_about_container.setVisibility(View.GONE);
        // Reads the lowercase key "type", which the launcher of this activity must set to one of
        // the TYPE_ constants.
        String type = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(type)) {
            return ;
        }

        // type is known to be non-null here because TextUtils.isEmpty returned early for null and
        // "", so calling equals on it cannot throw.
        if (type.equals(TYPE_EUI_SET)){
            ll_eui_container.setVisibility(View.VISIBLE);
        } else if (type.equals(TYPE_NEW_MSG)) {
            ll_new_msg_container.setVisibility(View.VISIBLE);
        } else if (type.equals(TYPE_DISTURB)) {
            ll_not_disturb_container.setVisibility(View.VISIBLE);
        } else if (type.equals(TYPE_CHAT)) {
            ll_chat_container.setVisibility(View.VISIBLE);
        } else if (type.equals(TYPE_PRIVATE)) {
            ll_private_container.setVisibility(View.VISIBLE);
        } else if (type.equals(TYPE_COMMON)) {
            ll_common_container.setVisibility(View.VISIBLE);
        } else if (type.equals(TYPE_ABOUT)) {
            ll_about_container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void back(View view) {
        finish();
    }
    /**
     * These are fields so the anonymous listeners can dismiss them; each call replaces the
     * previous instance.
     */
    private CustomDialog2 nonWifiDialog;
    private CustomDialog2 updateDialog;
    /**
     * Builds a new confirmation dialog on each call and keeps it in updateDialog so the listeners
     * can dismiss it. With setCancelable(false), the two buttons are the intended way to close it.
     * "Later" only dismisses the dialog, while the other button goes on to the network check.
     */
    public void showUpdateDialog(final UpdateInfoResponse.ResponseDataBean updateInfo){
        updateDialog = new CustomDialog2(SettingContentActivity.this);
        updateDialog.setTitle("版本更新");
        updateDialog.setYesText("后台升级");
        updateDialog.setNoText("稍后升级");
        updateDialog.setYesTextColor("#ffaf00");
        updateDialog.setGravity("left");
        updateDialog.setCancelable(false);
        updateDialog.setYesOnClickListener(new CustomDialog2.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                // On Wi-Fi the download starts at once; on any other connection the user is asked
                // again in warn before anything is downloaded.
                boolean wifiConnected = NetUtils.isWifiConnected(SettingContentActivity.this);
                if (wifiConnected){
                    // The dialog is dismissed in both branches before the download or the warning
                    // starts, so the two update dialogs never show at the same time.
                    updateDialog.dismiss();
                    BackGroupTasks.getInstance().downLoadUpdate(updateInfo);
                }else {
                    updateDialog.dismiss();
                    warn(updateInfo);
                }

            }
        });
        updateDialog.setNoOnClickListener(new CustomDialog2.onNoOnClickListener() {
            @Override
            public void onNoClick() {
                updateDialog.dismiss();
            }
        });
        updateDialog.show();
    }
    /**
     * Second confirmation, shown only when Wi-Fi is not connected. Confirming starts the same
     * background download as the Wi-Fi path. Declining dismisses the dialog and also finishes this
     * activity, which differs from the first dialog's "later" button, where the screen stays open.
     */
    private void warn(final UpdateInfoResponse.ResponseDataBean updateInfo) {
        nonWifiDialog = new CustomDialog2(SettingContentActivity.this);
        nonWifiDialog.setTitle("当前处于非Wifi网络，是否确认下载");
        nonWifiDialog.setNoText("取消");
        nonWifiDialog.setYesText("下载");
        nonWifiDialog.setGravity("left");
        nonWifiDialog.setCancelable(false);
        nonWifiDialog.setYesTextColor("#ff0000");
        nonWifiDialog.setYesOnClickListener(new CustomDialog2.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                nonWifiDialog.dismiss();
                // Uses the same updateInfo captured from the first dialog, so the download is the
                // one the user confirmed there.
                BackGroupTasks.getInstance().downLoadUpdate(updateInfo);
            }
        });
        nonWifiDialog.setNoOnClickListener(new CustomDialog2.onNoOnClickListener() {
            @Override
            public void onNoClick() {
                nonWifiDialog.dismiss();
                finish();
            }
        });
        nonWifiDialog.show();
    }
}
