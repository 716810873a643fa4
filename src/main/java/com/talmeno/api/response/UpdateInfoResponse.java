/*
 * Holds the reply to a version check: a code and a message, plus a nested ResponseDataBean with
 * the version number, the download address and the MD5 string. CheckUpdateApi parses its reply
 * into this type.
 */
package com.talmeno.api.response;

public class UpdateInfoResponse {

    private int ResponseCode;
    private String ResponseMessage;
    /**
     * Stays null until it is set, because nothing in this class creates it.
     */
    private ResponseDataBean ResponseData;

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int ResponseCode) {
        this.ResponseCode = ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String ResponseMessage) {
        this.ResponseMessage = ResponseMessage;
    }

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public void setResponseData(ResponseDataBean ResponseData) {
        this.ResponseData = ResponseData;
    }

    public static class ResponseDataBean {

        /**
         * The version is held as a double, so 1.10 and 1.1 are the same value, and a version such
         * as 1.2.3 cannot be stored.
         */
        private double Version;
        private String DownloadUrl;
        /**
         * Kept as the text that was received. Nothing in this class checks it against a download.
         */
        private String MD5;

        public double getVersion() {
            return Version;
        }

        public void setVersion(double Version) {
            this.Version = Version;
        }

        public String getDownloadUrl() {
            return DownloadUrl;
        }

        public void setDownloadUrl(String DownloadUrl) {
            this.DownloadUrl = DownloadUrl;
        }

        public String getMD5() {
            return MD5;
        }

        public void setMD5(String MD5) {
            this.MD5 = MD5;
        }
    }
}
