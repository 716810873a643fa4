/*
 * Holds the version number of the favourite emotion set in ResponseData.PicVersion. Unlike most
 * sibling replies it has setters at both levels, so it can be filled by setter-based binding as
 * well as read.
 */
package com.talmeno.api.response.emotion;

import com.talmeno.api.response.NodeResponse;

/**
 * 收藏表情的版本；也用 fastjson 解析，所以带 setter
 */
public class EmotionVersionResponse extends NodeResponse {
    private ResponseDataBean ResponseData;

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public void setResponseData(ResponseDataBean ResponseData) {
        this.ResponseData = ResponseData;
    }

    public static class ResponseDataBean {
        /**
         * Stays 0 when the key is absent.
         */
        private int PicVersion;

        public int getPicVersion() {
            return PicVersion;
        }

        public void setPicVersion(int PicVersion) {
            this.PicVersion = PicVersion;
        }
    }
}
