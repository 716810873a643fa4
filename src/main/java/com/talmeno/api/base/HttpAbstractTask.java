/*
 * Represents one HTTP call as a generic task. Subclasses supply the URL, query string, body map, a
 * response parser and an integer identifier, and choose the HTTP verb in newRequest. buildRequest
 * joins the URL and query and lets the subclass finish the okhttp Request. The final getTag and
 * parseResponse give callers fixed entry points to identifier and parse.
 */
package com.talmeno.api.base;

import java.util.Map;

import okhttp3.Request;

/**
 * 一个 HTTP 请求：地址、参数、应答解析与请求标识，由 TaskExecuter 执行
 */
public abstract class HttpAbstractTask<T> {

    /**
     * 请求结果回调，在主线程执行；tag 为请求的 identifier()
     */
    public interface OnResponseCallback {
        void onResponse(int tag, Object response);
    }

    public abstract String getUrl();

    public abstract String getQueryString();

    public abstract Map<String, String> getBody();

    protected abstract T parse(String data);

    protected abstract int identifier();

    /**
     * 按请求方式构造 okhttp 请求
     */
    protected abstract Request.Builder newRequest(String url);

    public final int getTag() {
        return identifier();
    }

    public final T parseResponse(String data) {
        return parse(data);
    }

    /**
     * 地址加上查询参数
     */
    public final Request buildRequest() {
        String url = getUrl();
        String query = getQueryString();
        if (query != null && query.length() > 0) {
            // A URL that already contains '?' gets '&': "a?x=1" with query "y=2" becomes
            // "a?x=1&y=2", while "a" becomes "a?y=2". A null or empty query leaves the URL
            // unchanged.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return newRequest(url).build();
    }
}
