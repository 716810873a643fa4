/*
 * Transfer entry screen: it takes a type, a receiver user id and a money string from the intent
 * and hands all three to the transfer fragment as arguments, under a centred title.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.SubTransferAccountsFragment;

/**
 * 转账界面
 */

public class SubTransferAccountsActivity extends BaseActivity {
    private int type;
    private String receiverid;
    private String money;
    /**
     * The three keys serve both as intent extra names and as fragment argument names.
     */
    public static final String TYPE = "TYPE";
    public static final String RECEIVER_USERID = "RECEIVER_USERID";
    public static final String MONEY = "MONEY";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("转账");
        setTitleCenter();
        type = getIntent().getIntExtra(TYPE,0);
        // A missing string extra comes back null and is passed on to the fragment as null; a
        // missing type becomes 0.
        receiverid = getIntent().getStringExtra(RECEIVER_USERID);
        money = getIntent().getStringExtra(MONEY);

        SubTransferAccountsFragment subTransferAccountsFragment = (SubTransferAccountsFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if(null == subTransferAccountsFragment){
            subTransferAccountsFragment = new SubTransferAccountsFragment();
            // Values reach only a newly created fragment; one restored by the fragment manager
            // keeps its earlier arguments.
            Bundle bundle = new Bundle();
            bundle.putInt(TYPE, type);
            bundle.putString(RECEIVER_USERID, receiverid);
            bundle.putString(MONEY, money);
            subTransferAccountsFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, subTransferAccountsFragment);
            transaction.commit();
        }
    }

}
