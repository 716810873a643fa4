/*
 * Wraps a single int flag, IsNotExist, under ResponseData. Because an int defaults to 0, a reply
 * without the key reads the same as one whose value is 0.
 */
package com.talmeno.api.response.emotion;

import com.talmeno.api.response.NodeResponse;

/**
 * 表情是否已在服务器上，IsNotExist 为 1 表示不存在
 */
public class CheckEmotionResponse extends NodeResponse {
    private ResponseDataBean ResponseData;

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public static class ResponseDataBean {
        private int IsNotExist;

        public int getIsNotExist() {
            return IsNotExist;
        }
    }
}
