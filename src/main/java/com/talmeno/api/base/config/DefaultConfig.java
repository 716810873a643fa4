package com.talmeno.api.base.config;

/**
 * Defaults shared by requests; the fallback body reports failure with code 1.
 */
public class DefaultConfig {

    /**
     * HTTP请求失败默认应答
     */
    public static String HTTP_FALLBACK_RESPONSE = "{\"code\":1,\"msg\":\"网络异常\"}";

}
