/*
 * Offers two rows on the payment settings screen, and each row opens a password screen when
 * clicked. The fragment is itself the click listener and dispatches on the view id. rl_xgmm opens
 * PasswordActivity with TYPE 2, and rl_wjmm opens FindPayPasswordActivity with no extras.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.FindPayPasswordActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.PasswordActivity;

/**
 * IPayMent
 */

public class IPaymentFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ipayment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Both rows share this fragment as listener; onClick tells them apart by id.
        view.findViewById(R.id.rl_xgmm).setOnClickListener(this);
        view.findViewById(R.id.rl_wjmm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_xgmm: {
                Intent intent = new Intent(getContext(), PasswordActivity.class);
                intent.putExtra("TYPE", 2);
                startActivity(intent);
                break;
            }
            case R.id.rl_wjmm: {
                Intent intent = new Intent(getContext(), FindPayPasswordActivity.class);
                startActivity(intent);
                break;
            }
            // Any other view wired to this listener does nothing.
            default: {

            }
        }
    }
}
