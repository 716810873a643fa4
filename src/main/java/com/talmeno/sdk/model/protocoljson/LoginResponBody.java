/*
 * Target type for the login reply: its "Head" and "Content" objects map by field name into
 * HeadBean and ContentBean. Unlike BaseBody, both parts are typed beans, so only SessionId and
 * UserId are kept from the content and any other content keys are dropped.
 */
package com.talmeno.sdk.model.protocoljson;

public class LoginResponBody {

    /**
     * Head : {"DevType":1,"SessionId":123456,"MsgId":"996dee94a2ed4076aa5979234d0ceec7","TimeStamp":1543807052045}
     * Content : {"SessionId":12345,"UserId":54321}
     */

    private HeadBean Head;
    /**
     * Head and Content have capitalized names that match the reply's keys. Renaming either field
     * breaks the mapping unless the mapper is given the old name.
     */
    private ContentBean Content;

    public HeadBean getHead() {
        return Head;
    }

    public void setHead(HeadBean Head) {
        this.Head = Head;
    }

    public ContentBean getContent() {
        return Content;
    }

    public void setContent(ContentBean Content) {
        this.Content = Content;
    }

    /**
     * Has the same four fields as BodyHead but is a separate class, so a reply head must be copied
     * field by field where a BodyHead is needed.
     */
    public static class HeadBean {
        /**
         * DevType : 1
         * SessionId : 123456
         * MsgId : 996dee94a2ed4076aa5979234d0ceec7
         * TimeStamp : 1543807052045
         */

        private int DevType;
        private int SessionId;
        private String MsgId;
        private long TimeStamp;

        public String getMsgId() {
            return MsgId;
        }

        public void setMsgId(String MsgId) {
            this.MsgId = MsgId;
        }

        public int getSessionId() {
            return SessionId;
        }

        public void setSessionId(int SessionId) {
            this.SessionId = SessionId;
        }

        public long getTimeStamp() {
            return TimeStamp;
        }

        public void setTimeStamp(long TimeStamp) {
            this.TimeStamp = TimeStamp;
        }

        public int getDevType() {
            return DevType;
        }

        public void setDevType(int DevType) {
            this.DevType = DevType;
        }
    }

    /**
     * The content has its own SessionId, held separately from the head's SessionId. The two values
     * are read independently and need not agree.
     */
    public static class ContentBean {
        /**
         * SessionId : 12345
         * UserId : 54321
         */

        private int SessionId;
        private int UserId;

        public int getSessionId() {
            return SessionId;
        }

        public void setSessionId(int SessionId) {
            this.SessionId = SessionId;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int UserId) {
            this.UserId = UserId;
        }
    }
}
