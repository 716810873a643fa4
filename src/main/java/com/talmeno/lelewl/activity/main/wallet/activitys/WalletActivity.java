/*
 * Hosts the wallet screen: WalletFragment supplies the content, while this activity owns a bottom
 * popup menu opened from the right title-bar icon. The popup view and window are built in initView
 * and only then wired in setListener, which dereferences both, so that order in onCreate must
 * hold. Opening the popup dims the whole window to 0.7 alpha and the dismiss listener restores 1,
 * so each way the popup closes, whether an outside tap, back or a menu item, undoes the dimming.
 * Menu items either just close the popup or start another screen and then close it.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.WalletFragment;

public class WalletActivity extends BaseActivity implements View.OnClickListener {
    private View mPopupView;
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        initView();
        setListener();

        // After recreation the fragment manager restores the earlier fragment into contentFrame,
        // so a new one is added only when none is found; adding unconditionally would stack a
        // second copy.
        WalletFragment fragment = (WalletFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if (fragment == null) {
            // Create the fragment
            fragment = new WalletFragment();
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.contentFrame, fragment);
            transaction.commit();
        }
    }

    private void setListener() {

        mPopupView.findViewById(R.id.tv_off).setOnClickListener(this);
        mPopupView.findViewById(R.id.tv_jl).setOnClickListener(this);
        mPopupView.findViewById(R.id.tv_gl).setOnClickListener(this);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        showRightView(R.drawable.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.showAtLocation(v, Gravity.BOTTOM,0,0);
                backgroundAlpha(0.7f);
            }
        });
    }

    private void initView() {
        setTitle("钱包");


        setTitleCenter();
        mPopupView =  LayoutInflater.from(this).inflate(R.layout.popup_wallet,null);
        mPopupWindow = new PopupWindow(mPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable, focus and outside-touch settings together let a tap outside the
        // popup or the back key dismiss it, which in turn fires the dismiss listener that restores
        // the alpha.
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_popup));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Changes the alpha of the whole activity window rather than one view; 1f is fully opaque and
     * 0.7f is the dimmed state used while the popup is shown.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_off:
                mPopupWindow.dismiss();
                break;
            case R.id.tv_jl:
                // Opens the record list with 0 passed as its TYPE extra.
                Intent intent = new Intent(this,TransactionRecordActivity.class);
                intent.putExtra("TYPE",0);
                startActivity(intent);
                mPopupWindow.dismiss();
                break;
            case R.id.tv_gl:
                startActivity(new Intent(WalletActivity.this, IPaymentActivity.class));
                mPopupWindow.dismiss();
                break;
        }
    }
}
