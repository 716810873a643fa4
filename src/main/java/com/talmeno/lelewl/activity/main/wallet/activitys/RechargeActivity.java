/*
 * Recharge screen that copies two int extras, a recharge type and a commodity type, from the
 * launching intent into the recharge fragment's arguments.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.RechargeFragment;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseActivity {
    private int recharge_type;
    private int commodity_type;

    /**
     * These keys name the extras on the intent and the arguments on the fragment alike, so a
     * caller must use them when launching.
     */
    public static final String RECHARGE_TYPE = "RECHARGE_TYPE";
    public static final String COMMODITY_TYPE = "COMMODITY_TYPE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Missing extras give 0 for both values.
        recharge_type = getIntent().getIntExtra(RECHARGE_TYPE, 0);
        commodity_type = getIntent().getIntExtra(COMMODITY_TYPE, 0);
        setTitle("充值");

        RechargeFragment rechargeFragment = (RechargeFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Arguments are attached only when the fragment is new; a restored fragment already
        // carries its own.
        if(null == rechargeFragment){
            rechargeFragment = new RechargeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(RECHARGE_TYPE, recharge_type);
            bundle.putInt(COMMODITY_TYPE, commodity_type);
            rechargeFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, rechargeFragment);
            transaction.commit();
        }
    }
}
