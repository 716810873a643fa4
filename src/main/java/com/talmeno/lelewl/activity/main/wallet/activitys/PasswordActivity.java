/*
 * First step of the pay-password flow: the mode from the intent decides the title, whether the
 * back arrow and spacer show, and whether the back key is swallowed, and it is forwarded to the
 * password fragment. Mode 1 is the add-password path; any other value, including a missing extra
 * that reads as 0, is the change-password path.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.fragments.PasswordFragment;

/**
 * 支付密码界面
 */

public class PasswordActivity extends BaseActivity {
    private  int type;
    /**
     * Extra and argument key for the mode; ConfirmPasswordActivity reads the same key.
     */
    public static final String TYPE = "TYPE";
    private ImageView iv_back;
    private View view_temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // The views are looked up before the mode check because hiding them in mode 1 needs both
        // references.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        view_temp = findViewById(R.id.view_temp);

        type = getIntent().getIntExtra(TYPE, 0);
        if(type == 1){
            setTitle("添加支付密码");
            iv_back.setVisibility(View.GONE);
            view_temp.setVisibility(View.GONE);
        }else{
            setTitle("修改支付密码");
        }
        setTitleCenter();

        PasswordFragment passwordFragment = (PasswordFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if(null == passwordFragment){
            passwordFragment = new PasswordFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(TYPE, type);
            passwordFragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, passwordFragment);
            transaction.commit();
        }
    }

    //添加支付密码的时候，拦截返回键操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press in mode 1; other keys and modes get default
        // handling.
        if(type == 1 && keyCode == event.KEYCODE_BACK ) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
