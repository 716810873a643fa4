package com.talmeno.api.base.config;

/**
 * Defaults shared by requests; the fallback body reports failure to every reply style:
 * code 1, status 1 and ResponseCode 10009.
 */
public class DefaultConfig {

    /**
     * HTTP请求失败默认应答
     */
    public static String HTTP_FALLBACK_RESPONSE = "{\"code\":1,\"status\":1,\"ResponseCode\":10009,\"msg\":\"网络异常\",\"ResponseMessage\":\"网络异常\"}";

}
