/*
 * Fetches the launch screen advertisement by a POST that sends nothing, with a null body and a
 * null query string, and parses the reply into a SplashAdvertiseResponse. Like the update check it
 * has no fields, so every instance issues the same request.
 */
package com.talmeno.api.network.task;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.task.SplashAdvertiseResponse;
import com.talmeno.sdk.utils.GsonUtils;

import java.util.Map;

/**
 * 启动页广告
 */

public class SplashAdvertiseApi extends HttpPost<SplashAdvertiseResponse> {


    @Override
    protected SplashAdvertiseResponse parse(String data) {
        return GsonUtils.parse(SplashAdvertiseResponse.class, data);
    }

    @Override
    public Map<String, String> getBody() {
        return null;
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat-backend.example/api/user/advertising";
    }

    @Override
    protected int identifier() {
        return ApiCode.SPLASH_ADVERTISE;
    }
}
