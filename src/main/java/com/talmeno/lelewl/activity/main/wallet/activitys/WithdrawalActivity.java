/*
 * Hosts the withdrawal screen: sets a centered title and places a WithdrawalFragment, which holds
 * the actual content, into contentFrame.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.WithdrawalFragment;

public class WithdrawalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        setTitle("提现");
        setTitleCenter();

        WithdrawalFragment fragment = (WithdrawalFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        // A fragment restored after recreation is reused; a new one is added only when
        // contentFrame is empty, which avoids a duplicate.
        if (fragment == null) {
            // Create the fragment
            fragment = new WithdrawalFragment();
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.contentFrame, fragment);
            transaction.commit();
        }
    }
}
