/*
 * Serializable, so it can travel in intents and bundles together with its card entries.
 */
package com.talmeno.lelewl.activity.redpackage.model;

import java.io.Serializable;
import java.util.List;

/**
 * 选择支付方式所需的信息：余额、已绑的银行卡、实名和密码状态、支持的第三方支付
 */
public class PayModel implements Serializable {
    public String balance;
    public List<BankCard> myBankcards;
    public int isAuthentication;
    public int isComplete;
    public int hasPwd;
    /**
     * String flags; the pay type popup shows a row only when the value equals "1".
     */
    public String isSupportAliPay;
    public String isSupportWeChatPay;
    public String bSetPwd;

    public static class BankCard implements Serializable {
        public String mobileNo;
        public String bankCardNo;
        public String bankName;
        public String bankCardNoDesc;
    }
}
