/*
 * Holds a reply that lists collected items. The outer object carries a status code and message,
 * its ResponseDataBean wraps DataList, and each FavInfo element records one saved message with its
 * ids, sender and receiver, type codes, timestamps and text. Data moves only outward through
 * getters. No method parses, converts or validates a value, so timestamps stay strings and type
 * codes stay bare ints.
 */
package com.talmeno.api.response.collection;

import java.util.List;

public class GetCollectionResponse {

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

    public static class ResponseDataBean {

        /**
         * Stays null until set. The getter hands back the same list object, so changes made
         * through it are seen by every holder of this bean.
         */
        private List<FavInfo> DataList;

        public List<FavInfo> getDataList() {
            return DataList;
        }

        public void setDataList(List<FavInfo> DataList) {
            this.DataList = DataList;
        }

        public static class FavInfo {

            private String Id;
            private int UserId;
            private String MsgGuid;
            private int MsgType;
            /**
             * MsgTime and CreateTime are kept as raw strings. Any ordering or date math must parse
             * them first, and string comparison orders them correctly only if their format sorts
             * lexically.
             */
            private String MsgTime;
            private String CreateTime;
            /**
             * UserId and FromUser are ints while ToUser, Id and MsgGuid are Strings. Comparing the
             * sender with the owner needs no conversion, but comparing ToUser with either of them
             * does.
             */
            private int FromUser;
            private String ToUser;
            private String Content;
            /**
             * Content and Body are separate strings. Nothing here relates one to the other or
             * fills either from the other.
             */
            private String Body;
            private int ChatType;
            /**
             * Ext is a bare string with no structure imposed here, so readers must interpret it
             * themselves.
             */
            private String Ext;

            public String getId() {
                return Id;
            }

            public void setId(String Id) {
                this.Id = Id;
            }

            public String getMsgGuid() {
                return MsgGuid;
            }

            public void setMsgGuid(String MsgGuid) {
                this.MsgGuid = MsgGuid;
            }

            public int getUserId() {
                return UserId;
            }

            public void setUserId(int UserId) {
                this.UserId = UserId;
            }

            public int getMsgType() {
                return MsgType;
            }

            public void setMsgType(int MsgType) {
                this.MsgType = MsgType;
            }

            public String getMsgTime() {
                return MsgTime;
            }

            public void setMsgTime(String MsgTime) {
                this.MsgTime = MsgTime;
            }

            public String getCreateTime() {
                return CreateTime;
            }

            public void setCreateTime(String CreateTime) {
                this.CreateTime = CreateTime;
            }

            public int getFromUser() {
                return FromUser;
            }

            public void setFromUser(int FromUser) {
                this.FromUser = FromUser;
            }

            public String getToUser() {
                return ToUser;
            }

            public void setToUser(String ToUser) {
                this.ToUser = ToUser;
            }

            public String getContent() {
                return Content;
            }

            public void setContent(String Content) {
                this.Content = Content;
            }

            public String getBody() {
                return Body;
            }

            public void setBody(String Body) {
                this.Body = Body;
            }

            public int getChatType() {
                return ChatType;
            }

            public void setChatType(int ChatType) {
                this.ChatType = ChatType;
            }

            public String getExt() {
                return Ext;
            }

            public void setExt(String Ext) {
                this.Ext = Ext;
            }
        }
    }
}
