/*
 * Shows one switch for the message service's persistent notification. It takes its initial state
 * from PreferenceManager and passes each change to HTClient; the screen writes no preference
 * itself.
 */
package com.talmeno.lelewl.activity.keeplive;

import android.os.Bundle;
import android.widget.Switch;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.manager.PreferenceManager;
import com.talmeno.sdk.client.HTClient;

/**
 * 后台保活：消息服务常驻通知（“保持消息通知”）的开关
 */
public class KeepAliveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keep_alive);
        setTitle(getString(R.string.keep_alive));
        Switch notificationSwitch = findViewById(R.id.switch_process_notification);
        // Set before the listener is attached, so the initial value does not cause a client call.
        notificationSwitch.setChecked(PreferenceManager.getInstance().getProcessNotificationShow());
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                HTClient.getInstance().setProcessNotificationShow(isChecked));
    }
}
