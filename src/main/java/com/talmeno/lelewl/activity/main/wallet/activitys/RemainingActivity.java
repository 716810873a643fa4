/*
 * Balance screen: it shows the balance fragment in contentFrame under a centred title and adds a
 * right-hand text action that opens the balance-detail record list.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.RemainingFragment;

/**
 * 余额
 */

public class RemainingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("余额");
        setTitleCenter();
        showRightTextView("余额明细", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RemainingActivity.this, TransactionRecordActivity.class);
                // Type 1 selects the balance-detail title in TransactionRecordActivity, which also
                // forwards it to its record fragment.
                intent.putExtra(TransactionRecordActivity.TYPE, 1);
                startActivity(intent);
            }
        });

        RemainingFragment remainingFragment = (RemainingFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Adding only when the lookup returns null stops a restored fragment from being doubled
        // after recreation.
        if(null == remainingFragment){
            remainingFragment = new RemainingFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, remainingFragment);
            transaction.commit();
        }
    }
}
