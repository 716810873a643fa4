/*
 * Hosts QrCodeFragment in the shared contentFrame and picks the title from the action extra. Only
 * "group" gives the group title; any other value or none gives the personal one.
 */
package com.talmeno.lelewl.activity.main.qrcode;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

/**
 * 二维码名片：extra action（user、group、transform）与 userId（group 时为群 id），由 QrCodeFragment 显示
 */
public class MyQrActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle(getString("group".equals(getIntent().getStringExtra("action")) ? R.string.group_qrcode : R.string.my_qrcode));
        setTitleCenter();
        QrCodeFragment fragment = (QrCodeFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // A fragment restored after recreation is reused rather than added a second time.
        if (fragment == null) {
            fragment = new QrCodeFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, fragment);
            transaction.commit();
        }
        // 片段的 onCreateView 会立即生成二维码，须先有 presenter
        new QrCodePrester(fragment);
    }
}
