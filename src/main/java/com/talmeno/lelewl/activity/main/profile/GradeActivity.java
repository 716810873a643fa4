/*
 * Hosts the user-level screen: sets the shared base layout and a centred title, then places a
 * GradeFragment in the content frame.
 */
package com.talmeno.lelewl.activity.main.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

public class GradeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("我的等级");
        setTitleCenter();
        GradeFragment gradeFragment = (GradeFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // A fragment already in the frame, such as one restored after recreation, is reused so
        // that a second copy is not added.
        if (gradeFragment == null) {
            // Create the fragment
            gradeFragment = new GradeFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, gradeFragment);
            transaction.commit();
        }
    }
}
