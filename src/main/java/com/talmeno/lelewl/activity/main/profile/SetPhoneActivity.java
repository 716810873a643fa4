/*
 * Hosts the account-change screen: sets the base layout and title, then adds a SetPhoneFragment to
 * the content frame.
 */
package com.talmeno.lelewl.activity.main.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

public class SetPhoneActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("修改账号");
        SetPhoneFragment phoneFragment = (SetPhoneFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        // An existing fragment in the frame, as after recreation, is reused instead of adding
        // another.
        if (phoneFragment == null) {
            phoneFragment = new SetPhoneFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, phoneFragment);
            transaction.commit();
        }
    }
}
