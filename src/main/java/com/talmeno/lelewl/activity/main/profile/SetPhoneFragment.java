/*
 * Lets the user change their phone number in two steps: request an SMS code for the typed number,
 * then submit that code. sendCode shows a loading dialog, starts the countdown on the code button
 * and runs GetCodeApi; next runs CheckCodeApi and, only on success, posts the new number with the
 * user id, token and session cookie through xUtils. A successful update is written into the shared
 * LocalUserInfo held by HTApp before the host activity is finished. Views and the timer are bound
 * in onCreateView before any click can arrive.
 */
package com.talmeno.lelewl.activity.main.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.network.auth.CheckCodeApi;
import com.talmeno.api.network.auth.GetCodeApi;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.widget.SetTelCountTimer;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.TaskExecuter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 设置、更改手机号
 * 注意userinfo的更改
 */
public class SetPhoneFragment extends Fragment implements View.OnClickListener {
    /**
     * Read again on each click by both sendCode and next, so the number checked and saved is
     * whatever the field holds at submit time.
     */
    private EditText tv_account;
    private Button btn_code;
    private Button btn_ok;
    private EditText et_code;
    //定时器
    private SetTelCountTimer telCountTimer;

    public SetPhoneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_set_phone, container, false);
        // initView must run before setListener, which attaches listeners to the buttons found
        // here.
        initView(view);
        setListener();
        return view;
    }

    private void setListener() {
        btn_code.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    private void initView(View view) {
        tv_account = (EditText) view.findViewById(R.id.tv_account);
        btn_code = (Button) view.findViewById(R.id.btn_code);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        et_code = (EditText) view.findViewById(R.id.et_code);
        // The timer is built around btn_code, so it can only be created after that button is
        // looked up.
        telCountTimer = new SetTelCountTimer(btn_code);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.btn_code:
                sendCode();
                break;
            case R.id.btn_ok:
                next();
                break;
        }
    }

    private void next() {
        final String phone = tv_account.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // Only the code is checked for emptiness; the phone text is passed on as typed, after
        // trimming.
        if (code.isEmpty()) {
            T.showShort("请输入验证码");
            return;
        }
        //验证验证码
        try {
            // Passes the same type value 1 as sendCode. The result is cast to NodeResponse, and on
            // failure the server's own message is shown.
            TaskExecuter.execute(new CheckCodeApi(phone, 1, code), new HttpAbstractTask.OnResponseCallback() {
                @Override
                public void onResponse(int code, Object result) {
                    NodeResponse response = (NodeResponse) result;
                    String responseMessage = response.getResponseMessage();
                    if (response.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                        //校验成功,更新手机号
                        String url = "https://api.example/api/user/updatemydetail";
                        RequestParams params = new RequestParams(url);
                        params.addParameter("userid", HTApp.getInstance().getUserInfo().getUserId());
                        params.addParameter("tokenid", HTApp.getInstance().getUserInfo().getTokenid());
                        // LoginName carries the new number, while userid and tokenid identify the
                        // current session.
                        params.addParameter("LoginName", phone);
                        // The cookie header is added only when the client model exists.
                        if (HTClient.getInstance().getHtModel() != null) {
                            params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
                        }
                        // Runs asynchronously; only onSuccess has behaviour, and the other
                        // callbacks are left empty.
                        x.http().post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // getInt throws JSONException when the key is missing or not
                                    // numeric, and that is caught below.
                                    int responseCode = jsonObject.getInt("ResponseCode");
                                    if (responseCode == HTAction.HTTP_CODE_SUCCESS) {
                                        T.showShort("修改成功");
                                        // Updates the shared user object and stores it back, so
                                        // other screens see the new phone.
                                        LocalUserInfo userInfo = HTApp.getInstance().getUserInfo();
                                        userInfo.setPhone("" + phone);
                                        HTApp.getInstance().setUserInfo(userInfo);
                                        // getActivity returns null once the fragment is detached
                                        // before the response arrives.
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    } else {
                                        T.showShort("修改失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });

                    } else {
                        T.showShort(responseMessage);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions raised while submitting the check task are recorded instead of
            // propagating.
            CrashHandler.getInstance().RecordException(e);
        }


    }

    private void sendCode() {
        final String phone = tv_account.getText().toString().trim();
        // The dialog is dismissed only inside a response tagged GET_CODE.
        final Dialog dialog = HTApp.getInstance().createLoadingDialog(getContext(), getContext().getString(R.string.sending));
        dialog.show();
        // The countdown starts before the request result is known.
        startTimeDown();
        TaskExecuter.execute(new GetCodeApi(phone, 1), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int code, Object result) {
                // Only responses tagged GET_CODE are handled; any other code is ignored.
                if (code == ApiCode.GET_CODE) {
                    dialog.dismiss();
                    NodeResponse response = (NodeResponse) result;
                    if (HTAction.HTTP_CODE_SUCCESS == response.getResponseCode()) {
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

    //开始倒计时
    public void startTimeDown() {
        // The null check covers calls made before initView has created the timer.
        if (telCountTimer != null) {
            telCountTimer.start();
        }
    }

    //结束倒计时
    public void finishTimeDown() {
        if (telCountTimer != null) {
            // Calls the timer's finish handler directly rather than waiting for the countdown to
            // run out.
            telCountTimer.onFinish();
        }
    }
}
