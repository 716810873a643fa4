/*
 * Offers two ways to start a transfer: the ll_friend row opens FriendListActivity and finishes the
 * hosting activity, while the ll_account row opens SubTransferAccountsActivity with "TYPE" set to
 * 2 and leaves the host open.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.FriendListActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.SubTransferAccountsActivity;

/**
 * 转账业务的fragment
 */

public class TransferAccountsFragment extends Fragment implements View.OnClickListener {


    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public TransferAccountsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_transfer_accounts, container, false);
        inflate.findViewById(R.id.ll_friend).setOnClickListener(this);
        inflate.findViewById(R.id.ll_account).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_friend:
                startActivity(new Intent(getContext(), FriendListActivity.class));
                // Because the host finishes, pressing back in the friend list does not return to
                // this screen.
                getActivity().finish();
                break;
            case R.id.ll_account:
                Intent intent1 = new Intent(getContext(),SubTransferAccountsActivity.class);
                // The target activity reads the same "TYPE" extra key used elsewhere in this
                // package.
                intent1.putExtra("TYPE",2);
                startActivity(intent1);
                break;
        }
    }
}
