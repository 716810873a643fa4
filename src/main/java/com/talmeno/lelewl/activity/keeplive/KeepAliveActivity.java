package com.talmeno.lelewl.activity.keeplive;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.utils.T;

/**
 * 后台保活说明：引导用户把应用加入电池优化白名单，消息服务才能常驻
 */
public class KeepAliveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keep_alive);
        setTitle(getString(R.string.keep_alive));
        findViewById(R.id.btn_battery).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                T.showShort(R.string.keep_alive_unsupported);
            }
        });
    }
}
