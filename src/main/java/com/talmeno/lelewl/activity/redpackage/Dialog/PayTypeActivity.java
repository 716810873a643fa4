/*
 * Shows a red-packet payment screen. It reads the pay model, red-packet type, count and amount
 * from the launching Intent, shows the total, picks a default payment type, then switches the view
 * between a pay button and a password grid. The payType field decides what the pay button, the
 * forget-password link and the countdown do; choosePayType sets it first and the pay-type popup
 * sets it later. The overloaded showInput methods share the view fields: the int version labels
 * the chosen method, the boolean version toggles button versus grid, the two-argument version
 * opens an error dialog and the String version starts an Alipay order on a worker thread.
 */
package com.talmeno.lelewl.activity.redpackage.Dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jungly.gridpasswordview.GridPasswordView;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.redpackage.model.PayModel;
import com.talmeno.lelewl.utils.NoDoubleClickUtils;
import com.talmeno.lelewl.utils.SoftKeyboardUtil;
import com.talmeno.lelewl.utils.StringUtil;

/**
 * 支付类型选择界面
 */

public class PayTypeActivity extends BaseActivity implements InputPwdErrorDialogFragment.InputPwdErrorListener , View.OnClickListener {

    private Context mContext;
    private String pwdText = null;

    private ImageView iv_exit;
    private View title;
    private TextView tv_pay_title;
    private TextView tv_redenvelope_name;
    private TextView tv_redenvelope_amount;
    private LinearLayout layout_paytype;
    private ImageView iv_paytype_icon;
    private TextView tv_paytype_name;
    private Button btn_pay;
    private GridPasswordView gpv_pswd;
    private TextView tv_pswd_tips;
    private TextView tv_forget_pswd;

    /**
     * Wallet balance parsed from payModel.balance in loadData, compared against the red-packet
     * total to decide whether change payment is possible.
     */
    private double temp_balance = 0.00;
    private MyCount countDown;
    private InputPwdErrorDialogFragment inputPwdErrorDialogFragment;

    private PayModel payModel;
    /**
     * When true, change payment (payType 0) asks for the password grid instead of showing the pay
     * button.
     */
    private boolean isVailPwd;
    /**
     * Red-packet kind from the Intent, -1 if absent; 0 shows amount times number as the total, 1
     * and 2 show amount alone.
     */
    private int envelopestype;
    private float number,amount;
    /**
     * Index into payModel.myBankcards of the card used for payType 1, set from the popup
     * selection.
     */
    private int bankCardIndex = 0;

    private BasePayTypeCheckPopWindow basePayTypeCheckPopWindow;        //选择支付方式邦定窗

    /**
     * Codes are 0 change, 1 bank card, 2 Alipay, 3 WeChat, 4 add card; read by onClick,
     * payWithBalance and MyCount.
     */
    private int payType ;           //支付类型
    /**
     * Only ever set to true in loadData, so after a reload through onNewIntent it keeps an earlier
     * true value.
     */
    private boolean hadBankcards ;  //是否绑卡
    /**
     * Lets payType 4 show the add-card label once when chosen automatically; cleared after the
     * first pass through that case.
     */
    private boolean canShowAddCard = true;

    /**
     * Receives the Alipay result string posted from the payment thread with what = 1, on the
     * thread that created the activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jrmf_rp_activity_pay_type);
        mContext = this;
        // initView must run before loadData, which writes into the views it looks up.
        initView();
        loadData();
    }

    /**
     * Looks up the views and wires the clicks; title and tv_pay_title both come from the same view
     * ID.
     */
    public void initView() {

        title = findViewById(R.id.tv_pay_title);
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        iv_exit.setOnClickListener(this);
        tv_redenvelope_name = (TextView) findViewById(R.id.tv_redenvelope_name);
        tv_redenvelope_amount = (TextView) findViewById(R.id.tv_redenvelope_amount);
//        点击支付类型选择
        layout_paytype = (LinearLayout) findViewById(R.id.layout_paytype);
        layout_paytype.setOnClickListener(this);
        iv_paytype_icon = (ImageView) findViewById(R.id.iv_paytype_icon);
        tv_paytype_name = (TextView) findViewById(R.id.tv_paytype_name);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        gpv_pswd = (GridPasswordView) findViewById(R.id.gpv_pswd);
        // Finishing input in the grid triggers payWithBalance and then hides the keyboard.
        gpv_pswd.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
//                支付操作
                payWithBalance();
                new SoftKeyboardUtil().hideKeyboard(PayTypeActivity.this);
            }
        });
        tv_pswd_tips = (TextView) findViewById(R.id.tv_pswd_tips);
        tv_forget_pswd = (TextView) findViewById(R.id.tv_forget_pswd);
        tv_forget_pswd.setOnClickListener(this);

        tv_pay_title = (TextView) findViewById(R.id.tv_pay_title);
    }

    /**
     * Runs from onCreate and again from onNewIntent, each time rebuilding state from the current
     * Intent.
     */
    protected void loadData() {

//        获取数据
        isVailPwd = this.getIntent().getBooleanExtra("isVailPwd", false);
        // payModel is dereferenced right away, so the Intent must carry a serialized PayModel
        // under the key payModel.
        payModel = (PayModel) this.getIntent().getSerializableExtra("payModel");
        temp_balance = StringUtil.formatMoneyDouble(payModel.balance);
        envelopestype = this.getIntent().getIntExtra("envelopestype", -1);
//        发送红包的数量
        number = StringUtil.formatMoneyFloat(getIntent().getStringExtra("number"));
//        发送红包的金额
        amount = StringUtil.formatMoneyFloat(getIntent().getStringExtra("amount"));

        // Bank cards count only when the list is non-null and non-empty.
        if (payModel.myBankcards != null && payModel.myBankcards.size() > 0) {
            hadBankcards = true;
        }
        // For type 0, amount 2.00 and number 5 show 10.00; types 1 and 2 show amount as is; any
        // other type leaves the text unchanged.
        if (envelopestype == 2) {
            tv_redenvelope_amount.setText(StringUtil.formatMoney(amount));
        } else if (envelopestype == 1) {
            tv_redenvelope_amount.setText(StringUtil.formatMoney(amount));
        } else if (envelopestype == 0) {
            tv_redenvelope_amount.setText(StringUtil.formatMoney(amount*number));
        }
//        1.首先判断余额是否够，如果够默认零钱支付，如果不够，优选绑定银行卡，接下来选择是阿里，微信。4.添加银行卡，紧接着判断是否有支付密码。如果有，输入密码。
        int payType = choosePayType();
        // choosePayType has already stored its result in the payType field, which click handling
        // reads; the local copy only drives the first view. It must come after the total is set,
        // since it parses that text.
        showInput(payType, 0, false);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the Intent makes loadData read the new extras; otherwise getIntent keeps
        // returning the first one.
        setIntent(intent);
        loadData();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_exit:
                new SoftKeyboardUtil().hideKeyboard(this);
                finish();
                break;
            case R.id.btn_pay:
//                验证验证码
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    if (payType == 1) {
                        showVerifyCodeInput();
                    } else if (payType == 4) {
                        showPasswordOrExit();
                    } else {
                        payWithBalance();
                    }
                }
                break;
            case R.id.layout_paytype:
//                选择支付方式
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    showPayTypePopWindow();
                }
                break;
            case R.id.tv_forget_pswd:
                // Only the card type re-requests a verification code from this link.
                if (payType == 0 || payType == 4) {
                    boolean hadBankcards = this.hadBankcards;
                } else if (payType == 1) {
                    getMobileCertifyCode();
                }

                break;
        }
    }

    /**
     * Switches to the grid for an SMS code for the selected card, relabels the link as send, and
     * requests a code at once.
     */
    private void showVerifyCodeInput() {
        showInput(true);
        // The card's mobile number needs at least 11 characters for the mask; for example
        // abcdefghijk becomes abc****hijk.
        String phone = payModel.myBankcards.get(bankCardIndex).mobileNo;
        String phoneTips = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        tv_pswd_tips.setText(getString(R.string.input_verify_code).replace("{phonenum}", phoneTips));
        tv_forget_pswd.setText(getString(R.string.send_code));
        getMobileCertifyCode();
        tv_pay_title.setText(getString(R.string.input_verify_code_title));
    }

    /**
 * 支付方式选择
 */
private void showInput(int payType, int bankCardIndex, boolean fromUser) {
    // Resets the grid's visibility flag, hides the title and clears the pay button's tag before
    // the chosen type sets its own state.
    gpv_pswd.setPasswordVisibility(false);
    title.setVisibility(View.INVISIBLE);
    btn_pay.setTag(null);
    switch (payType) {
        case 0://零钱
            // Change payment shows the grid only when the password is to be verified; otherwise it
            // shows the pay button with the balance label.
            if (isVailPwd) {
                showInput(true);
            } else {
                showInput(false);
            }
            String tv_zero = "零钱" + "（" + "余额" + " ¥  " + StringUtil.formatMoney(temp_balance) + "）";
            tv_pswd_tips.setText(getString(R.string.input_pwd));
            tv_forget_pswd.setClickable(true);
            tv_forget_pswd.setText(getString(R.string.forget_pwd));
            if (isVailPwd) {
                tv_pay_title.setText(getString(R.string.input_pwd));
            } else {
                tv_pay_title.setText(getString(R.string.please_pay));
            }
            tv_paytype_name.setText(tv_zero);
            break;
        case 1://银行卡
            gpv_pswd.setPasswordVisibility(true);
            tv_pay_title.setText(getString(R.string.please_pay));
            showInput(false);
            this.bankCardIndex = bankCardIndex;
            // Stores the selected card number on the pay button as its tag.
            btn_pay.setTag(payModel.myBankcards.get(this.bankCardIndex).bankCardNo);
            String bankCardName = payModel.myBankcards.get(this.bankCardIndex).bankName + "(" + payModel.myBankcards.get(this.bankCardIndex).bankCardNoDesc + ")";
            tv_paytype_name.setText(bankCardName);
            break;
        case 2://支付宝
        case 3://微信
            showInput(false);
            String payTypeName;
            if (payType == 3) {
                payTypeName = "微信支付";
            } else {
                payTypeName = getString(R.string.alipay);
            }
            tv_pay_title.setText(getString(R.string.please_pay));
            tv_paytype_name.setText(payTypeName);
            break;
        case 4: //添加银行卡
            // The add-card label appears only on the first automatic choice; a user pick, or any
            // pass once canShowAddCard is false, goes to showPasswordOrExit.
            if (canShowAddCard && !fromUser) {
                showInput(false);
                String payTypeRemark = getString(R.string.add_card_pay);
                tv_paytype_name.setText(payTypeRemark);
            }else {
                showPasswordOrExit();
            }
            canShowAddCard = false;

            break;
        default:
            // Unknown types fall back to the grid when isVailPwd is set and clear the method
            // label.
            showInput(isVailPwd);
            tv_paytype_name.setText("");
            break;
    }
}

    private void showPasswordOrExit() {
        // Shows the password grid only when isAuthentication is not 1, isComplete is 1 and hasPwd
        // is 1; every other combination finishes the activity.
        if (payModel.isAuthentication == 1) {
            finish();
        } else {
            if (payModel.isComplete == 1) {//资料已填完整
                if (payModel.hasPwd == 1) {//已设置密码
                    showInput(true);
                    String payTypeRemark = getString(R.string.add_card_pay);

                    tv_pswd_tips.setText(getString(R.string.input_pwd));
                    tv_forget_pswd.setClickable(true);
                    tv_forget_pswd.setText(getString(R.string.forget_pwd));
                    tv_pay_title.setText(getString(R.string.input_pwd));
                    tv_paytype_name.setText(payTypeRemark);

                } else {//未设置密码
                    finish();
                }
            } else {//资料未填完整
                finish();
            }
        }
    }
//    显示密码输入框还是显示按钮
    private void showInput(boolean isPsdInput) {
        // True hides the pay button and shows the grid, tips and forget link with the keyboard
        // raised; false does the reverse and hides the keyboard.
        if (isPsdInput) {
            btn_pay.setVisibility(View.GONE);

            gpv_pswd.setFocusable(true);
            gpv_pswd.setEnabled(true);
            gpv_pswd.setVisibility(View.VISIBLE);
            tv_pswd_tips.setVisibility(View.VISIBLE);
            tv_forget_pswd.setVisibility(View.VISIBLE);
            new SoftKeyboardUtil().showKeyboard(mContext, gpv_pswd);
        } else {
            btn_pay.setVisibility(View.VISIBLE);

            gpv_pswd.setVisibility(View.GONE);
            gpv_pswd.setFocusable(false);
            gpv_pswd.setEnabled(false);
            tv_pswd_tips.setVisibility(View.GONE);
            tv_forget_pswd.setVisibility(View.GONE);
            new SoftKeyboardUtil().hideKeyboard(this);
        }
    }

    private int choosePayType() {
        // Parses the displayed total, so loadData must set tv_redenvelope_amount first.
        float money = StringUtil.formatMoneyFloat(tv_redenvelope_amount.getText().toString().trim());
        /**
         * 0 零钱
         * 1 银行卡
         * 2 支付宝
         * 3 微信
         * 4 其它
         */
            payType = 0;
            // Priority is enough balance, then a bound card, then Alipay, then WeChat when the
            // model flags equal "1", else add card; a total of 10.00 with balance 8.00, no cards
            // and Alipay supported gives 2.
            if(money<=temp_balance){
                payType = 0;
            }else if(hadBankcards){
                payType = 1;
            }else if("1".equals(payModel.isSupportAliPay)){
                payType = 2;
            }else if("1".equals(payModel.isSupportWeChatPay)){
                payType = 3;
            }else{
                payType = 4;
            }
        return payType;
    }

    /**
     * 获取验证码
     */
    private void getMobileCertifyCode() {
        // Hides the keyboard before putting up the loading dialog.
        new SoftKeyboardUtil().hideKeyboard(this);
        DialogDisplay.getInstance().dialogLoading(this, this.getString(R.string.loading));
    }

    /**
     * Countdown for resending the code; it relabels the forget link only while payType is 1, so
     * switching type stops the visible updates.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            if (payType == 1) {//验证码
                // Shows whole seconds left, so 59000 ms reads 59秒后重试, and the link stays
                // unclickable until onFinish.
                tv_forget_pswd.setText(l / 1000 + "秒后重试");
                tv_forget_pswd.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            if (payType == 1) {
                tv_forget_pswd.setText(getString(R.string.re_send_code));
                tv_forget_pswd.setClickable(true);
            }
        }
    }

//    支付密码操作
    private void payWithBalance() {
        // Only change payment acts here: with bSetPwd "1", or without password verification, the
        // activity finishes; with isVailPwd set it does nothing.
        if(payType == 0){
            if("1".equals(payModel.bSetPwd)) {
                finish();
            }else if(isVailPwd){
                noOp();
            }else{
                if (envelopestype == 2) {
                    finish();
                } else {
                    finish();
                }

            }
        }else {
            noOp();
        }
    }
    /**
     * Opens a two-button error dialog with this activity as listener; the left button reads 确定 in
     * confirm mode or 重试 otherwise, and the right one reads 重置密码. The dialog can't be cancelled,
     * so onLeft or onRight must close it.
     */
    private void showInput(boolean isConfirmMode, String msg){
        title.setVisibility(View.INVISIBLE);
        inputPwdErrorDialogFragment = DialogDisplay.getInstance().dialogLeftAndRight(mContext, msg, isConfirmMode ? "确定" : "重试", "重置密码", this);
        inputPwdErrorDialogFragment.setCancelable(false);
    }
//    左Button事件
    @Override
    public void onLeft() {
        // Dismisses the dialog, returns the keyboard to the grid and shows the title again.
        inputPwdErrorDialogFragment.dismiss();
        new SoftKeyboardUtil().showKeyboard(mContext,gpv_pswd);
        title.setVisibility(View.VISIBLE);
    }
//    右Button事件
    @Override
    public void onRight() {
        // The right button closes both the dialog and the activity.
        inputPwdErrorDialogFragment.dismiss();
        finish();
    }

    private void showPayTypePopWindow() {
        new SoftKeyboardUtil().hideKeyboard(PayTypeActivity.this);
        initPopWindow();
        // The listener is reset on every opening; a selection stores the new payType in the field
        // before relabelling, so later pay clicks follow it.
        basePayTypeCheckPopWindow.setOnClickListener(new BasePayTypeCheckPopWindow.OnClickListener() {
            @Override
            public void onClick(int payType, int bankCardIndex) {
                PayTypeActivity.this.payType = payType;
                showInput(payType, bankCardIndex, true);
            }

            @Override
            public void onDismisss() {
                title.setVisibility(View.VISIBLE);
            }
        });
        // The title stays hidden while the popup is up, and onDismisss restores it.
        title.setVisibility(View.INVISIBLE);
        basePayTypeCheckPopWindow.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.CENTER,  0, 0);
    }

    private void initPopWindow() {
        // Balance is enough when it covers the same total shown on screen, which is amount times
        // number for type 0.
        boolean isCandoBalancePay = false;
        if (envelopestype == 2) {
            if (temp_balance >= amount) {
                isCandoBalancePay = true;
            }
        } else if (envelopestype == 1) {
            if (temp_balance >= amount) {
                isCandoBalancePay = true;
            }
        } else if (envelopestype == 0) {
            if (temp_balance >= amount*number) {
                isCandoBalancePay = true;
            }
        }
        // The popup is built only once, so it keeps the isCandoBalancePay value from the first
        // opening.
        if (basePayTypeCheckPopWindow == null) {
            basePayTypeCheckPopWindow = new BasePayTypeCheckPopWindow(this, payModel, payModel.balance, isCandoBalancePay);
        }
    }
//    调用支付宝支付页面
    public void showInput(String orderInfo) {

        final String orderInfo1 = orderInfo;   // 订单信息

        // PayTask.pay blocks until the payment ends, so it runs on a new thread and hands its
        // result string back through handler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                PayTask alipay = new PayTask(PayTypeActivity.this);
                String result = alipay.pay(orderInfo1, true);

                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    private void noOp(){

    }
}
