/*
 * Verifies the user with an SMS code before the pay password is reset. The phone number comes from
 * the app's user info and is shown on screen. The code button requests a code with type 3 and
 * starts a countdown on that button, and the confirm button checks the entered code with the same
 * phone and type. When the check succeeds, PasswordActivity opens with TYPE 3 and the current
 * activity closes; otherwise the server message is shown.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.network.auth.CheckCodeApi;
import com.talmeno.api.network.auth.GetCodeApi;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.PasswordActivity;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.widget.SetTelCountTimer;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.utils.TaskExecuter;

public class FindPayPasswordFragment extends Fragment implements View.OnClickListener{

    private SetTelCountTimer telCountTimer;
    private TextView tv_account;
    /**
     * Read once in setView and reused by both the send request and the check request, so both use
     * the same number.
     */
    private String phone;
    private Button btn_code;
    private EditText et_code;
    private Button btn_ok;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_pay_password,container,false);
        initView(view);
        setView();
        setListener();
        return view;
    }

    private void setView() {
        phone = HTApp.getInstance().getUserInfo().getPhone();
        tv_account.setText(phone);
    }

    private void setListener() {
        btn_code.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    private void initView(View view) {
        tv_account = (TextView) view.findViewById(R.id.tv_account);
        btn_code = (Button) view.findViewById(R.id.btn_code);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        et_code = (EditText) view.findViewById(R.id.et_code);
        // The timer is bound to btn_code, so the button must be found before the timer is created.
        telCountTimer  = new SetTelCountTimer(btn_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_code:
                sendCode();
                break;
            case R.id.btn_ok:
                next();
                break;
        }
    }

    private void next() {
        String code = et_code.getText().toString().trim();
        // Blank input stops here, before any request is made.
        if (code.isEmpty()){
            T.showShort("请输入验证码");
            return;
        }
        // Any exception thrown while submitting the check is recorded through CrashHandler instead
        // of propagating.
        try {
            TaskExecuter.execute(new CheckCodeApi(phone, 3, code), new HttpAbstractTask.OnResponseCallback() {
                @Override
                public void onResponse(int statusCode, Object obj) {
                    NodeResponse nodeResponse = (NodeResponse) obj;
                    int responseCode = nodeResponse.getResponseCode();
                    // Only the success code continues. The activity check handles a fragment that
                    // was detached while waiting for the response.
                    if (responseCode==HTAction.HTTP_CODE_SUCCESS){
                        if (getActivity() == null) {
                            return;
                        }
                        Intent intent = new Intent(getContext(), PasswordActivity.class);
                        intent.putExtra("TYPE",3);
                        startActivity(intent);
                        getActivity().finish();
                    }else{
                        T.showShort(nodeResponse.getResponseMessage());
                    }
                }
            });
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }
    }

    private void sendCode() {
        // The loading dialog and the countdown both start before the request, so the button is
        // locked even if sending fails.
        final Dialog dialog = HTApp.getInstance().createLoadingDialog(getContext(), getContext().getString(R.string.sending));
        dialog.show();
        startTimeDown();
        TaskExecuter.execute(new GetCodeApi(phone, 3), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int statusCode, Object obj) {
                // The dialog is dismissed and the result handled only when the callback's status
                // code equals ApiCode.GET_CODE.
                if (statusCode== ApiCode.GET_CODE){
                    dialog.dismiss();
                    NodeResponse response = (NodeResponse) obj;
                    if (HTAction.HTTP_CODE_SUCCESS == response.getResponseCode()){
                        onSendSMSCodeSuccess();
                    } else {
                        T.showShort(response.getResponseMessage());
                    }
                }
            }
        });
    }

    public void onSendSMSCodeSuccess() {
        T.showShort("验证码发送成功");
    }

    /**
     * The null check covers a call made before initView has created the timer.
     */
    public void startTimeDown() {
        if (telCountTimer!=null) {
            telCountTimer.start();
        }
    }

    /**
     * Calls onFinish on the timer directly, and skips the call when the timer is null.
     */
    public void finishTimeDown() {
        if (telCountTimer!=null) {
            telCountTimer.onFinish();
        }
    }
}
