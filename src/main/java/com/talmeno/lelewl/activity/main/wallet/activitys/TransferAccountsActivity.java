/*
 * Transfer screen: it shows the transfer fragment in contentFrame under a centred title and adds a
 * right-hand text action that opens the transfer record list.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.TransferAccountsFragment;

/**
 * 转账界面
 */

public class TransferAccountsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("转账");
        setTitleCenter();
        showRightTextView("转账记录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TransferAccountsActivity.this, TransactionRecordActivity.class);
                // Type 3 selects the transfer-record title in TransactionRecordActivity and is
                // forwarded to its fragment.
                intent.putExtra(TransactionRecordActivity.TYPE, 3);
                startActivity(intent);
            }
        });
        TransferAccountsFragment transferAccountsFragment = (TransferAccountsFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // A fragment restored by the manager is kept; only a missing one is created and added, so
        // recreation does not stack a second copy.
        if(null == transferAccountsFragment){
            transferAccountsFragment = new TransferAccountsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, transferAccountsFragment);
            transaction.commit();
        }

    }
}
