/*
 * Plain data holder for a splash advertisement response: a result code and message plus a data
 * bean that wraps a list of AdInfo entries, each with an id, a show flag, a duration, a picture
 * URL and a link. Every member is a simple getter or setter with no validation or defaults, so
 * object fields stay null and int fields stay 0 until set.
 */
package com.talmeno.api.response.task;

import java.util.List;

public class SplashAdvertiseResponse {
    private int ResponseCode;
    private String ResponseMessage;
    /**
     * Null until setResponseData is called, so callers must check it before reading DataList.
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
         * Null until setDataList is called; the getter returns this same list object, so changes
         * made through it are seen by every holder of this bean.
         */
        private List<AdInfo> DataList;

        public List<AdInfo> getDataList() {
            return DataList;
        }

        public void setDataList(List<AdInfo> dataList) {
            DataList = dataList;
        }

        public static class AdInfo {
            private int Id;
            private int IsShow;
            private int Duration;
            private String PicUrl;
            private String Href;


            public int getId() {
                return Id;
            }

            public void setId(int id) {
                Id = id;
            }

            public int getIsShow() {
                return IsShow;
            }

            public void setIsShow(int isShow) {
                IsShow = isShow;
            }

            public int getDuration() {
                return Duration;
            }

            public void setDuration(int duration) {
                Duration = duration;
            }

            public String getPicUrl() {
                return PicUrl;
            }

            public void setPicUrl(String picUrl) {
                PicUrl = picUrl;
            }

            public String getHref() {
                return Href;
            }

            public void setHref(String href) {
                Href = href;
            }


        }
    }
}
