/*
 * Collects parameters in a LinkedHashMap so they keep insertion order; a repeated key replaces its
 * value but keeps its first position. append returns this for chaining.
 */
package com.talmeno.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按顺序拼装请求参数；build() 给表单，toString() 给查询串
 */
public class ParamBuilder {
    private final Map<String, String> params = new LinkedHashMap<>();

    public static ParamBuilder newInstance() {
        return new ParamBuilder();
    }

    public ParamBuilder append(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        // Returns the live map, so later append calls show up in it.
        return params;
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // A null value is encoded as empty, e.g. key a with null gives "a=".
                String value = entry.getValue() == null ? "" : entry.getValue();
                // URLEncoder applies form encoding, e.g. "a b" becomes "a+b" and "&" becomes
                // "%26".
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
