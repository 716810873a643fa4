/*
 * Base for GET tasks: there is no body, so getBody returns null, and parameters reach the server
 * only through the query string that buildRequest appends.
 */
package com.talmeno.api.base;

import java.util.Map;

import okhttp3.Request;

/**
 * GET 请求，参数在查询串里
 */
public abstract class HttpGet<T> extends HttpAbstractTask<T> {

    @Override
    public Map<String, String> getBody() {
        return null;
    }

    @Override
    protected Request.Builder newRequest(String url) {
        return new Request.Builder().url(url).get();
    }
}
