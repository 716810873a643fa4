/*
 * Payment-account screen that reads an int mode from the intent and passes it to its fragment as
 * an argument, under a centred title.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.PayAccountFragment;

/**
 * 支付账号
 */

public class PayAccountActivity extends BaseActivity {
    /**
     * Key used both for the intent extra and for the fragment argument.
     */
    public  static final String  TYPE = "TYPE";
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Defaults to 0 when the launcher sends no mode.
        type = getIntent().getIntExtra(TYPE, 0);
        setTitle("支付账户");
        setTitleCenter();

        PayAccountFragment payAccountFragment = (PayAccountFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if(null == payAccountFragment){
            payAccountFragment = new PayAccountFragment();
            // The mode travels only in the arguments of a newly created fragment; a restored
            // fragment keeps the arguments it was first given.
            Bundle bundle = new Bundle();
            bundle.putInt(TYPE, type);
            payAccountFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, payAccountFragment);
            transaction.commit();
        }
    }
}
