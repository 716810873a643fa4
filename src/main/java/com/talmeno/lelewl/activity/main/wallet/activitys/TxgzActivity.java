/*
 * Static screen showing the withdrawal rules text under a fixed centered title, in the same
 * explain layout EarningsActivity uses.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

/**
 * 提现规则：提现界面的“提现规则”打开
 */
public class TxgzActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        setTitle("提现规则");
        setTitleCenter();
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.wallet_withdraw_rules);
    }
}
