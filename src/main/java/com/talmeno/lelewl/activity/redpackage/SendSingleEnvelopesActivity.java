/*
 * Screen for sending a single red packet, paid either as cash (yuan) or as integer points. Typing
 * in the amount field runs an input filter and then validation, which stores the parsed amount and
 * enables the send button only for a positive valid value. Tapping send shows a centred password
 * popup over a dimmed window; once six digits are entered, the shop login callback runs, the popup
 * closes and the MD5 of the password is sent with the amount, message and cashType. A success
 * response ends the activity with a JSON result; any other code shows the server message and keeps
 * the screen open.
 */
package com.talmeno.lelewl.activity.redpackage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jungly.gridpasswordview.GridPasswordView;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.redpackage.SendRedApi;
import com.talmeno.api.response.redpackage.SendRedResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.HTConstant;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.TransactionRecordActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.BalanceBean;
import com.talmeno.lelewl.activity.redpackage.Dialog.DialogDisplay;
import com.talmeno.lelewl.activity.redpackage.Dialog.LoadingDialogFragment;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.NoDoubleClickUtils;
import com.talmeno.lelewl.utils.SoftKeyboardUtil;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.UIUtils;
import com.talmeno.lelewl.widget.redpackage.ActionBarView;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import java.math.BigDecimal;

/**
 * 单个红包
 */
public class SendSingleEnvelopesActivity extends BaseActivity implements View.OnClickListener {
    private String userId;
    /**
     * Filled from the balance request when its status is 0; stays 0 until then.
     */
    private double myMoney = 0;
    private double myBean = 0;
    private ActionBarView actionBarView;
    private RadioGroup radioGroup;
    private TextView pop_message,tv_money,tv_dw;
    private LinearLayout amount_layout;
    private EditText et_amount, et_message;
    private Button btn_putin;
    //金额类型：1 现金，2 积分
    private int cashType=1;
    /**
     * Last validated amount: a positive value when valid, -1 for empty, zero or invalid input. It
     * drives changePutBtn.
     */
    private float amountCount = -1;
    /**
     * summary is also the hint of the message field, so an untouched field sends this text.
     */
    private String comment = "", summary = "恭喜发财，大吉大利！";

    //支付密码
    private PopupWindow mPopupWindow;
    private View mViewPopup;
    private ImageView iv_off;
    private GridPasswordView popup_psw_view;
    private TextView popup_tv_money;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jrmf_rp_activity_send_single_peak);
        mContext = this;
        userId = getIntent().getStringExtra("userId");
        initView();
        getUserInfo();
        // Must run after initView, because initView creates the popup this call attaches its
        // dismiss listener to.
        setListener();
    }

    // 弹窗关闭时恢复窗口透明度
    private void setListener() {
        // Covers dismissals that bypass hidePayPwd, such as an outside touch, so the window never
        // stays dimmed.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    public void initView() {

        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_dw = (TextView) findViewById(R.id.tv_dw);
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        actionBarView.getIvBack().setOnClickListener(this);
        actionBarView.getRecord().setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == R.id.title_header_radio_cash){
                    // Clearing the text runs afterTextChanged, which resets amountCount to -1 and
                    // disables the button before the input type and unit labels change.
                    et_amount.setText("");
                    et_amount.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
                    tv_money.setText("金额");
                    tv_dw.setText("元");
                    cashType = 1;
                } else if(i == R.id.title_header_radio_jifen){
                    et_amount.setText("");
                    et_amount.setInputType(InputType.TYPE_CLASS_NUMBER);
                    tv_money.setText("积分");
                    tv_dw.setText("智慧豆");
                    cashType = 2;
                }
            }
        });

        pop_message = (TextView) findViewById(R.id.pop_message);
        pop_message.setVisibility(View.INVISIBLE);
        // mutate() gives this view its own copy of the drawable, so the alpha change does not
        // affect other views sharing that resource.
        pop_message.getBackground().mutate().setAlpha(80);
        amount_layout = (LinearLayout) findViewById(R.id.ll_amount_layout);
        et_amount = (EditText) findViewById(R.id.et_amount);
        // The filter limits length and decimals before the watcher validates the result.
        et_amount.setFilters(new InputFilter[]{new InputMoney()});
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                //金额变化
                amountCount = onMoneyNumChange();
                changePutBtn();
            }
        });

        et_message = (EditText) findViewById(R.id.et_message);
        // The hint doubles as the default message; payForRed falls back to it when the field is
        // blank.
        et_message.setHint(summary);
        btn_putin = (Button) findViewById(R.id.btn_putin);
        btn_putin.setOnClickListener(this);
        // Must follow setOnClickListener, which makes the view clickable again; the button stays
        // inactive until a valid amount is typed.
        btn_putin.setClickable(false);

        //支付密码输入
        mViewPopup = LayoutInflater.from(mContext).inflate(R.layout.item_popup_pay, null);
        mPopupWindow = new PopupWindow(mViewPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_popup));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        iv_off = (ImageView) mViewPopup.findViewById(R.id.iv_off);
        iv_off.setOnClickListener(this);

        popup_tv_money = (TextView) mViewPopup.findViewById(R.id.tv_money);
        popup_psw_view = (GridPasswordView) mViewPopup.findViewById(R.id.pswView);
        popup_psw_view.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String s) {
            }

            @Override
            public void onInputFinish(final String psw) {
                BackGroupTasks.getInstance().loginShop(SendSingleEnvelopesActivity.this, new HTClient.LoginCallBack() {
                    @Override
                    public void onSuccess() {
                        hidePayPwd();
                        payForRed(psw);
                    }
                });
            }
        });
    }

    //获取最新余额
    private void getUserInfo() {
        // Uses the id of the logged-in app user, not the userId extra read in onCreate.
        new HTHttpUtils(mContext).get(String.format("https://api.messenger.example/app/payment/myBalance?userId=%s",
                HTApp.getInstance().getUserInfo().getUserId()), new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                String result = response.toString();
                BalanceBean b = GsonUtils.parse(BalanceBean.class, result);
                int status = b.getStatus();
                // Status 0 stores both balances. Status 1002 logs in again and then repeats this
                // request. Other statuses leave the balances unchanged without a message.
                if (status == 0) {
                    myMoney = b.getData().getTotalMoney();
                    myBean = b.getData().getBean();
                } else if (status == 1002) {
                    // 需要重新登录后再获取
                    BackGroupTasks.getInstance().loginShop(SendSingleEnvelopesActivity.this, new HTClient.LoginCallBack() {
                        @Override
                        public void onSuccess() {
                            getUserInfo();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                T.showShort("网络错误");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                new SoftKeyboardUtil().hideKeyboard(this);
                finish();
                break;
            case R.id.tv_record:
                Intent intent = new Intent(this,TransactionRecordActivity.class);
                intent.putExtra("TYPE",4);
                startActivity(intent);
                break;
            //支付密码
            case R.id.iv_off:
                hidePayPwd();
                break;
            //发送
            case R.id.btn_putin:
                // The double-click guard stops quick repeated taps from opening the popup twice.
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    // The popup shows the raw field text, so "12.5" appears as ¥12.5.
                    inputPayPwd(v,et_amount.getText().toString());
                }
        }
    }

    /**
     * 金额变化
     */
    private float onMoneyNumChange() {
        String amountStr = et_amount.getText().toString();
        if (StringUtil.isEmpty(amountStr)) {
            hideTip();
            amount_layout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
            return -1;
        }
        // Catches input such as ".5" or text that StringUtil.isNumber rejects. The field gets a
        // red stroke and the method returns -1.
        if (amountStr.startsWith(".") || !StringUtil.isNumber(amountStr)) {
            showTip("请输入正确金额");
            amount_layout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
            return -1;
        } else {
            // Points must be whole: "10.5" is rejected here when cashType is 2, while cash accepts
            // it.
            if (cashType == 2 && !StringUtil.isDigits(amountStr)) {
                showTip("请输入整数");
                amount_layout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                return -1;
            }

            BigDecimal moneyNum = new BigDecimal(amountStr);

            float amount = moneyNum.floatValue();
            // A zero such as "0" or "0.00" resets the field without a tip; it is treated as not
            // yet entered rather than as an error.
            if (amount == 0) {
                amount_layout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                hideTip();
                return -1;
            }

            // Example: "0.001" parses to 0.001f, below 0.01f, so the minimum tip is shown.
            if (amount < 0.01f) {
                showTip("单个红包金额不可低于0.01元");
                amount_layout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                return -1;
            }

            if (amount > HTConstant.RED_PACKAGE_AMOUNT_MAX) {
                showTip("红包总金额不可超过" + StringUtil.formatMoney(100000.0) + "元");
                amount_layout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                return -1;
            }
            // Only amounts strictly below the maximum return a value; an amount exactly equal to
            // the maximum passes the previous check, shows no tip and returns -1.
            if (amount < HTConstant.RED_PACKAGE_AMOUNT_MAX) {
                amount_layout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                hideTip();
                return amount;
            } else {
                return -1;
            }
        }
    }

    /**
     * 按钮状态变化
     */
    private void changePutBtn() {
        // Resetting to false first means any non-positive amountCount, including -1, leaves the
        // button inactive.
        btn_putin.setClickable(false);
        if (amountCount > 0) {
            btn_putin.setClickable(true);
        }
    }

    /**
     * 支付
     */
    private void payForRed(String psw) {

        // The loading dialog is closed only in the response callback.
        DialogDisplay.getInstance().dialogLoading(this, UIUtils.getString(R.string.loading), new LoadingDialogFragment.LoadingDialogListener() {
            @Override
            public void onCancel() {
            }
        });

        //message
        String message = et_message.getText().toString().trim();
        // A blank or whitespace-only message is replaced by the hint text, so the request always
        // carries a message.
        if (!StringUtil.isNotEmpty(message)) {
            message = et_message.getHint().toString().trim();
        }
        // The server receives the upper-case hex MD5 of the password, never the plain digits.
        final String md5Psw = MD5Util.getMD5String(psw).toUpperCase();
        // The amount is sent as the field text, not the float, so no float rounding reaches the
        // request. The fixed numbers 2, 1 and 0 are passed unchanged on every send.
        TaskExecuter.execute(new SendRedApi(2, message,
                        et_amount.getText().toString(), 1,
                        md5Psw, 0,
                        cashType,
                        HTApp.getInstance().getUserInfo().getUserId()),
                new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int taskId, Object result) {
                        DialogDisplay.getInstance().dialogCloseLoading(SendSingleEnvelopesActivity.this);
                        SendRedResponse sendRedResponse = (SendRedResponse) result;
                        // On code 0, backResult finishes the activity. On any other code, the
                        // password popup closes and its grid is cleared, so the user can retry.
                        if (sendRedResponse.getCode() == 0) {
                            final SendRedResponse.RedInfo redInfo = sendRedResponse.getData();
                            backResult(redInfo.getId(), redInfo.getMessage(), redInfo.getIsavg(), redInfo.getType());
                        } else {
                            hidePayPwd();
                            T.showShort(sendRedResponse.getMsg());
                        }
                    }
                });
    }

    private void showTip(String tip) {
        pop_message.setText(tip);
        pop_message.setVisibility(View.VISIBLE);
    }

    private void hideTip() {
        pop_message.setText("");
        pop_message.setVisibility(View.INVISIBLE);
    }

    /**
     * 返回红包信息（id、message、isavg、type）并退出
     */
    public void backResult(String id, String msg, int isavg, int type) {
        // Fills comment with a default string resource when it is empty; the returned JSON does
        // not include comment.
        if (comment == null || comment.length() == 0) {
            comment = getResources().getString(R.string._bribery_message);
        }
        Intent resultIntent = new Intent();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("message", msg);
        jsonObject.put("isavg", isavg);
        jsonObject.put("type", type);
        // The caller receives the packet fields as a JSON string under "data", e.g.
        // {"id":…,"message":…,"isavg":…,"type":…}, with RESULT_OK.
        resultIntent.putExtra("data", jsonObject.toJSONString());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with RESULT_OK reads a "pwd" extra, then logs into the shop and pays with it,
        // as the popup does.
        if (resultCode == RESULT_OK) {
            final String pwd = data.getStringExtra("pwd");
            BackGroupTasks.getInstance().loginShop(this, new HTClient.LoginCallBack() {
                @Override
                public void onSuccess() {
                    payForRed(pwd);
                }
            });
        }
    }

    public void inputPayPwd(View view, String money) {
        popup_tv_money.setText("¥" + money);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // 0.7 dims the window behind the popup; hidePayPwd and the dismiss listener restore it to
        // 1.
        backgroundAlpha(0.7f);
    }

    private void hidePayPwd() {
        mPopupWindow.dismiss();
        backgroundAlpha(1f);
        // Clearing the grid lets the next popup start empty.
        popup_psw_view.clearPassword();
    }

    /**
     * 控制窗口透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Runs before each edit is applied. Returning "" rejects the typed text; returning null
     * accepts it unchanged.
     */
    private class InputMoney implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A dot typed at the start of the field makes the field rewrite its text with a
            // leading "0" and move the cursor after "0.".
            if (source.toString().equals(".") && dstart == 0 && dend == 0) {
                et_amount.setText("0" + source + dest);
                et_amount.setSelection(2);
            }
            // Rejects any insertion at position 8 or later, e.g. a ninth character appended to
            // "12345678".
            if (dstart >= 8) {//最多8位字符
                return "";
            } else if (dest.toString().indexOf(".") != -1) {//已有小数点
                // Applies once two decimals exist. With "1.25", an insert at positions 2 to 4
                // leaves fewer than 3 characters after it and is rejected. An insert at position
                // 1, before the dot, leaves 3 and is accepted.
                if (dest.length() - dest.toString().indexOf(".") > 2) {//有两位小数，不可输入
                    if ((dest.length() - dstart) < 3) {//为往小数两位后插入字符
                        return "";
                    }
                }
            }
            return null;
        }
    }
}
