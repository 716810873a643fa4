/*
 * Points screen: it shows the points fragment in contentFrame and adds a right-hand text action
 * that opens TransactionRecordActivity filtered to points history.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.IntegralFragment;

/**
 * 积分
 */

public class IntegralActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("积分");

        showRightTextView("积分明细", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IntegralActivity.this, TransactionRecordActivity.class);
                // Type 2 makes TransactionRecordActivity title itself as points detail and pass 2
                // on to its record fragment.
                intent.putExtra(TransactionRecordActivity.TYPE, 2);
                startActivity(intent);
            }
        });

        IntegralFragment integralFragment = (IntegralFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Adds the fragment only when the manager has none, so a restored one is not duplicated.
        if(null == integralFragment){
            integralFragment = new IntegralFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, integralFragment);
            transaction.commit();
        }
    }
}
