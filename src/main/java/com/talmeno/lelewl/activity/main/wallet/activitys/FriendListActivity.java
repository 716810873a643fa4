/*
 * Friend-list screen: a centred title over the friend-list fragment, which is added to
 * contentFrame on first creation and reused when the fragment manager restores it.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.FriendListFragment;

/**
 * 我的好友
 */

public class FriendListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("我的好友");
        setTitleCenter();

        FriendListFragment friendListFragment = (FriendListFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Null means nothing was restored, so this is the only point where the fragment is added.
        if(null == friendListFragment){
            friendListFragment = new FriendListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, friendListFragment);
            transaction.commit();
        }

    }
}
