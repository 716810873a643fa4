/*
 * Parses an incoming JSON frame with fastjson. The "Head" object becomes a BodyHead, and the
 * "Content" object is kept as a raw JSONObject for callers to read by key.
 */
package com.talmeno.sdk.model.protocoljson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class BaseBody {

    BodyHead bodyHead;
    JSONObject bodyContent;

    public BaseBody(String json) {

        JSONObject jsonRoot = JSON.parseObject(json);

        // A frame without "Head" or "Content" leaves the matching field null, so callers must
        // null-check both getters.
        JSONObject jsonHead = jsonRoot.getJSONObject("Head");
        if (jsonHead != null)
            bodyHead = jsonHead.toJavaObject(BodyHead.class);

        JSONObject jsonContent = jsonRoot.getJSONObject("Content");
        if (jsonContent != null)
            bodyContent = jsonContent;
    }

    public BodyHead getBodyHead() {
        return bodyHead;
    }

    public JSONObject getBodyContent() {
        return bodyContent;
    }
}
