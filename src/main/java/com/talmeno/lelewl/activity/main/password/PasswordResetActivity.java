/*
 * One screen serves both password flows, and the isReset intent extra tells them apart. The
 * buttons forward the field values to a presenter, which calls back through showToast, the
 * countdown methods and onSendSMSCodeSuccess. The presenter sets itself through setPresenter
 * during construction, and the country is fixed to +86 and the string for China.
 */
package com.talmeno.lelewl.activity.main.password;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.widget.SetTelCountTimer;

/**
 * 找回密码（登录页，isReset=false）与修改密码（设置页，isReset=true）：短信验证码后设置新密码
 */
public class PasswordResetActivity extends BaseActivity implements PasswordView {

    private PasswordPrester presenter;
    private EditText et_mobile;
    private EditText et_code;
    private EditText et_password;
    private EditText et_password_again;
    private Button btn_code;
    private SetTelCountTimer telCountTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        et_mobile = findViewById(R.id.et_mobile);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        et_password_again = findViewById(R.id.et_password_again);
        btn_code = findViewById(R.id.btn_code);
        // The countdown is bound to the code button before the presenter exists, so startTimeDown
        // and finishTimeDown work as soon as the presenter calls them.
        telCountTimer = new SetTelCountTimer(btn_code);
        new PasswordPrester(this);
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendSMSCode(getMobile(), null, getCountryCode());
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resetPassword(getSMSCode(), getPwd(), getConfimPwd(), getMobile());
            }
        });
    }

    @Override
    public void setPresenter(PasswordPrester presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getBaseActivity() {
        return this;
    }

    @Override
    public void showToast(Object info) {
        // An Integer is taken as a string resource id; anything else is shown as text, and null as
        // the word null.
        if (info instanceof Integer) {
            T.showShort((Integer) info);
        } else {
            T.showShort(String.valueOf(info));
        }
    }

    @Override
    public String getMobile() {
        // The mobile number and the code are trimmed, but the passwords are passed as typed, so
        // spaces in a password are kept.
        return et_mobile.getText().toString().trim();
    }

    @Override
    public String getPwd() {
        return et_password.getText().toString();
    }

    @Override
    public String getConfimPwd() {
        return et_password_again.getText().toString();
    }

    @Override
    public String getSMSCode() {
        return et_code.getText().toString().trim();
    }

    @Override
    public String getCountryCode() {
        return "+86";
    }

    @Override
    public String getCountryName() {
        return getString(R.string.china);
    }

    @Override
    public boolean getIsReset() {
        // A missing extra defaults to false.
        return getIntent().getBooleanExtra("isReset", false);
    }

    @Override
    public void finishTimeDown() {
        telCountTimer.cancel();
        // After cancel stops the countdown, calling onFinish directly runs its end handling at
        // once instead of waiting for the time to run out.
        telCountTimer.onFinish();
    }

    @Override
    public void startTimeDown() {
        telCountTimer.start();
    }

    @Override
    public void onSendSMSCodeSuccess() {
        T.showShort(R.string.code_sent);
    }
}
