/*
 * Static help screen showing the earnings explanation text under a fixed centered title, in the
 * shared explain layout.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

/**
 * 收益说明：余额界面的“?”和福乐宝的帮助入口打开
 */
public class EarningsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        setTitle("收益说明");
        setTitleCenter();
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.wallet_earnings_explain);
    }
}
