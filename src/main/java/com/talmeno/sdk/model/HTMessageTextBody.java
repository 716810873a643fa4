/*
 * Body of a text message: a single content string, serialized to JSON and read back by key.
 */
package com.talmeno.sdk.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class HTMessageTextBody extends HTMessageBody {
    private String content;

    public HTMessageTextBody(String value) {
        // Reads the "content" key, which matches getContent, so a body stored through setBody
        // comes back unchanged; a missing key gives null.
        JSONObject json = JSON.parseObject(value);
        this.setContent(json.getString("content"));
    }

    public HTMessageTextBody() {

    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
