/*
 * Models a response made of a code, a message and a ResponseData object whose DataList holds
 * entries of Name, Pic and Href strings. The fields keep their capitalised names, so a parser that
 * matches keys to field names expects capitalised keys. The beans only store values. DataList may
 * be null or empty, so callers must check it before iterating.
 */
package com.talmeno.lelewl.activity.main.wallet.bean;

import java.util.List;

public class ThirdServiceInfo {

    private int ResponseCode;
    private String ResponseMessage;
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

    /**
     * Wraps the entry list. The setter stores the given list reference directly, without copying
     * it.
     */
    public static class ResponseDataBean {
        private List<DataListBean> DataList;

        public List<DataListBean> getDataList() {
            return DataList;
        }

        public void setDataList(List<DataListBean> DataList) {
            this.DataList = DataList;
        }

        /**
         * One list entry with three strings; each stays null when its key is absent.
         */
        public static class DataListBean {

            private String Name;
            private String Pic;
            private String Href;

            public String getName() {
                return Name;
            }

            public void setName(String Name) {
                this.Name = Name;
            }

            public String getPic() {
                return Pic;
            }

            public void setPic(String Pic) {
                this.Pic = Pic;
            }

            public String getHref() {
                return Href;
            }

            public void setHref(String Href) {
                this.Href = Href;
            }
        }
    }
}
