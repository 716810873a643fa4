/*
 * Second step of setting or changing a six-digit pay password, driven by the TYPE and PSW
 * arguments. The grid view enables the confirm button only while six digits are entered and stores
 * the finished entry in mPasswork. next then compares that entry with the earlier one, or sends it
 * directly, depending on type. Both request methods pass the password through MD5Util.string2MD5,
 * upper-case the result and post it with the user id and session cookie to the same endpoint. They
 * differ only in what they do on success and on status 1002.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jungly.gridpasswordview.GridPasswordView;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.WalletActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ConfirmPasswordFragment extends Fragment {
    private GridPasswordView pswView;
    /**
     * First entry handed over from the previous step under PSW. Type 2 never compares against it.
     */
    private String mPsw;
    /**
     * Set only from onInputFinish, so it stays null until the grid reports a finished entry.
     */
    private String mPasswork;
    /**
     * Flow selector read from the TYPE argument. 1 compares and then creates the password after a
     * shop login, 2 sends the new password without comparing, and 3 compares and then changes it.
     * For any other value next does nothing.
     */
    private int type;
    private TextView tv_hint;
    private Button bt_ok;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_password,container,false);
        // getArguments must be non-null here, so the host has to pass the arguments when it
        // creates the fragment. A missing TYPE reads as 0, which next ignores.
        type = getArguments().getInt("TYPE");
        mPsw = getArguments().getString("PSW");
        tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        // Only type 2 changes the prompt text; the other types keep the layout's default text.
        if (type==2){
            tv_hint.setText("请输入新密码");
        }
        bt_ok = (Button) view.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        pswView = (GridPasswordView) view.findViewById(R.id.pswView);
        pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // The button follows the entry length, so next can only be reached with six
                // digits. Deleting one digit disables the button again.
                if (psw.length()==6){
                    bt_ok.setEnabled(true);
                }else {
                    bt_ok.setEnabled(false);
                }
            }

            @Override
            public void onInputFinish(String psw) {
                mPasswork = psw;
            }
        });
        return view;
    }

    private void next() {
        switch (type){
            case 1:
                // Calling equals on mPsw requires PSW to have been passed. A null mPasswork simply
                // counts as a mismatch.
                if (mPsw.equals(mPasswork)){
                    // Type 1 logs in to the shop first and posts the password only inside the
                    // login callback.
                    BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                        @Override
                        public void onSuccess() {
                            addPasswork(mPasswork);
                        }
                    });

                }else {
                    // On a mismatch the grid is cleared so the user retypes the confirmation. mPsw
                    // keeps its value.
                    T.showShort("俩次输入密码不同，请重新输入");
                    pswView.clearPassword();
                }
                break;
            case 2:
                changePassword();
                break;
            case 3:
                if (mPsw.equals(mPasswork)){
                    changePassword();
                }else {
                    T.showShort("俩次输入密码不同，请重新输入");
                    pswView.clearPassword();
                }
                break;
        }
    }

    private void changePassword() {
        JSONObject object = new JSONObject();
        String payPassword = MD5Util.string2MD5(mPasswork).toUpperCase();
        object.put("payPassword",payPassword);
        object.put("userId", HTApp.getInstance().getUserInfo().getUserId());
        RequestParams params = new RequestParams("https://api.wallet.example/api/payment/newpassword");
        params.setAsJsonContent(true);
        params.setBodyContent(object.toString());
        if (HTClient.getInstance().getHtModel()!=null){
            params.setHeader("Cookie",HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CodeInfo codeInfo = GsonUtils.parse(CodeInfo.class,result);
                int status = codeInfo.getStatus();
                // On success the server message is shown before the activity closes. The null
                // check covers a fragment that was detached during the request.
                if (status==0){
                    T.showShort(codeInfo.getMsg());
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }else if (status == 1002) {
                    BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                        @Override
                        public void onSuccess() {
                            changePassword();
                        }
                    });
                }else{
                    T.showShort(codeInfo.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends the same request body as changePassword but takes the password as a parameter. On
     * status 0 it opens WalletActivity and closes the current activity, and it has no 1002 branch.
     */
    private void addPasswork(String password) {
        JSONObject object = new JSONObject();
        object.put("payPassword", MD5Util.string2MD5(password).toUpperCase());
        object.put("userId", HTApp.getInstance().getUserInfo().getUserId());
        RequestParams params = new RequestParams("https://api.wallet.example/api/payment/newpassword");
        params.setAsJsonContent(true);
        params.setBodyContent(object.toString());
        if (HTClient.getInstance().getHtModel()!=null){
            params.setHeader("Cookie",HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CodeInfo codeInfo = GsonUtils.parse(CodeInfo.class,result);
                int status = codeInfo.getStatus();
                String msg = codeInfo.getMsg();
                if (status==0){
                    // Returns early when the fragment is detached, since both startActivity and
                    // finish need the host activity.
                    if (getActivity() == null) {
                        return;
                    }
                    startActivity(new Intent(getContext(),WalletActivity.class));
                    getActivity().finish();
                }
                else{
                    T.showShort(msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort("网络错误");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
