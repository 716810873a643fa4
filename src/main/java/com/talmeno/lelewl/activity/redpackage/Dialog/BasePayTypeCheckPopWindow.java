/*
 * Builds a dropdown list of payment choices from a PayModel and reports the chosen one. Rows are
 * added in a fixed order: balance, each bound card, Alipay and WeChat when supported, then
 * add-card. A tap closes the window and passes the pay type code and card index to the listener,
 * and any close also triggers onDismisss.
 */
package com.talmeno.lelewl.activity.redpackage.Dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.redpackage.model.PayModel;

/**
 * 选择支付方式的弹窗：零钱（0）、银行卡（1）、支付宝（2）、微信（3）、添加银行卡（4）
 */
public class BasePayTypeCheckPopWindow extends PopupWindow {

    /**
     * payType is one of the codes 0 to 4; bankCardIndex is the position in myBankcards for code 1
     * and 0 for every other code.
     */
    public interface OnClickListener {
        void onClick(int payType, int bankCardIndex);

        void onDismisss();
    }

    private OnClickListener listener;
    private LinearLayout layout;
    private Activity activity;

    public BasePayTypeCheckPopWindow(Activity activity, PayModel payModel, String balance, boolean canPayByBalance) {
        super(LayoutInflater.from(activity).inflate(R.layout.jrmf_rp_popup_pay_type, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        layout = (LinearLayout) getContentView().findViewById(R.id.layout_paytype_list);
        // Focusable plus outside touch lets a tap outside the window or the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_popup));
        // 余额不够时零钱不可选
        addItem("零钱（余额 ¥" + balance + "）", 0, 0, canPayByBalance);
        if (payModel.myBankcards != null) {
            for (int i = 0; i < payModel.myBankcards.size(); i++) {
                PayModel.BankCard card = payModel.myBankcards.get(i);
                // Card rows pass their list index, so the second card reports payType 1 and index
                // 1.
                addItem(card.bankName + "(" + card.bankCardNoDesc + ")", 1, i, true);
            }
        }
        // Support flags are strings compared with "1"; null or any other value hides the row.
        if ("1".equals(payModel.isSupportAliPay)) {
            addItem(activity.getString(R.string.alipay), 2, 0, true);
        }
        if ("1".equals(payModel.isSupportWeChatPay)) {
            addItem("微信支付", 3, 0, true);
        }
        addItem(activity.getString(R.string.add_card_pay), 4, 0, true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismisss();
                }
            }
        });
    }

    private void addItem(String name, final int payType, final int bankCardIndex, boolean enabled) {
        TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.jrmf_rp_item_pay_type, layout, false);
        item.setText(name);
        // A disabled row ignores taps, which is how the balance row is blocked when
        // canPayByBalance is false.
        item.setEnabled(enabled);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes first, so on every pick the listener receives onDismisss as
                // well as onClick.
                dismiss();
                if (listener != null) {
                    listener.onClick(payType, bankCardIndex);
                }
            }
        });
        layout.addView(item);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
