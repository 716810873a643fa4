/*
 * Base for form-encoded POST tasks. The package-level formBody helper is shared with the PUT base,
 * so both encode a body map the same way.
 */
package com.talmeno.api.base;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POST 表单请求
 */
public abstract class HttpPost<T> extends HttpAbstractTask<T> {

    @Override
    protected Request.Builder newRequest(String url) {
        return new Request.Builder().url(url).post(formBody(getBody()));
    }

    /**
     * Adds each entry in the map's iteration order and skips entries whose value is null, so {a=1,
     * b=null} encodes as just a=1. A null map yields an empty form instead of failing.
     */
    static FormBody formBody(Map<String, String> body) {
        FormBody.Builder builder = new FormBody.Builder();
        if (body != null) {
            for (Map.Entry<String, String> entry : body.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }
}
