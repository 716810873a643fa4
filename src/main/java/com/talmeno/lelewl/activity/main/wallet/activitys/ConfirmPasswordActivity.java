/*
 * Confirmation step of the pay-password flow: it takes a mode and a password string from the
 * launching intent and hands both to the confirmation fragment as arguments. In mode 1 the back
 * arrow and its spacer are hidden and the back key is swallowed, so the screen cannot be left with
 * back. The mode is read with PasswordActivity's extra key, so both screens use the same name.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.ConfirmPasswordFragment;

/**
 * 修改支付密码二次确认界面
 */

public class ConfirmPasswordActivity extends BaseActivity {
    private int type;
    public static final String PSW = "PSW";
    private String mPsw;
    private ImageView iv_back;
    private View view_temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        Intent intent = getIntent();
        // A missing extra yields 0, which keeps normal navigation; only 1 locks the screen.
        type = intent.getIntExtra(PasswordActivity.TYPE, 0);
        mPsw = intent.getStringExtra(PSW);
        setTitle("确认支付密码");


        iv_back = (ImageView) findViewById(R.id.iv_back);
        view_temp = findViewById(R.id.view_temp);

        if(type == 1){
            iv_back.setVisibility(View.GONE);
            view_temp.setVisibility(View.GONE);
        }

        ConfirmPasswordFragment confirmPasswordFragment = (ConfirmPasswordFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if(null == confirmPasswordFragment){
            confirmPasswordFragment = new ConfirmPasswordFragment();
            // The mode and password travel as arguments so the fragment reads them from its own
            // bundle rather than from the activity.
            Bundle bundle = new Bundle();
            bundle.putInt(PasswordActivity.TYPE, type);
            bundle.putString(PSW, mPsw);
            confirmPasswordFragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, confirmPasswordFragment);
            transaction.commit();
        }
    }

    //不保存界面状态
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }

    //添加支付密码的时候，拦截返回键操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the press so the activity stays open; other keys and modes get
        // default handling.
        if(type == 1 && keyCode == event.KEYCODE_BACK ) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
