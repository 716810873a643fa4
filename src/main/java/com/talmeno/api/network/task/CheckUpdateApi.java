/*
 * Asks the server for the latest app version by a POST with no parameters, since both body and
 * query are null. The reply is parsed into an UpdateInfoResponse holding the version, the download
 * address and the MD5 text.
 */
package com.talmeno.api.network.task;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.UpdateInfoResponse;
import com.talmeno.sdk.utils.GsonUtils;

import java.util.Map;

/**
 * 检查软件版本信息
 * 1502
 */

public class CheckUpdateApi extends HttpPost<UpdateInfoResponse> {


    @Override
    protected UpdateInfoResponse parse(String data) {
        return GsonUtils.parse(UpdateInfoResponse.class, data);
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
        return "https://node.chat-backend.example/api/system/android";
    }

    @Override
    protected int identifier() {
        return ApiCode.CHECK_UPDATE;
    }
}
