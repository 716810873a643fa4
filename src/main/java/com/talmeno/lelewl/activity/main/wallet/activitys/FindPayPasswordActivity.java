/*
 * Screen for recovering the pay password: it places the recovery fragment into the base layout's
 * contentFrame, and the title keeps its default position because setTitleCenter is not called.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.FindPayPasswordFragment;

/**
 * 找回支付密码
 */

public class FindPayPasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("找回支付密码");

        FindPayPasswordFragment findPayPasswordFragment = (FindPayPasswordFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // A fragment already restored into contentFrame is reused instead of being added a second
        // time.
        if(null == findPayPasswordFragment){
            findPayPasswordFragment = new FindPayPasswordFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, findPayPasswordFragment);
            transaction.commit();
        }
    }
}
