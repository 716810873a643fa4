/*
 * Hosts the moment detail screen: it reuses the fragment already in the content frame or adds a
 * new one, then hands it the launching intent's extras and attaches a presenter to it.
 */
package com.talmeno.lelewl.activity.moments.details;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

public class MomentsDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle(R.string.moments);

        // Looking up the existing fragment first avoids adding a second copy when the activity is
        // recreated.
        MomentsDetailFragment fragment = (MomentsDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment == null) {
            fragment = new MomentsDetailFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, fragment);
            transaction.commit();
        }
        fragment.setArguments(getIntent().getExtras());
        // The presenter registers itself on the view.
        new MomentsPresenter(fragment);
    }

}
