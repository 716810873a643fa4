/*
 * Screen contract for password reset: input getters, toast display, resend countdown control and
 * the code-sent callback the presenter calls.
 */
package com.talmeno.lelewl.activity.main.password;

import com.talmeno.lelewl.activity.BaseView;

public interface PasswordView extends BaseView<PasswordPrester>{
    void showToast(Object info);

    String getMobile();

    String getPwd();

    String getConfimPwd();

    String getSMSCode();

    String getCountryCode();

    String getCountryName();

    boolean getIsReset();

    void finishTimeDown();

    void startTimeDown();

    void onSendSMSCodeSuccess();
}
