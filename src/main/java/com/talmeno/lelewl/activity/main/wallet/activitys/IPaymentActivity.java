/*
 * Payment-management screen that shows its fragment in the base layout's contentFrame under a
 * centred title, adding the fragment only once. No extras are read, so the fragment gets no
 * arguments.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.IPaymentFragment;

/**
 * 支付管理
 */
public class IPaymentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("支付管理");
        setTitleCenter();

        IPaymentFragment paymentFragment = (IPaymentFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Reusing a restored fragment here avoids two copies overlapping in contentFrame after
        // recreation.
        if(null == paymentFragment){
            paymentFragment = new IPaymentFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, paymentFragment);
            transaction.commit();
        }
    }
}
