/*
 * Hosts a one-to-one or group conversation. It reads the peer or group id and the chat type from
 * the launching intent, sets the title and a settings button for that type, then attaches a
 * ChatFragment and wires it to a ChatPresenter. While the activity is running it exposes itself
 * through a static field and clears that peer's notification. It listens on the event bus for
 * title changes until it is destroyed. Back navigation reopens MainActivity when this is the
 * task's last activity.
 */
package com.talmeno.lelewl.activity.chat;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.group.ChatSettingGroupActivity;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.manager.NotifierManager;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.manager.ContactsManager;
import com.talmeno.sdk.model.HTMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends BaseActivity {

    public String toChatUserId;
    public int chatType;
    private ChatFragment chatFragment;
    private ChatPresenter chatPresenter;
    /**
     * Set in onCreate and onResume and cleared in onStop, so it is non-null only while this screen
     * is started.
     */
    public static ChatActivity activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        activityInstance = this;

        toChatUserId = getIntent().getStringExtra("userId"); // 聊天的对象ID
        // Chat type arrives as an enum ordinal; when the extra is absent it defaults to single
        // chat.
        chatType = getIntent().getIntExtra("chatType", HTMessage.ChatType.SingleChat.ordinal());
        // When the screen is opened from a notification, an event is posted so the peer's unread
        // count is cleared elsewhere.
        if (getIntent().getIntExtra("fromTopNotify", 0) == 1) { // 来自通知栏
            EventBusUtil.sendEvent(new UIMessageEvent("ui_mark_user_all_read", toChatUserId)); // 发送未读同步清空commands
        }

        if (chatType == HTMessage.ChatType.SingleChat.ordinal()) {
            User toChatUser = ContactsManager.getInstance().getContactMap().get(toChatUserId);
            if (toChatUser != null) {
                String titleName = toChatUser.getNick();
                setTitle(TextUtils.isEmpty(titleName) ? toChatUser.getUserId() : titleName);
            }
            /*发起单聊*/
            showRightView(R.drawable.icon_setting_single, new View.OnClickListener() {  // 设置聊天工具对象的详细信息
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ChatActivity.this, ChatSettingSingleActivity.class).putExtra("userId", toChatUserId));
                }
            });
        }
        else if (chatType == HTMessage.ChatType.GroupChat.ordinal()) {
            HTGroup chatGroup = HTClient.getInstance().getGroupManager().getGroupLocal(toChatUserId);
            if (chatGroup == null) {
                chatGroup = new HTGroup();
                chatGroup.setGroupId(toChatUserId);
                chatGroup.setGroupName(getIntent().getStringExtra("groupName"));
            }
            String groupName = chatGroup.getGroupName();
            setTitle(TextUtils.isEmpty(groupName) ? chatGroup.getGroupId() : groupName);
            /*群聊天*/
            showRightView(R.drawable.icon_setting_group, new View.OnClickListener() {  // 打开群聊设置
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ChatActivity.this, ChatSettingGroupActivity.class).putExtra("groupId", toChatUserId));
                }
            });
        }
        // After recreation the fragment may already be attached to contentFrame, so it is reused
        // instead of adding a second one.
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.contentFrame, chatFragment).commit();
        }
        chatFragment.setArguments(getIntent().getExtras());
        // The presenter gets the fragment as its view, so the fragment must exist before this
        // line.
        chatPresenter = new ChatPresenter(chatFragment, toChatUserId, chatType);
        EventBusUtil.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityInstance = this;
        try {
            // The notification id is the peer id parsed as a long and cast to int, so "10086"
            // cancels id 10086. A non-numeric id throws, and the exception is recorded rather than
            // crashing the screen.
            NotifierManager.getInstance().cancel((int) Long.parseLong(toChatUserId));
        } catch (NumberFormatException e) {
            CrashHandler.getInstance().RecordException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityInstance = null;
    }

    /**
     * Nothing is written to outState and super is not called, so no fragment or view state is
     * saved for recreation. The annotation silences the lint warning about the skipped super call.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        chatPresenter = null;
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String toChatUserId = intent.getStringExtra("userId");
        // The same peer keeps this instance. A different peer, or an intent with no userId,
        // finishes this screen and starts a fresh one from the new intent.
        if (this.toChatUserId.equals(toChatUserId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. The fragment handles back first, then MainActivity is
        // started only if this is the task's sole activity.
        chatFragment.onBackPressed();
        toMainActivity();
    }

    @Override
    public void back(View target) {
        toMainActivity();
        super.back(target);
    }

    /**
     * 若任务中只剩当前Activity则回到主界面
     */
    private void toMainActivity() {
        if (isSingleActivity(this)) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * 当前任务是否只有一个运行中的Activity
     */
    public boolean isSingleActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns the top task; numRunning of 1 means this activity is the only
        // one in it.
        return am.getRunningTasks(1).get(0).numRunning == 1;
    }

    public String getToChatUserId() { // 跟哪个用户聊天
        return toChatUserId;
    }

    public int getToChatType() {
        return chatType;
    }

    /*一下用于事件分发*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevMessages(UIMessageEvent event) {
        // The title-change event carries the new title as its payload, which is cast to String.
        if (event.getAction().equals("ui_title_changed")) {
            setTitle((String) event.getMsgObject());
        }
    }
}
