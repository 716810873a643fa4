/*
 * Maps a group-member reply in which ResponseData wraps DataList, a list of entries that each hold
 * an int FriendId and an int Version.
 */
package com.talmeno.api.response.contact;

import com.talmeno.api.response.NodeResponse;

import java.util.List;

/**
 * 群成员的 id 与版本
 */
public class GroupUserVersionResponse extends NodeResponse {
    /**
     * Null when the reply carries no ResponseData, so callers check it before reading DataList.
     */
    private ResponseDataBean ResponseData;

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public static class ResponseDataBean {
        private List<DataListBean> DataList;

        public List<DataListBean> getDataList() {
            return DataList;
        }

        public static class DataListBean {
            /**
             * Both ints stay 0 when their key is absent, which cannot be told apart from a real 0.
             */
            private int FriendId;
            private int Version;

            public int getFriendId() {
                return FriendId;
            }

            public int getVersion() {
                return Version;
            }
        }
    }
}
