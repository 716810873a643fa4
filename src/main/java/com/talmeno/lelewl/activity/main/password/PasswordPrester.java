/*
 * Validates and drives password reset for a PasswordView, calling the auth APIs through
 * TaskExecuter and reporting back through the view's toasts and callbacks. Reset is a chain:
 * sendSMSCode requests a code, resetPassword verifies it with CheckCodeApi, ModifyPwd sends the
 * hashed new password, and logOut ends the session and returns to login. From resetPassword on,
 * each step starts only inside the previous step's success callback, so any failure stops the
 * chain with a toast. The constructor registers this presenter with the view, which is the only
 * shared state.
 */
package com.talmeno.lelewl.activity.main.password;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.network.auth.CheckCodeApi;
import com.talmeno.api.network.auth.GetCodeApi;
import com.talmeno.api.network.auth.ResetPwdApi;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.api.response.auth.RegisterResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.LoginActivity;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.TaskExecuter;

public class PasswordPrester implements PasswordBasePrester{
    private PasswordView passwordView;
    private String TAG = PasswordPrester.class.getSimpleName();

    public PasswordPrester(PasswordView passwordView){
        this.passwordView = passwordView;
        this.passwordView.setPresenter(this);
    }

    /**
     * Shows a loading dialog and starts the resend countdown before the request goes out, so the
     * countdown runs whether or not sending succeeds.
     */
    @Override
    public void sendSMSCode(String mobile,String companyCode,String countryCode) {
        if (TextUtils.isEmpty(mobile)) {
            passwordView.showToast(R.string.mobile_not_be_null);
            return;
        }
        final Dialog dialog = HTApp.getInstance().createLoadingDialog(passwordView.getBaseActivity(),
                passwordView.getBaseActivity().getString(R.string.sending));
        dialog.show();
        passwordView.startTimeDown();
        TaskExecuter.execute(new GetCodeApi(mobile,2), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int what, Object result) {
                // The dialog is dismissed only for a GET_CODE response; on failure the server's
                // own message is shown.
                if (what == ApiCode.GET_CODE) {
                    dialog.dismiss();
                    boolean flag = HTAction.HTTP_CODE_SUCCESS == ((NodeResponse) result).getResponseCode();
                    if (flag) {
                        passwordView.onSendSMSCodeSuccess();
                    } else {
                        passwordView.showToast(((NodeResponse) result).getResponseMessage());
                    }
                }
            }
        });
    }

    /**
     * Checks stop at the first failure, in this order: phone, code, both passwords present,
     * passwords equal, at least six characters. For example, a matching "abc12" passes equality
     * and fails only the length check.
     */
    @Override
    public void resetPassword(String code,String pwd, String pwdAgain,String phone) {

        if (TextUtils.isEmpty(phone)) {
            passwordView.showToast(R.string.mobile_not_be_null);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            passwordView.showToast(R.string.please_input_code);
            return;
        }
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdAgain)) {
            passwordView.showToast(R.string.new_password_cannot_be_empty);
            return;
        }
        if (!pwd.equals(pwdAgain)) {
            passwordView.showToast(R.string.Two_input_password);
            return;
        }
        if (pwd.length()<6){
            passwordView.showToast("请输入6-15位密码");
            return;
        }
        try {
            // The password is changed only from this callback once the code is verified; a failed
            // check shows a wrong-code toast instead.
            TaskExecuter.execute(new CheckCodeApi(phone, 2, code), new HttpAbstractTask.OnResponseCallback() {
                @Override
                public void onResponse(int what, Object result) {
                    if (((NodeResponse) result).getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                        ModifyPwd(phone, pwd);
                    } else {
                        passwordView.showToast(R.string.code_is_wrong);
                    }
                }
            });
        } catch (Exception e) {
            // Errors thrown while submitting the check are only recorded by the crash handler.
            CrashHandler.getInstance().RecordException(e);
        }

    }

    /**
     *  修改密码
     * @param mobile
     * @param password
     */
    private void ModifyPwd(String mobile,String password){
        // The spinner cannot be dismissed by an outside touch, which keeps the screen blocked
        // until the reset request answers.
        final ProgressDialog progressDialog = new ProgressDialog(passwordView.getBaseContext());
        progressDialog.setMessage(passwordView.getBaseContext().getString(R.string.are_reset_password));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // The password is MD5-hashed and upper-cased before sending, never sent as typed.
        String strMd5Pwd = MD5Util.getMD5String(password).toUpperCase();

        TaskExecuter.execute(new ResetPwdApi(mobile, strMd5Pwd), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int what, Object result) {
                // The dialog closes on every response; success logs the user out so they must sign
                // in with the new password.
                progressDialog.dismiss();
                boolean flag = ((RegisterResponse)result).getResponseCode() == HTAction.HTTP_CODE_SUCCESS;
                if (flag) {
                    passwordView.showToast(R.string.password_reset_success);
                    logOut(passwordView.getIsReset());
                } else {
                    passwordView.showToast(R.string.password_reset_failed);
                }
            }
        });

    }

    /**
     * Both logout outcomes are posted to the UI thread before they touch activities or toasts.
     */
    private void logOut(boolean isReset) {
        HTClient.getInstance().getHTLoginManager().logout(0, new HTClient.HTCallBack() {
            @Override
            public void onTransObj(Object obj) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess() {
                passwordView.getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Finishing every open activity before starting login leaves the login
                        // screen as the only one.
                        HTApp.getInstance().finishActivities();
                        passwordView.getBaseActivity().startActivity(new Intent(passwordView.getBaseActivity(), LoginActivity.class));
                        passwordView.getBaseActivity().finish();
                    }
                });
            }

            @Override
            public void onError(String error) {
                passwordView.getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        passwordView.showToast(R.string.logout_failed);
                    }
                });

            }
        });
    }

    @Override
    public void start() {

    }
}
