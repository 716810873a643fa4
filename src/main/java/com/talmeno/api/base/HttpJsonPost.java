/*
 * Base for POST tasks whose body map is serialized with fastjson into a JSON string and sent as
 * application/json in UTF-8.
 */
package com.talmeno.api.base;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST JSON 请求
 */
public abstract class HttpJsonPost<T> extends HttpAbstractTask<T> {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected Request.Builder newRequest(String url) {
        // getBody is read each time a request is built, so the JSON reflects the map at that
        // moment.
        return new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, JSON.toJSONString(getBody())));
    }
}
