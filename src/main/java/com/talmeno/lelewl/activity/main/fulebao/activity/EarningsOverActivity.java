/*
 * Hosts a single list fragment, created with type 2, in the contentFrame container of the base
 * layout.
 */
package com.talmeno.lelewl.activity.main.fulebao.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.fulebao.fragments.FulebaoListFragment;

/**
 * 已完成
 *
 */

public class EarningsOverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("已完成");
        setTitleCenter();
        // After the activity is recreated, the manager restores a fragment that was already
        // attached. A new one is added only when the container is empty; otherwise two copies
        // would stack.
        FulebaoListFragment mFragment = (FulebaoListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if (mFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);

            mFragment = new FulebaoListFragment();
            mFragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, mFragment);
            transaction.commit();
        }
    }
}
