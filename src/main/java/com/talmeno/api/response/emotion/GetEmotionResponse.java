/*
 * Lists favourite emotions under ResponseData.DataList. Each entry is a pair of strings: MD5 and
 * PicName.
 */
package com.talmeno.api.response.emotion;

import com.talmeno.api.response.NodeResponse;

import java.util.List;

/**
 * 收藏表情列表
 */
public class GetEmotionResponse extends NodeResponse {
    private ResponseDataBean ResponseData;

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public static class ResponseDataBean {
        private List<DataListBean> DataList;

        public List<DataListBean> getDataList() {
            return DataList;
        }

        /**
         * One entry per emotion. Either string is null if its key is absent, so callers building
         * file paths from PicName check it first.
         */
        public static class DataListBean {
            private String MD5;
            private String PicName;

            public String getMD5() {
                return MD5;
            }

            public String getPicName() {
                return PicName;
            }
        }
    }
}
