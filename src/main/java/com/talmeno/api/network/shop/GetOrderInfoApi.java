/*
 * Looks up one order by GET. orderId goes into the URL path, userId and token go into the query
 * string, and the reply is parsed as a GetOrderInfoResponse.
 */
package com.talmeno.api.network.shop;

import com.talmeno.api.base.HttpGet;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.shop.GetOrderInfoResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

/**
 * 获取订单信息
 */

public class GetOrderInfoApi extends HttpGet<GetOrderInfoResponse> {
    private String userId;
    private String token;
    private String orderId;
    public GetOrderInfoApi(String userId, String token ,String orderId) {
          this.userId = userId;
          this.token = token;
          this.orderId = orderId;
    }

    @Override
    public String getUrl() {
        // This is plain concatenation with no encoding. orderId "A1" gives .../order/orders/A1,
        // and a null orderId becomes the path segment null.
        return "https://api.chat-backend.example/LLWL/order/orders"+"/"+orderId;
    }

    @Override
    public String getQueryString() {
        return ParamBuilder.newInstance().append("userId",userId).append("token",token).toString();
    }

    @Override
    protected GetOrderInfoResponse parse(String data) {
        return GsonUtils.parse(GetOrderInfoResponse.class,data);
    }

    @Override
    protected int identifier() {
        return ApiCode.GET_ORDER_INFO;
    }
}
