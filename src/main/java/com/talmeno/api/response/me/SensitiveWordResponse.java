/*
 * Holds the sensitive word list as plain strings under ResponseData.Words. The wrapper and the
 * list are each null when the reply omits them, so callers check both levels.
 */
package com.talmeno.api.response.me;

import com.talmeno.api.response.NodeResponse;

import java.util.List;

/**
 * 敏感词列表
 */
public class SensitiveWordResponse extends NodeResponse {
    private ResponseDataBean ResponseData;

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public static class ResponseDataBean {
        private List<String> Words;

        public List<String> getWords() {
            return Words;
        }
    }
}
