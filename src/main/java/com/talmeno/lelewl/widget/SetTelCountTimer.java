/*
 * A 60-second, once-a-second countdown that disables a button, shows the remaining seconds, then
 * restores the button.
 */
package com.talmeno.lelewl.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的 60 秒倒计时，计时中按钮不可点
 */
public class SetTelCountTimer extends CountDownTimer {
    private final TextView button;
    private final CharSequence text;

    public SetTelCountTimer(TextView button) {
        super(60000, 1000);
        this.button = button;
        // The label is captured at construction so onFinish can restore it.
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer seconds are shown: 59999 ms left displays "59s".
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }
}
