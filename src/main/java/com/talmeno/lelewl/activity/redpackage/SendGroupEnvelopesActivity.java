/*
 * Builds the screen for sending a red packet to a group. The user enters a packet count and an
 * amount, text watchers check both on every edit, and the send button is clickable only while both
 * are valid. Two shared flags drive the checks and labels: redType chooses lucky (1, the amount is
 * the total) or normal (2, the amount is per packet), and cashType chooses cash in yuan (1) or
 * whole-number points (2). Send opens a password popup showing the total; once the password is
 * complete, the code logs in to the shop, posts the packet through SendRedApi and returns the
 * packet details to the caller.
 */
package com.talmeno.lelewl.activity.redpackage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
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
import com.talmeno.lelewl.activity.redpackage.util.DrawableUtil;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.NoDoubleClickUtils;
import com.talmeno.lelewl.utils.SoftKeyboardUtil;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.UIUtils;
import com.talmeno.lelewl.widget.redpackage.ActionBarView;
import com.talmeno.lelewl.widget.redpackage.BaseTextWatcher;
import com.talmeno.lelewl.widget.redpackage.NoUnderClickableSpan;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import java.math.BigDecimal;

/**
 * 类描述：发送群红包界面
 */
@TargetApi(9)
public class SendGroupEnvelopesActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_peakAmount;
    private LinearLayout tv_peakAmountLayout;
    private TextView tv_peakAountIcon;
    private EditText et_peak_message;
    private EditText peakNum;
    private LinearLayout peakNumLayout;
    private RadioGroup radioGroup;
    private TextView popMessage;
    private TextView tv_peak_type;
    private Button btn_putin;
    private TextView tv_dw;
    private HTGroup htGroup;
    private int groupMemberCount;
    private TextView tv_groupMemberCount;
    /**
     * Packet mode: 1 is lucky, where the entered amount is the total split at random, and 2 is
     * normal, where the amount is per packet; the clickable tip toggles between them.
     */
    private int redType = 1;
    /**
     * Last validated packet count, or -1 while the count field is empty or invalid; changePutBtn
     * reads it to enable sending.
     */
    private int redCount = -1;
    /**
     * Last validated amount, or -1 while invalid or zero; it is only recomputed while redCount is
     * valid.
     */
    private float amountCount = -1.0F;
    //红包祝福内容
    private String summary = "恭喜发财，大吉大利！";
    private ActionBarView actionBarView;
    private double myMoney = 0;
    private double myBean = 0;
    private Context mContext;
    /**
     * Currency: 1 is cash shown in yuan with decimals allowed, 2 is points shown as 智慧豆 with whole
     * numbers only; set by the radio group.
     */
    private int cashType = 1;

    private PopupWindow mPopupWindow;
    private View mViewPopup;
    private ImageView iv_off;
    private TextView popup_tv_money;
    private GridPasswordView popup_psw_view;


    /**
     * Click handler for the blue second half of the mode tip. It flips redType between 1 and 2,
     * then redraws the caption and tip with the cash or points wording to match cashType.
     */
    private NoUnderClickableSpan clickableSpan = new NoUnderClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (redType == 1) {
                redType = 2;
            } else if (redType == 2) {
                redType = 1;
            }
            if (cashType == 1) {
                changeRedType();
            } else {
                changeRedType2();
            }
        }
    };

    /**
     * Input filter for the amount field. It limits how far text can grow and allows at most two
     * digits after the decimal point.
     */
    private class InputMoney implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // When "." is typed into an empty position 0, the field is rewritten as "0." followed
            // by the existing text, with the cursor placed after "0.".
            if (source.toString().equals(".")) {
                if (dstart == 0 && dend == 0) {
                    et_peakAmount.setText("0" + source + dest);
                    et_peakAmount.setSelection(2);
                }
            }
            // 更改此处值来设置最大长度
            if (dstart >= 8) {
                return "";
            }

            // With "12.34", the dot is at index 2 and 5 - 2 = 3 > 2. Typing at the end (dstart 5,
            // 5 - 5 = 0 < 3) is rejected, but typing at the front (5 - 0 = 5) is allowed.
            if (dest.toString().indexOf(".") != -1) {
                if (dest.length() - dest.toString().indexOf(".") > 2 && dest.length() - dstart < 3) {
                    return "";
                }
            }

            // Returning null accepts the source unchanged.
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jrmf_rp_activity_send_group_peak);
        mContext = this;
        // initVar may call finish() when the group is not found locally. The early return then
        // stops view setup from running with a null group.
        initVar();
        if (htGroup == null) {
            return;
        }
        // Order matters here: initView creates the views and the popup that loadInfo and
        // setListener use.
        initView();
        loadInfo();
        setListener();
    }

    private void setListener() {
        // Undoes the window dimming from inputPayPwd however the popup closes, including a tap
        // outside it, which setOutsideTouchable allows.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //popup隐藏时，显示背景
                backgroundAlpha(1);
            }
        });
    }

    private void initVar() {
        // The group id comes from the launching intent and is looked up only in the local group
        // cache.
        String groupId = getIntent().getStringExtra("groupId");
        htGroup = HTClient.getInstance().getGroupManager().getGroupLocal(groupId);
        if (htGroup == null) {
            T.showShort("群不存在");
            finish();
        }
    }

    private void initView() {
        tv_dw = (TextView) findViewById(R.id.tv_dw);
        //actionbar
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        actionBarView.getIvBack().setOnClickListener(this);
        actionBarView.getRecord().setOnClickListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching currency clears the amount so a decimal cash value is never carried
                // into the integer-only points mode. It also updates the keyboard type and redraws
                // the labels before cashType changes.
                if (checkedId == R.id.title_header_radio_cash) {
                    et_peakAmount.setText("");
                    et_peakAmount.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    changeRedType();
                    cashType = 1;
                } else if (checkedId == R.id.title_header_radio_jifen) {
                    et_peakAmount.setText("");
                    et_peakAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
                    changeRedType2();
                    cashType = 2;
                }
            }
        });
        popMessage = (TextView) findViewById(R.id.pop_message);
        peakNumLayout = (LinearLayout) findViewById(R.id.ll_peak_num_layout);
        peakNum = (EditText) findViewById(R.id.et_peak_num);
        //限制输入0-9的整数
        peakNum.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        peakNum.setFocusable(true);
        peakNum.setFocusableInTouchMode(true);
        peakNum.requestFocus();
        peakNum.setSelection(peakNum.getText().length());

        tv_groupMemberCount = (TextView) findViewById(R.id.tv_group_member_num);

        tv_peakAmountLayout = (LinearLayout) findViewById(R.id.ll_peak_amount_layout);
        tv_peakAountIcon = (TextView) findViewById(R.id.tv_peak_amount_icon);
        et_peakAmount = (EditText) findViewById(R.id.et_peak_amount);
        tv_peak_type = (TextView) findViewById(R.id.tv_peak_type);
        et_peak_message = (EditText) findViewById(R.id.et_peak_message);
        btn_putin = (Button) findViewById(R.id.btn_putin);
        btn_putin.setOnClickListener(this);
        // Both watchers run the same chain: validate the count, validate the amount only if the
        // count is valid, then refresh the button. The amount check for lucky packets divides by
        // redCount, so it must not run while redCount is -1.
        peakNum.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                redCount = onRedCountChange();
                if (redCount != -1) {
                    amountCount = onMoneyNumChange();
                }
                changePutBtn();
            }
        });
        et_peakAmount.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                redCount = onRedCountChange();
                if (redCount != -1) {
                    amountCount = onMoneyNumChange();
                }
                changePutBtn();
            }
        });

        et_peakAmount.setFilters(new InputFilter[]{new InputMoney()});
        hideTip();
        mViewPopup = LayoutInflater.from(mContext).inflate(R.layout.item_popup_pay, null);
        // The popup is built once here and reused for every payment; hidePayPwd clears its
        // password grid between uses.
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
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                mPopupWindow.dismiss();
                BackGroupTasks.getInstance().loginShop(SendGroupEnvelopesActivity.this, new HTClient.LoginCallBack() {
                    @Override
                    public void onSuccess() {
                        payForRed(psw);
                    }
                });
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
                Intent intent = new Intent(SendGroupEnvelopesActivity.this, TransactionRecordActivity.class);
                intent.putExtra("TYPE", 4);
                startActivity(intent);
                break;
            case R.id.btn_putin://调用支付
                // Ignores a second tap that comes in quickly, so a double tap cannot open the
                // payment popup twice.
                if (NoDoubleClickUtils.isDoubleClick())
                    return;

                String money = et_peakAmount.getText().toString();
                if (peakNum.getText().toString().isEmpty()) {
                    T.showShort("请输入红包个数");
                    return;
                }
                // Both fields must be non-empty here because totalMoney parses them; the popup
                // shows the total it returns.
                if (money.isEmpty()) {
                    T.showShort("请输入金额");
                    return;
                }

                float singleMoney = Float.parseFloat(et_peakAmount.getText().toString());
                int size = Integer.parseInt(peakNum.getText().toString());
                inputPayPwd(v, totalMoney());
                break;
            case R.id.iv_off:
                hidePayPwd();
                break;
        }
    }

    private void loadInfo() {
        // A member count of zero or less hides the "本群共N人" label instead of showing a bad number.
        groupMemberCount = htGroup.getMemberCount();
        if (groupMemberCount <= 0) {
            tv_groupMemberCount.setVisibility(View.GONE);
        } else {
            tv_groupMemberCount.setText("本群共" + groupMemberCount + "人");
        }

        popMessage.setVisibility(View.INVISIBLE);
        // mutate() gives this view its own copy of the background drawable, so the alpha of 80 out
        // of 255 does not change other views that share the same resource.
        popMessage.getBackground().mutate().setAlpha(80);
        changeRedType();

        // Sending starts disabled; the watchers enable it through changePutBtn once both fields
        // are valid.
        btn_putin.setClickable(false);

        new HTHttpUtils(mContext).get(String.format("https://api.example/pay/payment/myBalance?userId=%s"
                , HTApp.getInstance().getUserInfo().getUserId()), new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject result) {
                BalanceBean bean = GsonUtils.parse(BalanceBean.class, result.toString());
                int status = bean.getStatus();
                // Status 0 stores the cash balance and bean balance. Status 1002 refreshes the
                // shop login and then calls loadInfo again, which also reruns the label and tip
                // setup above.
                if (status == 0) {
                    myMoney = bean.getData().getTotalMoney();
                    myBean = bean.getData().getBean();
                } else if (status == 1002) {
                    BackGroupTasks.getInstance().loginShop(SendGroupEnvelopesActivity.this, new HTClient.LoginCallBack() {
                        @Override
                        public void onSuccess() {
                            loadInfo();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String msg) {
                T.showShort("网络错误");
            }
        });
    }

    /**
     * Redraws the cash labels for the current redType. Lucky shows "总金额" with an icon, and normal
     * shows "单个金额" with no icon. The tip names the current mode and offers the other one.
     */
    private void changeRedType() {
        tv_dw.setText("元");

        String tip = "";
        if (redType == 1) {
            DrawableUtil.setRightDrawable(this, tv_peakAountIcon, R.drawable.jrmf_rp_ic_pin, true);
            tv_peakAountIcon.setText("总金额");
            tip = "当前为拼手气红包，改为普通红包";
        } else if (redType == 2) {
            DrawableUtil.setDrawableRightWithIntrinsicBounds(null, tv_peakAountIcon);
            tv_peakAountIcon.setText("单个金额");
            tip = "当前为普通红包，改为拼手气红包";
        }

        // The link starts just after the full-width comma. For example, index becomes 9 in
        // "当前为拼手气红包，改为普通红包", so only "改为普通红包" is blue and clickable. If redType is neither 1 nor
        // 2, tip stays empty, index is 0, and nothing is set.
        int index = tip.indexOf("，") + 1;
        if (index >= 1) {
            SpannableString spStr = new SpannableString(tip);
            spStr.setSpan(clickableSpan, index, tip.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spStr.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.jrmf_b_blue)), index, tip.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_peak_type.setText(spStr);
            // LinkMovementMethod is what lets the TextView pass taps to clickableSpan; without it
            // the span is only colored text.
            tv_peak_type.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Same as changeRedType, but with points wording: the unit is 智慧豆 and the captions are "总积分"
     * or "单个积分".
     */
    private void changeRedType2() {
        tv_dw.setText("智慧豆");

        String tip = "";
        if (redType == 1) {
            DrawableUtil.setRightDrawable(this, tv_peakAountIcon, R.drawable.jrmf_rp_ic_pin, true);
            tv_peakAountIcon.setText("总积分");
            tip = "当前为拼手气红包，改为普通红包";
        } else if (redType == 2) {
            DrawableUtil.setDrawableRightWithIntrinsicBounds(null, tv_peakAountIcon);
            tv_peakAountIcon.setText("单个积分");
            tip = "当前为普通红包，改为拼手气红包";
        }

        int index = tip.indexOf("，") + 1;
        if (index >= 1) {
            SpannableString spStr = new SpannableString(tip);
            spStr.setSpan(clickableSpan, index, tip.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spStr.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.jrmf_b_blue)), index, tip.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_peak_type.setText(spStr);
            tv_peak_type.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // 支付
    private void payForRed(String payPwd) {
        new SoftKeyboardUtil().hideKeyboard(this);
        // The loading dialog stays up until the SendRedApi response arrives, when it is closed
        // whatever the result code.
        DialogDisplay.getInstance().dialogLoading(this, UIUtils.getString(R.string.loading), new LoadingDialogFragment.LoadingDialogListener() {
            @Override
            public void onCancel() {

            }
        });
        String summarys = et_peak_message.getText().toString().trim();
        // A blank greeting falls back to the field's hint text.
        if (StringUtil.isEmpty(summarys))
            summarys = et_peak_message.getHint().toString();
        summarys = summarys.trim();
        float singleMoney = Float.parseFloat(et_peakAmount.getText().toString());
        int size = Integer.parseInt(peakNum.getText().toString());


        String realTotalMoney = totalMoney();
        // Only the uppercase MD5 hex of the password is sent, never the plain text.
        String PwdMD5 = MD5Util.getMD5String(payPwd).toUpperCase();
        TaskExecuter.execute(new SendRedApi(redType, summarys, realTotalMoney, size, PwdMD5, 0, cashType,
                HTApp.getInstance().getUserInfo().getUserId()), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int responseId, Object t) {
                DialogDisplay.getInstance().dialogCloseLoading(SendGroupEnvelopesActivity.this);
                SendRedResponse response = (SendRedResponse) t;
                // Code 0 returns the packet id, message, average flag and type to the caller. Any
                // other code closes and clears the password popup and shows the server message.
                if (response.getCode() == 0) {
                    SendRedResponse.RedInfo info = response.getData();
                    backResult(info.getId(), info.getMessage(), info.getIsavg(), info.getType());
                } else {
                    hidePayPwd();
                    T.showShort(response.getMsg());
                }
            }
        });
    }

    /**
     * 红包总金额：普通红包为单个金额 × 个数，两位小数
     */
    private String totalMoney() {
        // For a normal packet (redType 2), "1.5" with 3 packets gives 1.5 × 3 = "4.50". For a
        // lucky packet, "10" is already the total and becomes "10.00". Rounding is half-up to two
        // decimals, and plain-string output avoids exponent notation.
        BigDecimal single = new BigDecimal(et_peakAmount.getText().toString());
        int size = Integer.parseInt(peakNum.getText().toString());
        return (redType == 2 ? single.multiply(new BigDecimal(size)) : single).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 红包数量变化，返回红包总数
     */
    private int onRedCountChange() {
        // Returns -1 and shows a tip for non-numeric input, for 0, and for counts above
        // RED_PACKAGE_COUNT_MAX. An empty field also returns -1 but clears the tip and border,
        // since nothing is wrong yet.
        String peakNumStr = peakNum.getText().toString();
        if (!StringUtil.isEmpty(peakNumStr)) {
            if (StringUtil.isNumber(peakNumStr)) {
                BigDecimal bigDecimal = new BigDecimal(peakNumStr);
                int totalCount = bigDecimal.intValue();

                if (totalCount == 0) {
                    showTip("至少需要设置1个红包");
                    peakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                    return -1;
                } else if (totalCount > HTConstant.RED_PACKAGE_COUNT_MAX) {
                    showTip("一次最多可发2000个红包");
                    peakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                    return -1;
                } else {
                    peakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                    hideTip();
                    return totalCount;
                }
            } else {
                showTip("请输入正确个数");
                peakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                return -1;
            }
        } else {
            hideTip();
            peakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
            return -1;
        }
    }

    /**
     * 金额变化
     */
    private float onMoneyNumChange() {
        String money = et_peakAmount.getText().toString();
        if (!StringUtil.isEmpty(money)) {
            // Text such as ".5" or anything non-numeric is rejected before parsing. Points mode
            // then also rejects any decimal part.
            if (money.startsWith(".") || !StringUtil.isNumber(money)) {
                showTip("请输入正确金额");
                tv_peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                return -1;
            }

            if (cashType == 2) {
                if (!StringUtil.isDigits(money)) {
                    showTip("请输入整数");
                    tv_peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                    return -1;
                }
            }

            float money_f = new BigDecimal(money).floatValue();
            // A zero amount counts as not entered: it returns -1 with no warning, which keeps the
            // send button disabled.
            if (money_f == 0) {
                tv_peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                hideTip();
                return -1;
            } else if (money_f < 0.01F || (redType == 1 && money_f / redCount < 0.01F)) {
                showTip("单个红包金额不可低于0.01元");
                tv_peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                return -1;
            }

            // A lucky packet caps the entered total directly against RED_PACKAGE_AMOUNT_MAX.
            if (redType == 1) {
                if (money_f > HTConstant.RED_PACKAGE_AMOUNT_MAX) {
                    showTip("红包总金额不可超过" + StringUtil.formatMoney(100000.0) + "元");
                    tv_peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                    return -1;
                } else {
                    tv_peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                    hideTip();
                    return money_f;
                }
            } else if (redType == 2) {
                String peakNumStr = peakNum.getText().toString();
                if (peakNumStr == null || peakNumStr.isEmpty()) {
                    if (money_f > HTConstant.RED_PACKAGE_AMOUNT_MAX) {
                        showTip("红包总金额不可超过100000.0元");
                        tv_peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                        return -1;
                    } else {
                        hideTip();
                        tv_peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                        return money_f;
                    }
                } else {
                    // A normal packet caps the per-packet amount times the count. If the parsed
                    // count is 0, the cap check is skipped and the amount is accepted.
                    float peakNum_f = StringUtil.formatMoneyFloat(peakNumStr);
                    if (peakNum_f == 0) {
                    } else if (money_f * peakNum_f > HTConstant.RED_PACKAGE_AMOUNT_MAX) {
                        showTip("红包总金额不可超过" + StringUtil.formatMoney(100000.0) + "元");
                        tv_peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                        return -1;
                    }
                    tv_peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                    hideTip();
                    return money_f;
                }

            }
            return -1;
        } else {
            hideTip();
            tv_peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
            return -1;
        }
    }

    /**
     * 改变按钮状态
     */
    private void changePutBtn() {
        // Enabled only when both the last count and the last amount are positive; -1 from either
        // check keeps the button disabled.
        btn_putin.setClickable(false);
        if (redCount > 0 && amountCount > 0) {
            btn_putin.setClickable(true);
        }
    }

    private void showTip(String message) {
        popMessage.setText(message);
        popMessage.setVisibility(View.VISIBLE);
    }

    private void hideTip() {
        popMessage.setText("");
        popMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the new packet back to the calling screen as one JSON string under the "data" extra
     * with RESULT_OK, then closes this screen.
     */
    public void backResult(String id, String message, int isavg, int type) {
        Intent intent = new Intent();
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("message", message);
        object.put("isavg", isavg);
        object.put("type", type);
        intent.putExtra("data", object.toJSONString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 输入支付密码
     */
    public void inputPayPwd(View view, String money) {
        // The popup shows the total with a ¥ prefix and dims the window behind it to 0.7 alpha;
        // the dismiss listener restores full opacity.
        popup_tv_money.setText("¥" + money);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.7f);
    }

    private void hidePayPwd() {
        mPopupWindow.dismiss();
        backgroundAlpha(1);
        // Clearing the grid means the next popup starts with an empty password after a cancel or a
        // failed payment.
        popup_psw_view.clearPassword();
    }

    /**
     * 设置添加屏幕的背景透明度 * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changing the window attributes' alpha fades the whole activity window, from 0.0
        // (invisible) to 1.0 (opaque).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
}
