/*
 * Hosts the nearby-people screen: it sets the base layout and title, then places a
 * PeopleRecentlyFragment in the content frame. The fragment is added only when none is found
 * there, so after the activity is recreated the instance the fragment manager restores is reused
 * instead of a second one being stacked on top.
 */
package com.talmeno.lelewl.activity.main.find.recentlypeople;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

public class PeopleRecentlyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle(R.string.people_time);

        PeopleRecentlyFragment fragment = (PeopleRecentlyFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if (fragment == null) {
            fragment = new PeopleRecentlyFragment();

            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.add(R.id.contentFrame, fragment);
            mTransaction.commit();
        }
    }
}
