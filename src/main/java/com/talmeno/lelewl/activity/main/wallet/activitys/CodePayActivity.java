/*
 * QR-code collection screen: it puts the pay fragment into contentFrame under a centred title,
 * then builds a QrCodePrester around that fragment.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.qrcode.QrCodePrester;
import com.talmeno.lelewl.activity.main.wallet.fragments.CodePayFragment;

/**
 * 二维码收款
 */

public class CodePayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("二维码收款");
        setTitleCenter();

        CodePayFragment codePayFragment = (CodePayFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Null only when nothing was restored; a restored fragment is kept so it is not
        // duplicated.
        if(null == codePayFragment){
            codePayFragment = new CodePayFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, codePayFragment);
            transaction.commit();
        }
        // Created after the lookup so it gets whichever fragment ends up in contentFrame, restored
        // or new; the activity keeps no reference to it.
        QrCodePrester codePrester= new QrCodePrester(codePayFragment);
    }
}
