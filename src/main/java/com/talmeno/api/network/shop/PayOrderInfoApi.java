/*
 * Pays an order with a PUT that splits its inputs three ways: orderId in the URL path, userId and
 * paypattern in the query string, and token and pwd in the body. The reply is parsed as a
 * JavaResponse1.
 */
package com.talmeno.api.network.shop;

import com.talmeno.api.base.HttpPut;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.JavaResponse1;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 订单支付
 */

public class PayOrderInfoApi extends HttpPut<JavaResponse1> {
    private String userId;
    private String token;
    private String paypattern;
    private String pwd;
    private String orderId;
    /**
     * Arguments come in the order userId, token, paypattern, pwd, orderId. All of them are
     * strings, so the compiler does not catch a swap.
     */
    public PayOrderInfoApi(String userId, String token ,String paypattern, String pwd, String orderId) {
            this.userId = userId;
            this.token = token;
            this.paypattern = paypattern;
            this.pwd = pwd;
            this.orderId = orderId;
    }

    @Override
    public String getUrl() {
        // %s inserts orderId as it is, so a null orderId is formatted as the text null.
        return String.format("https://api.chat-backend.example/LLWL/order/payorders/%s",orderId);
    }

    @Override
    public String getQueryString() {
        return ParamBuilder.newInstance().append("userId",userId).append("paypattern",paypattern).toString();
    }

    @Override
    protected JavaResponse1 parse(String data) {
        return GsonUtils.parse(JavaResponse1.class,data);
    }

    @Override
    public Map<String, String> getBody() {
        // 令牌和支付密码放在表单里，不进地址
        return ParamBuilder.newInstance().append("token",token).append("pwd",pwd).build();
    }

    @Override
    protected int identifier() {
        return ApiCode.PAY_ORDER_INFO;
    }
}
