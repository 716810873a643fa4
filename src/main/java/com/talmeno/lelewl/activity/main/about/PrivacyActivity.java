/*
 * Shows a static privacy policy layout under its title, with no logic of its own.
 */
package com.talmeno.lelewl.activity.main.about;

import android.os.Bundle;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

/**
 * 隐私政策
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        setTitle(getString(R.string.privacy_policy));
    }
}
