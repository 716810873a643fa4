/*
 * Declares the two password-reset actions a presenter must offer: sending an SMS code and
 * resetting the password.
 */
package com.talmeno.lelewl.activity.main.password;

import com.talmeno.lelewl.activity.BasePresenter;

public interface PasswordBasePrester extends BasePresenter{
    void sendSMSCode(String phone,String companyCode,String countryCode);

    void resetPassword(String code,String pwd,String pwdAgain,String phone);

}
