/*
 * Screen that places the add-account fragment into the shared base layout's contentFrame under a
 * centred title, reusing any fragment the manager already holds.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.AddAccountFragment;

/**
 * 添加账户
 */

public class AddAccountActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("添加支付账户");
        setTitleCenter();

        AddAccountFragment addAccountFragment = (AddAccountFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // After a recreation the fragment manager restores the earlier fragment into contentFrame,
        // so a new one is added only when none is found; adding regardless would stack two copies.
        if(null == addAccountFragment){
            addAccountFragment = new AddAccountFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, addAccountFragment);
            transaction.commit();
        }

    }
}
