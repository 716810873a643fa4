/*
 * Builds a recharge screen whose payment path is picked by the RECHARGE_TYPE and COMMODITY_TYPE
 * arguments. Type 1 logs in to the shop through loginShop and then asks the server for an Alipay
 * order, handing the result to PayUtil with mhandler, which reports the outcome. Type 2 opens a
 * popup with a password grid; finishing the grid input logs in, posts the hashed password and
 * amount through balancePay, and dismisses the popup. onCreateView must run initView before
 * setView and setListener, because both use the views and popup created there. The amount typed at
 * the last pay click is kept in mMoney and read later by both paths.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jungly.gridpasswordview.GridPasswordView;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.alipay.PayResult;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.lelewl.activity.main.wallet.bean.PayBean;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.PayUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.Param;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class RechargeFragment extends Fragment implements View.OnClickListener {
    /**
     * Read once from the arguments: 1 selects the Alipay path and 2 selects the
     * balance-with-password path, in both setView and onClick.
     */
    private int recharge_type;
    private ImageView iv_icon;
    private TextView tv_bili;
    private TextView tv_fh;
    private TextView tv_recharge_type;
    private Button bt_pay;
    private EditText et_money;
    private TextView tv_recharge_type_2;

    private PopupWindow mPopupWindow;
    private View mViewPopup;
    private ImageView iv_off;
    private TextView popup_tv_money;
    private GridPasswordView popup_psw_view;
    /**
     * Trimmed amount captured on each pay click; the asynchronous login callbacks read it later,
     * so they use the value from the most recent click.
     */
    private String mMoney;
    /**
     * Sent as the "type" field of the Alipay order request, and on the Alipay path decides whether
     * the amount field accepts decimals.
     */
    private int commodity_type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Argument reading, view lookup, view setup and listeners run in this order, so every
        // field is set before setView or setListener touches it.
        View inflate = inflater.inflate(R.layout.fragment_recharge, container, false);
        Bundle arguments = getArguments();
        // A missing key gives 0, which matches no case in setView or onClick, so the layout keeps
        // its defaults and a pay click stops after the empty check.
        recharge_type = arguments.getInt("RECHARGE_TYPE");
        commodity_type = arguments.getInt("COMMODITY_TYPE");
        initView(inflate);
        setView();
        setListener();
        return inflate;
    }

    private void setView() {
        // The input type limits the soft keyboard: the balance path and commodity type 2 allow
        // whole numbers only, while other Alipay recharges also allow a decimal point.
        switch (recharge_type) {
            case 1:
                iv_icon.setImageResource(R.drawable.icon_alipay);
                tv_recharge_type.setText("支付宝");
                if(commodity_type == 2){
                    et_money.setInputType(InputType.TYPE_CLASS_NUMBER);
                    tv_bili.setVisibility(View.VISIBLE);
                    tv_recharge_type_2.setText("充值积分");
                    tv_fh.setVisibility(View.GONE);
                }else{
                    et_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    tv_bili.setVisibility(View.GONE);
                    tv_recharge_type_2.setText("充值余额");
                    tv_fh.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                et_money.setInputType(InputType.TYPE_CLASS_NUMBER);
                iv_icon.setImageResource(R.drawable.icon_yu_e);
                tv_recharge_type.setText("余额");
                tv_recharge_type_2.setText("充值积分");
                tv_bili.setVisibility(View.VISIBLE);
                tv_fh.setVisibility(View.INVISIBLE);

        }
    }

    private void setListener() {
        bt_pay.setOnClickListener(this);
        // Once every grid cell is filled, the typed password is passed on only after loginShop
        // succeeds; a failed login leaves the popup open.
        popup_psw_view.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(final String psw) {
                BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                    @Override
                    public void onSuccess() {
                        balancePay(mMoney, psw);
                        // Dismissing here also runs the dismiss listener, which restores the
                        // window alpha and empties the grid.
                        mPopupWindow.dismiss();
                    }
                });
            }
        });
        // Runs for every way the popup closes (close icon, outside touch, after payment), so the
        // dimming is always undone and a reopened popup starts with an empty grid.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                popup_psw_view.clearPassword();
            }
        });
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /**
                 * 控制小数点后两位
                 * */
                if (s.toString().contains(".")) {
                    // Keeps at most two digits after the point: for "12.345" the length is 6 and
                    // the point is at index 2, so 6-1-2=3 exceeds 2 and the text becomes the first
                    // 5 chars, "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        // setText makes the watcher fire again, but the shortened text passes this
                        // check, so it does not loop.
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        et_money.setText(s);
                        et_money.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the point.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    et_money.setText(s);
                    et_money.setSelection(2);
                }


                // Blocks leading zeros: "05" starts with 0, is longer than 1 and its second char
                // is not ".", so it is cut back to "0"; "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    et_money.setText(s.subSequence(0, 1));
                    et_money.setSelection(1);
                    return;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView(View view) {
        iv_icon = view.findViewById(R.id.iv_icon);
        tv_bili = view.findViewById(R.id.tv_bili);
        tv_fh = view.findViewById(R.id.tv_fh);
        bt_pay = view.findViewById(R.id.bt_pay);
        et_money = view.findViewById(R.id.et_money);
        tv_recharge_type_2 = view.findViewById(R.id.tv_recharge_type_2);
        tv_recharge_type = view.findViewById(R.id.tv_recharge_type);
        // The popup is built once per view with a null parent and wrap-content size; being
        // focusable lets the password grid take keyboard input, and with a background set an
        // outside touch dismisses it.
        mViewPopup = LayoutInflater.from(getContext()).inflate(R.layout.item_popup_pay, null);
        mPopupWindow = new PopupWindow(mViewPopup, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_popup));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        iv_off = mViewPopup.findViewById(R.id.iv_off);
        iv_off.setOnClickListener(this);
        popup_tv_money = mViewPopup.findViewById(R.id.tv_money);
        popup_psw_view = mViewPopup.findViewById(R.id.pswView);
    }

    /**
     * Dims or restores the whole host window by setting its alpha, within 0.0 to 1.0; 0.7 is used
     * while the popup shows and 1 when it closes. Needs the fragment to be attached to an
     * activity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bt_pay:
                // Whitespace-only input trims to empty and is rejected with a toast before either
                // payment path starts.
                mMoney = et_money.getText().toString().trim();
                if (mMoney.length() <= 0) {
                    T.showShort("不能为空");
                    return;
                }
                switch (recharge_type) {
                    case 1:
                        // Alipay path: the order is only requested after the shop login succeeds.
                        BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                            @Override
                            public void onSuccess() {
                                aliPay(mMoney);
                            }
                        });
                        break;
                    case 2:
                        // Balance path: no request yet; the popup shows the amount and waits for
                        // the password grid to be filled.
                        popup_tv_money.setText("¥" + mMoney);
                        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                        backgroundAlpha(0.7f);

                        break;
                }

                break;
            case R.id.iv_off:
                mPopupWindow.dismiss();
                break;
        }
    }

    /**
     * 余额支付
     */
    private void balancePay(String beans, String payPass) {
        // The password is sent as its uppercase MD5 hex, not as plain text.
        payPass = MD5Util.string2MD5(payPass).toUpperCase();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("beans", beans);
        jsonObject.put("userId", HTApp.getInstance().getUserInfo().getUserId());
        jsonObject.put("password", payPass);
        RequestParams params = new RequestParams("https://api.wallet.example/api/payment/beans");
        params.setAsJsonContent(true);
        params.setBodyContent(jsonObject.toString());
        // The session cookie is attached only when a client model exists; otherwise the request
        // goes out without it.
        if (HTClient.getInstance().getHtModel() != null) {
            params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Status 0 closes the host activity, if still attached, and shows the server
                // message; any other status only shows the message, leaving the popup closed.
                CodeInfo codeInfo = GsonUtils.parse(CodeInfo.class, result);
                if (codeInfo.getStatus() == 0) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    T.showShort(codeInfo.getMsg());
                } else {
                    T.showShort(codeInfo.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort("网络错误");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //支付宝
    private void aliPay(String totalPay) {
        // Sends the user id, the amount exactly as typed and commodity_type as form parameters.
        List<Param> params = new ArrayList<>();
        params.add(new Param("userId", HTApp.getInstance().getUserInfo().getUserId()));
        params.add(new Param("totalPay", totalPay));
        params.add(new Param("type", String.valueOf(commodity_type)));
        new HTHttpUtils(getContext()).post(params, "https://api.wallet.example/api/app/pay", new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                PayBean payBean = GsonUtils.parse(PayBean.class, jsonObject.toString());
                // Code 0 means the response carries an order string, which PayUtil gets together
                // with mhandler so the payment result comes back there; other codes show the
                // server message.
                if (payBean.getCode() == 0) {
                    final String payinfo = payBean.getData().getPayInfo();
                    PayUtil payUtil = new PayUtil(getActivity(), mhandler);
                    payUtil.AliPay(payinfo);
                } else {
                    T.showShort(payBean.getMsg());
                }
            }

            @Override
            public void onFailure(String e) {
                T.showShort(e);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private final Handler mhandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Messages with what 1 carry a result string that PayResult splits into
                    // fields.
                    PayResult payResult = new PayResult((String) msg.obj);

                    /*
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();

                    // Only the status decides what happens: 9000 closes the activity, 8000 shows a
                    // pending notice, anything else shows a failure notice.
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        T.showShort("支付成功");
                        getActivity().finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        T.showShort("支付结果确认中");
                    } else {
                        T.showShort("未支付成功");
                    }
                    break;
                }
                case 2: {
                    boolean isok = (boolean) msg.obj;
                    break;
                }
            }
        }
    };
}
