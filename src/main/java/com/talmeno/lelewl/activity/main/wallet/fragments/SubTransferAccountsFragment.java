/*
 * Collects a transfer's recipient, amount and remark, checks them, then sends the transfer by one
 * of two paths chosen by the spinner. The "TYPE" argument decides how the recipient is shown, and
 * the spinner sets transferType. When transferType is 3, the fragment checks the recipient with a
 * GET request, takes payment through AlipayUtils and then posts the transfer. Any other
 * transferType shows a pay-password popup, and a finished password posts the transfer with an MD5
 * hash of that password. The validated account, money and msg are stored in fields before either
 * path starts, because the later asynchronous callbacks read them from there.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jungly.gridpasswordview.GridPasswordView;
import com.talmeno.api.response.transfer.SendTransferResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.TransferSucceedActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.lelewl.activity.redpackage.Dialog.DialogDisplay;
import com.talmeno.lelewl.activity.redpackage.Dialog.LoadingDialogFragment;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.AlipayUtils;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.UIUtils;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.client.HTModel;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One fragment class serves three entry modes, and each request uses the cookie that HTClient
 * holds.
 */
public class SubTransferAccountsFragment extends Fragment implements View.OnClickListener {

    private EditText et_account;
    private EditText et_money;
    private EditText et_remark;
    private Button bt_ok;
    private TextView tv_money;
    private TextView tv_type;

    //弹框控件
    private PopupWindow mPopupWindow;
    private View mViewPopup;
    private GridPasswordView popup_psw_view;
    private TextView popup_tv_money;
    private ImageView iv_off;

    /**
     * Set by getTransferInfo, getTransferInfo2 or getTransferInfo3 before the popup or payment
     * flow starts; the password callback and alipay read it later.
     */
    private String account;
    private String money;
    /**
     * The remark, read from et_remark. It is passed to both transfer requests as "message".
     */
    private String msg;
    private Spinner mSpinner;
    private RelativeLayout rl_type;
    private String receiverUserid;
    private ImageView iv_head;
    private TextView tv_name;
    /**
     * This is the spinner position plus one, so it starts at 1 to match position 0 before any
     * selection arrives. It is sent as "type" in the password transfer.
     */
    private int transferType = 1;
    /**
     * Taken from the "TYPE" argument. It picks the layout in setView and the validator in onClick;
     * values other than 1, 2 and 3 show neither the friend nor the account section.
     */
    private int type;
    private LinearLayout ll_account;
    private LinearLayout ll_friend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_sub_transfer_accounts,container,false);
        // getArguments() must be non-null with "TYPE" set. initView must run before setView and
        // setListener because both use the views and the popup it creates.
        type=getArguments().getInt("TYPE");
        initView(view);
        setView();
        setListener();
        return view;
    }

    /**
     * Type 1 shows a fixed friend from "RECEIVER_USERID". Type 2 shows an editable account field.
     * Type 3 shows the friend, hides the type selector and may fix the amount from "MONEY".
     */
    private void setView(){
        if (type ==1){
            ll_friend.setVisibility(View.VISIBLE);
            receiverUserid=getArguments().getString("RECEIVER_USERID");
            setHead(receiverUserid);
        }else if (type==2){
            ll_account.setVisibility(View.VISIBLE);
        }else if (type==3){
            ll_friend.setVisibility(View.VISIBLE);
            rl_type.setVisibility(View.GONE);
            receiverUserid=getArguments().getString("RECEIVER_USERID");
            String money = getArguments().getString("MONEY");
            // When MONEY is not "0.00" the amount is fixed. It is shown in tv_money and also
            // written into the now invisible et_money, so getTransferInfo3 still reads it from
            // et_money. INVISIBLE keeps the field's layout space. A "0.00" leaves the field
            // editable.
            if (!money.equals("0.00")) {
                tv_money.setText(money);
                et_money.setText(money);
                tv_money.setVisibility(View.VISIBLE);
                et_money.setVisibility(View.INVISIBLE);
            }
            setHead(receiverUserid);
        }
    }
    /**
     * Fetches the user asynchronously and fills the avatar and nickname when the result arrives.
     */
    private void setHead(String userId) {
        HTClient.getInstance().getHtModel().getUserInfoAllScopeAsync(userId, new HTModel.GetUserInfoCallBack() {
            @Override
            public void onResult(User data) {
                String avatar = data.getAvatar();
                String name=data.getNick();
                // Glide loads the avatar URL into iv_head using the fragment's current context.
                Glide.with(SubTransferAccountsFragment.this.getContext()).load(avatar).into(iv_head);
                tv_name.setText(name);
            }
        });
    }

    private void setListener(){
        rl_type.setOnClickListener(this);
        popup_psw_view.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {//文字改变
            }

            // Fires once the grid is full. It runs loginShop first, and only on success sends the
            // transfer with the stored fields and the typed password, then dismisses the popup.
            @Override
            public void onInputFinish(final String psw) {//输入完成
                BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                    @Override
                    public void onSuccess() {
                        transfer(account, money, msg, psw);
                        mPopupWindow.dismiss();
                    }
                });
            }
        });

        //窗口消失恢复背景色
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal goes through here, whether from iv_off, an outside touch or a
                // finished transfer. It undoes the 0.7 dim from showPassword and empties the grid
                // for the next attempt.
                backgroundAlpha(1f);
                popup_psw_view.clearPassword();
            }
        });

        // Keeps the amount to at most two decimals, turns a lone "." into "0." and stops a leading
        // 0 from being followed by another digit. Each setText call here fires this watcher again
        // on the corrected text.
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().contains(".")) {
                    // Counts the digits after the point. For "12.345" the point is at index 2, so
                    // 6 - 1 - 2 = 3 > 2, and the text is cut to index 5, giving "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        et_money.setText(s);
                        et_money.setSelection(s.length());
                    }
                }
                // Typing "." first gives "0.", and the cursor moves to position 2, after the
                // point.
                if(s.toString().trim().equals(".")) {
                    s = "0" + s;
                    et_money.setText(s);
                    et_money.setSelection(2);
                }

                // For "05", the second character is not ".", so the text falls back to "0" and the
                // rest of the check is skipped. "0.5" is left unchanged.
                if(s.toString().startsWith("0")
                        && s.toString().trim().length()>1) {
                    if(!s.toString().substring(1, 2).equals(".")) {
                        et_money.setText(s.subSequence(0, 1));
                        et_money.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        bt_ok.setOnClickListener(this);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Types 1 and 3 accept decimal amounts labelled as money; every other type accepts
                // whole numbers labelled as points. Changing the type clears the amount so no
                // value carries over to the other input mode.
                transferType = position + 1;
                if (transferType==1 || transferType==3){
                    tv_type.setText("转账金额");
                    et_money.setText("");
                    et_money.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);//输入类型设置为小数
                }else{
                    tv_type.setText("转账积分");
                    et_money.setText("");
                    et_money.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);//输入类型设置为数字
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Dims or restores the whole activity window by setting its alpha attribute; 1f restores full
     * opacity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Also builds the pay-password popup once and keeps it for the fragment's lifetime. The popup
     * is inflated with no parent and sized to its content.
     */
    private void initView(View view){
        tv_type= (TextView) view.findViewById(R.id.tv_type);
        tv_money= (TextView) view.findViewById(R.id.tv_money);
        iv_head= (ImageView) view.findViewById(R.id.iv_head);
        tv_name= (TextView) view.findViewById(R.id.tv_name);
        ll_account= (LinearLayout) view.findViewById(R.id.ll_account);
        ll_friend= (LinearLayout) view.findViewById(R.id.ll_friend);
        rl_type= (RelativeLayout) view.findViewById(R.id.rl_type);
        et_account= (EditText) view.findViewById(R.id.et_account);
        et_money= (EditText) view.findViewById(R.id.et_money);
        et_remark= (EditText) view.findViewById(R.id.et_remark);
        mSpinner= (Spinner) view.findViewById(R.id.spinner);
        bt_ok= (Button) view.findViewById(R.id.bt_ok);

        //准备好弹框窗口
        mViewPopup=LayoutInflater.from(getContext()).inflate(R.layout.item_popup_pay,null);
        mPopupWindow=new PopupWindow(mViewPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_popup));
        // Focusable lets keystrokes reach the password grid. Together with the background
        // drawable, outside touchable lets a touch outside the popup dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        iv_off= (ImageView) mViewPopup.findViewById(R.id.iv_off);
        iv_off.setOnClickListener(this);

        popup_tv_money= (TextView) mViewPopup.findViewById(R.id.tv_money);
        popup_psw_view= (GridPasswordView) mViewPopup.findViewById(R.id.pswView);
    }

    @Override
    public void onClick(View view) {
        // bt_ok sends control to the validator for the current mode. iv_off closes the popup, and
        // rl_type opens the spinner's dropdown through performClick.
        switch (view.getId()){
            case R.id.bt_ok:
                if (type == 1) {
                    getTransferInfo(view);
                } else if (type == 2) {
                    getTransferInfo2(view);
                } else if (type == 3) {
                    getTransferInfo3(view);
                }
                break;
            case R.id.iv_off:
                mPopupWindow.dismiss();
                break;
            case R.id.rl_type:
                mSpinner.performClick();
                break;
        }
    }

    /**
     * Writes the stored money into the popup before showing it centred over the given view, then
     * dims the window behind it.
     */
    private void showPassword(View view) {
        popup_tv_money.setText(money);//显示金额
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);//显示在中心位
        backgroundAlpha(0.7f);//设置背景色
    }

    /**
     * Type 1 validator. The recipient is the fixed receiverUserid. The checks run in order: not
     * yourself, numeric amount, non-empty and not "0", and at most 1000000. The first check that
     * fails shows a toast and stops.
     */
    private void getTransferInfo(View view){
        account = receiverUserid;
        if (account.equals(HTApp.getInstance().getUserInfo().getUserId())) {
            T.showShort("不支持给自己转账");
            return;
        }
        money = et_money.getText().toString().trim();
        msg = et_remark.getText().toString().trim();
        if (!StringUtil.isNumber(money)){
            T.showShort("请输入正确金额");
            return;
        }
        // This compares the string with exactly "0". Other zero forms such as "0.00" reach the
        // next check.
        if (money.isEmpty() || money.equals("0")){
            T.showShort("请输入金额");
            return;
        }
        // The limit is inclusive: "1000000" passes and "1000000.01" is rejected.
        if (Double.parseDouble(money) > 1000000){
            T.showShort("最大转账金额1000000");
            return;
        }
        // transferType 3 goes to the payment flow without the password popup; every other type
        // asks for the pay password.
        if (transferType==3){
            alipay();
        }else {
            showPassword(view);
        }
    }
    /**
     * Type 2 validator. The recipient comes from et_account, and an empty account is rejected
     * after the self-transfer check and before any amount check.
     */
    private void getTransferInfo2(View view){
        account = et_account.getText().toString().trim();
        if (account.equals(HTApp.getInstance().getUserInfo().getUserId())){
            T.showShort("不支持给自己转账");
            return;
        }
        money = et_money.getText().toString().trim();
        msg = et_remark.getText().toString().trim();
        if (account.isEmpty()){
            T.showShort("请输入转入账号");
            return;
        }
        if (!StringUtil.isNumber(money)){
            T.showShort("请输入正确金额");
            return;
        }
        if (money.isEmpty()  || money.equals("0")){
            T.showShort("请输入金额");
            return;
        }
        if (Double.parseDouble(money) > 1000000){
            T.showShort("最大转账金额1000000");
            return;
        }
        if (transferType==3){
            alipay();
        }else {
            showPassword(view);
        }
    }
    /**
     * Type 3 validator. It applies the recipient, empty/"0" and limit checks to the amount that
     * may have been preset by setView.
     */
    private void getTransferInfo3(View view){
        account = receiverUserid;
        if (account.equals(HTApp.getInstance().getUserInfo().getUserId())) {
            T.showShort("不支持给自己转账");
            return;
        }
        money = et_money.getText().toString().trim();
        msg = et_remark.getText().toString().trim();
        if (account.isEmpty()) {
            T.showShort("请输入转入账号");
            return;
        }
        if (money.isEmpty() || money.equals("0")) {
            T.showShort("请输入金额");
            return;
        }
        if (Double.parseDouble(money) > 1000000) {
            T.showShort("最大转账金额1000000");
            return;
        }
        if (transferType == 3) {
            alipay();
        } else {
            showPassword(view);
        }
    }

    /**
     * First runs loginShop, then asks the server whether the stored account can receive this kind
     * of payment.
     */
    private void alipay() {
        BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
            @Override
            public void onSuccess() {
                // The recipient account is placed in the request path with String.format.
                String url = String.format("https://api.wallet.example/app/payment/%s", account);
                RequestParams requestParams = new RequestParams(url);
                if (HTClient.getInstance().getHtModel() != null){
                    requestParams.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
                }

                x.http().get(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A status of 0 starts the payment, 1 means the recipient does not exist,
                        // and any other status shows the server's message.
                        CodeInfo info = GsonUtils.parse(CodeInfo.class, result);
                        if (info.getStatus() == 0) {
                            AlipayUtils aliPay = new AlipayUtils(getActivity(), new AlipayUtils.PayCallback() {
                                @Override
                                public void succeed(String msg) {
                                    // The callback's own msg parameter hides the field, so the
                                    // remark is read through SubTransferAccountsFragment.this.msg.
                                    // The transfer is posted only after the payment reports
                                    // success.
                                    alipayTransfer(account, money, SubTransferAccountsFragment.this.msg);
                                    T.showShort(msg);
                                }

                                @Override
                                public void failed(String msg) {
                                    T.showShort(msg);
                                }
                            });
                            // Passes the stored money string together with the fixed argument "5"
                            // to AlipayUtils.aliPay.
                            aliPay.aliPay(money,"5");
                        } else if (info.getStatus() == 1) {
                            T.showShort("收款用户不存在");
                        } else {
                            T.showShort(info.getMsg());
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
        });
    }

    /**
     * Shows a loading dialog, then posts the transfer as JSON. The dialog is closed on every
     * outcome.
     */
    private void transfer(final String account, final String money, String msg, String pwd) {
        //显示loading
        DialogDisplay.getInstance().dialogLoading(getActivity(), UIUtils.getString(R.string.loading), new LoadingDialogFragment.LoadingDialogListener() {
            @Override
            public void onCancel() {
            }
        });
        JSONObject jsonObject=new JSONObject();

        // Only the uppercase MD5 hex of the typed password goes into the request.
        final String payPassword = MD5Util.string2MD5(pwd).toUpperCase();
        if (msg!=null){
            jsonObject.put("message",msg);
        }
        jsonObject.put("money",money);
        jsonObject.put("payPassword",payPassword);
        jsonObject.put("payType","0");
        jsonObject.put("reUserId",account);
        jsonObject.put("userId",HTApp.getInstance().getUserInfo().getUserId());
        // The body sends payType "0", and type is the transferType integer taken from the spinner.
        jsonObject.put("type",transferType);

        final RequestParams requestParams=new RequestParams("https://api.wallet.example/app/transfer/send");
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(jsonObject.toString());

        if (HTClient.getInstance().getHtModel() != null){
            requestParams.setHeader("Cookie",HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Closes the loading dialog before parsing, so it is gone even when the server
                // rejects the transfer.
                DialogDisplay.getInstance().dialogCloseLoading(getActivity());
                SendTransferResponse sendTransferResponse = JSON.parseObject(result, SendTransferResponse.class);
                // A code of 0 means success. Any other code shows the server's msg and leaves the
                // screen open for another try.
                if (sendTransferResponse.getCode()==0){
                    if (getActivity() != null) {
                        Intent intent = new Intent(SubTransferAccountsFragment.this.getContext(),TransferSucceedActivity.class);
                        intent.putExtra("USERID",account);
                        intent.putExtra("MONEY",money);
                        startActivity(intent);
                    }

                    //发通知
                    JSONObject jsonObject=new JSONObject();
                    // The event uses the amount, id, type and message that the server returns, not
                    // the values entered locally.
                    SendTransferResponse.TransferInfo transferInfo = sendTransferResponse.getData();
                    jsonObject.put("money",transferInfo.getMoney());
                    jsonObject.put("id",transferInfo.getId());
                    jsonObject.put("type",transferInfo.getType());
                    jsonObject.put("message",transferInfo.getMessage());
                    EventBusUtil.sendEvent(new UIMessageEvent("action_transfer_success",jsonObject));

                    // The host activity is finished only when it is still attached, since the
                    // response may arrive after the fragment has left it.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }else {
                    T.showShort(sendTransferResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogDisplay.getInstance().dialogCloseLoading(getActivity());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                DialogDisplay.getInstance().dialogCloseLoading(getActivity());
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after the other outcome callbacks, so the dialog is
                // closed again here.
                DialogDisplay.getInstance().dialogCloseLoading(getActivity());
            }
        });
    }
//支付宝转账
    private void alipayTransfer(final String account, final String money, String msg) {
        // Builds the body like transfer, but with no password field, since the payment was already
        // confirmed by AlipayUtils.
        JSONObject jsonObject=new JSONObject();
        if (msg!=null){
            jsonObject.put("message",msg);
        }
        jsonObject.put("money",money);
        // payType "1" marks the paid path. type is always the string "1" here, whatever the
        // spinner shows.
        jsonObject.put("payType","1");
        jsonObject.put("reUserId",account);
        jsonObject.put("userId",HTApp.getInstance().getUserInfo().getUserId());
        jsonObject.put("type","1");

        final RequestParams requestParams=new RequestParams("https://api.wallet.example/app/transfer/send");
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(jsonObject.toString());

        if (HTClient.getInstance().getHtModel() != null){
            requestParams.setHeader("Cookie",HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        // No loading dialog is shown on this path, so the callbacks have nothing to close.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Success and failure are handled as in transfer: on code 0 it opens the success
                // screen, posts "action_transfer_success" and finishes the activity, and otherwise
                // it shows a toast.
                SendTransferResponse sendTransferResponse = JSON.parseObject(result, SendTransferResponse.class);
                if (sendTransferResponse.getCode()==0){
                    if (getActivity() != null) {
                        Intent intent = new Intent(SubTransferAccountsFragment.this.getContext(),TransferSucceedActivity.class);
                        intent.putExtra("USERID",account);
                        intent.putExtra("MONEY",money);
                        startActivity(intent);
                    }

                    //发通知
                    JSONObject jsonObject=new JSONObject();
                    SendTransferResponse.TransferInfo transferInfo = sendTransferResponse.getData();
                    jsonObject.put("money",transferInfo.getMoney());
                    jsonObject.put("id",transferInfo.getId());
                    jsonObject.put("type",transferInfo.getType());
                    jsonObject.put("message",transferInfo.getMessage());
                    EventBusUtil.sendEvent(new UIMessageEvent("action_transfer_success",jsonObject));

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }else {
                    T.showShort(sendTransferResponse.getMsg());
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

}
