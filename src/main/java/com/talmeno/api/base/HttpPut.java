/*
 * Base for PUT tasks that reuse the POST form encoding, so null values and a null map are handled
 * the same way.
 */
package com.talmeno.api.base;

import okhttp3.Request;

/**
 * PUT 表单请求
 */
public abstract class HttpPut<T> extends HttpAbstractTask<T> {

    @Override
    protected Request.Builder newRequest(String url) {
        return new Request.Builder().url(url).put(HttpPost.formBody(getBody()));
    }
}
