/*
 * Runs a withdrawal screen: when its view is built it fetches the user's balance and the first
 * saved payout account, then lets the user type an amount, pick a payout type and confirm.
 * Confirming checks the amount, shows a popup with a grid password field, and when the password is
 * complete it logs in again and posts the withdrawal. The fields cardMessageId, payType and mMoney
 * carry state between the confirm click and that request. A new account can also arrive over
 * EventBus from the account picker screen and replace the loaded default.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jungly.gridpasswordview.GridPasswordView;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.PayAccountActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.TxgzActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.BalanceBean;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.lelewl.activity.main.wallet.bean.PayAccountListInfo;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WithdrawalFragment extends Fragment implements View.OnClickListener {
    private TextView tv_guiding;
    private PopupWindow mPopupWindow;
    private ImageView iv_off;
    private TextView popup_tv_money;
    private TextView tv_tixian;
    private TextView tv_yu_e;
    private EditText et_money;
    private RadioGroup radio_group;
    private Button bt_ok;
    private View mViewPopup;
    private RelativeLayout rl_account;
    private GridPasswordView popup_psw_view;
    /**
     * Id of the chosen payout account; it stays at the int default of 0 until downData or
     * getAccountInfo sets it, and bt_ok treats 0 as no account chosen.
     */
    private int cardMessageId;
    /**
     * Payout type sent as takeMoneyType; it is 0, 1 or 2 from the radio buttons and is set to 2 in
     * initView.
     */
    private int payType = 0;
    /**
     * Amount text captured on the bt_ok click and sent as typed by drawMoney, so it must not be
     * read before a confirm click.
     */
    private String mMoney;
    private TextView tv_account;
    private TextView popup_tv_explain;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime rather than the view lifetime, so
        // getAccountInfo can be called while the activity for choosing an account is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_withdrawal, container, false);
        // initView must run first, because setListener attaches to the views and the popup that
        // initView creates.
        initView(inflate);
        setListener();
        downData();
        downLoad();
        return inflate;
    }

    private void downLoad() {
        // Status 0 shows the total balance as a plain double string, for example 1234.5 becomes
        // "1234.5", which tv_tixian later parses back. Status 1002 logs in again and repeats this
        // request after each successful login. Any other status changes nothing.
        new HTHttpUtils(getContext()).get(String.format("https://api.wallet.example/app/payment/myBalance?userId=%s", HTApp.getInstance().getUserInfo().getUserId()), new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                BalanceBean balanceBean = GsonUtils.parse(BalanceBean.class, response.toString());
                int code = balanceBean.getStatus();
                if (code == 0) {
                    double totalMoney = balanceBean.getData().getTotalMoney();
                    tv_yu_e.setText(totalMoney + "");
                } else if (code == 1002) {
                    BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                        @Override
                        public void onSuccess() {
                            downLoad();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String error) {
                T.showShort("网络错误");
            }
        });
    }

    private void downData() {
        // Requests the first page of up to 10 saved accounts and uses only the first one as the
        // default payout account.
        RequestParams entity = new RequestParams("https://api.wallet.example/app/cardMessage/cardMessages");
        HTApp app = HTApp.getInstance();
        entity.addParameter("userId", app.getUserInfo().getUserId());
        entity.addParameter("page", 1);
        entity.addParameter("rows", 10);
        // The session cookie is attached only when the client has a model, and otherwise the
        // request goes out without it.
        if (HTClient.getInstance().getHtModel() != null) {
            entity.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String resultFromNet) {
                PayAccountListInfo payAccountListInfo = GsonUtils.parse(PayAccountListInfo.class, resultFromNet);
                int code = payAccountListInfo.getStatus();
                if (code == 0) {
                    List<PayAccountListInfo.DataBean.ListBean> list = payAccountListInfo.getData().getList();
                    // An empty list leaves cardMessageId at 0 and the account label unchanged, so
                    // confirming then stops at the account check.
                    if (list.size() > 0) {
                        PayAccountListInfo.DataBean.ListBean listBean = list.get(0);
                        int cardMessageId = listBean.getCardMessageId();
                        WithdrawalFragment.this.cardMessageId = cardMessageId;
                        String cardMessageAddress = listBean.getCardMessageAddress();
                        tv_account.setText(cardMessageAddress);
                    }
                } else if (code == 1002) {
                    BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                        @Override
                        public void onSuccess() {
                            downData();
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort("网络错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setListener() {
        tv_guiding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TxgzActivity.class);
                startActivity(intent);
            }
        });
        tv_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the shown balance into the amount field to withdraw everything. It is
                // skipped while the balance text is still empty.
                String yue = tv_yu_e.getText().toString();
                if (!yue.isEmpty()) {
                    double money = Double.parseDouble(yue);
                    et_money.setText(money + "");
                }
            }
        });
        popup_psw_view.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            //监听密码输入
            @Override
            public void onTextChanged(String s) {

            }

            //密码输入完毕
            @Override
            public void onInputFinish(String psw) {
                // Logs in again before sending, so the withdrawal request goes out with a fresh
                // session. Dismissing afterwards fires the dismiss listener, which clears the grid
                // and restores the window alpha.
                BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                    @Override
                    public void onSuccess() {
                        drawMoney(psw);
                        mPopupWindow.dismiss();
                    }
                });
            }
        });

        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps the amount to a money format by rewriting the field. Each setText calls this
            // method again, but the rewritten text passes every check, so it stops after one pass.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Cuts the text to two decimals: "12.345" has its dot at index 2 and 6 - 1 - 2
                    // = 3 > 2, so it becomes "12.34" with the cursor at the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        et_money.setText(s);
                        et_money.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    et_money.setText(s);
                    et_money.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "05" is cut back to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_money.setText(s.subSequence(0, 1));
                        et_money.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs both when the close icon is tapped and when the popup is dismissed after the
        // password is entered, so the dimming is always undone and a half typed password is never
        // left in the grid.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                popup_psw_view.clearPassword();
            }
        });

        rl_account.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches none of the three buttons leaves payType unchanged.
                switch (checkedId) {
                    case R.id.rb_0:
                        payType = 0;
                        break;
                    case R.id.rb_1:
                        payType = 1;
                        break;
                    case R.id.rb_2:
                        payType = 2;
                        break;
                }

            }
        });

    }

    /**
     * Sets the alpha of the host activity's whole window, which is 0.7 while the popup is shown
     * and 1 when it closes. It needs the fragment to be attached, since getActivity is used
     * directly.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    private void initView(View inflate) {
        tv_guiding = (TextView) inflate.findViewById(R.id.tv_guiding);
        tv_tixian = (TextView) inflate.findViewById(R.id.tv_tixian);
        tv_yu_e = (TextView) inflate.findViewById(R.id.tv_yu_e);
        rl_account = (RelativeLayout) inflate.findViewById(R.id.rl_account);
        tv_account = (TextView) inflate.findViewById(R.id.tv_account);
        et_money = (EditText) inflate.findViewById(R.id.et_money);
        radio_group = (RadioGroup) inflate.findViewById(R.id.radio_group);
        // The third radio button is checked before the change listener exists, so the listener
        // does not run here and payType has to be set by hand to match it.
        RadioButton rb = (RadioButton) radio_group.getChildAt(2);
        rb.setChecked(true);
        payType = 2;
        bt_ok = (Button) inflate.findViewById(R.id.bt_ok);
        // The popup view is inflated with no parent and kept, so the same popup, grid and labels
        // are reused for every confirm.
        mViewPopup = LayoutInflater.from(getContext()).inflate(R.layout.item_popup_pay_2, null);
        mPopupWindow = new PopupWindow(mViewPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_popup));
        // Focusable lets the password grid take keyboard input. Outside touch dismisses it and
        // runs the dismiss listener.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        iv_off = (ImageView) mViewPopup.findViewById(R.id.iv_off);
        iv_off.setOnClickListener(this);
        popup_tv_money = (TextView) mViewPopup.findViewById(R.id.tv_money);
        popup_psw_view = (GridPasswordView) mViewPopup.findViewById(R.id.pswView);
        popup_tv_explain = (TextView) mViewPopup.findViewById(R.id.tv_explain);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_off:
                mPopupWindow.dismiss();
                break;
            // Opens the account picker with TYPE 1. The chosen account comes back through
            // getAccountInfo rather than an activity result.
            case R.id.rl_account:
                Intent intent = new Intent(getContext(), PayAccountActivity.class);
                intent.putExtra("TYPE",1);
                startActivity(intent);
                break;
            case R.id.bt_ok:
                // The checks run in this order: empty amount, missing account, below 100, then the
                // cap on types 0 and 1. Each one shows a toast and stops, and the popup opens only
                // if all of them pass.
                mMoney = et_money.getText().toString().trim();
                if (mMoney.isEmpty()) {
                    T.showShort("请输入金额");
                    return;
                }
                if (cardMessageId == 0) {
                    T.showShort("请选择银行卡");
                    return;
                }
                // Parsing is expected to succeed because the text watcher keeps the field to
                // digits with at most one dot.
                Double money = Double.parseDouble(mMoney);
                if(money < 100){
                    T.showShort("提现金额不能少于100");
                    return;
                }
                // Only types 0 and 1 are capped, so 40000 with type 2 still reaches the popup,
                // while 50 is refused for every type.
                if ((payType == 0 || payType == 1) && money > 30000) {
                    T.showShort("单笔提现30000以上需提前预约。");
                    return;

                }
                // The explanation text follows payType, and the popup shows the amount as typed
                // after a currency sign.
                if (payType == 0) {
                    popup_tv_explain.setText("扣手续为提现金额的1‰");
                } else if (payType == 1) {
                    popup_tv_explain.setText("预计12小时内到账，免手续费。");
                } else if (payType == 2) {
                    popup_tv_explain.setText("单笔提现30000以上需提前预约。");
                }
                popup_tv_money.setText("¥" + mMoney);
                mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                backgroundAlpha(0.7f);
                break;
        }
    }

    /**
     * Sends the withdrawal as a JSON body built from the chosen account, user, payout type, the
     * amount string and the password hash. It relies on bt_ok having set mMoney and on the
     * password popup having been reached.
     */
    private void drawMoney(String psw) {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        // The password is sent only as its MD5 hash, upper cased.
        String psw2md5 = MD5Util.string2MD5(psw).toUpperCase();
        try {
            jsonObject.put("cardMessageId", cardMessageId);
            jsonObject.put("userId", HTApp.getInstance().getUserInfo().getUserId());
            jsonObject.put("takeMoneyType", payType);
            jsonObject.put("takeMoneySum", mMoney);
            jsonObject.put("password", psw2md5);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams requestParams = new RequestParams("https://api.wallet.example/app/takeMoney/takeMoneys");
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(jsonObject.toString());
        // The user id is sent a second time as a request parameter, in addition to being in the
        // JSON body.
        requestParams.addParameter("userId", HTApp.getInstance().getUserInfo().getUserId());
        if (HTClient.getInstance().getHtModel() != null) {
            requestParams.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CodeInfo codeInfo = GsonUtils.parse(CodeInfo.class, result);
                int code = codeInfo.getStatus();
                // A status of 0 closes the host activity if the fragment is still attached. The
                // server message is shown as a toast for every status, success included.
                if (code == 0 && getActivity() != null) {
                    getActivity().finish();
                }
                T.showShort(codeInfo.getMsg());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors are shown as the raw exception text.
                T.showShort(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Receives the account posted on EventBus by the picker. It updates the same id and label that
     * downData fills, so the last account received wins.
     */
    @Subscribe
    public void getAccountInfo(PayAccountListInfo.DataBean.ListBean listBean) {
        int cardMessageId = listBean.getCardMessageId();
        WithdrawalFragment.this.cardMessageId = cardMessageId;
        String cardMessageAddress = listBean.getCardMessageAddress();
        tv_account.setText(cardMessageAddress);
    }
}
