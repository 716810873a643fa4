/*
 * Holds a login reply as a status code, a message and a nested ResponseDataBean with the user's
 * id, token, names, version and an IsStu value. Every member is a plain field with a getter and
 * setter, and nothing is checked or derived.
 */
package com.talmeno.api.response.auth;

public class LoginResponse {

    /**
     * A primitive int, so an instance whose code was never set reads 0 rather than null, and
     * callers cannot tell an explicit 0 from a missing value.
     */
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

        private int UserId;
        private String TokenId;
        private String FaceName;
        private String NickName;
        private int Version;

        /**
         * Held as an int, not a boolean. The code gives its values no meaning, so any reading of
         * them is left to the callers.
         */
        private int IsStu;

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int UserId) {
            this.UserId = UserId;
        }

        public String getTokenId() {
            return TokenId;
        }

        public void setTokenId(String TokenId) {
            this.TokenId = TokenId;
        }

        public String getFaceName() {
            return FaceName;
        }

        public void setFaceName(String FaceName) {
            this.FaceName = FaceName;
        }

        public String getNickName() {
            return NickName;
        }

        public void setNickName(String NickName) {
            this.NickName = NickName;
        }

        public int getVersion() {
            return Version;
        }

        public void setVersion(int Version) {
            this.Version = Version;
        }

        public int getIsStu() {
            return IsStu;
        }

        /**
         * This setter assigns the field without this because its parameter is lower case, unlike
         * the other setters in this bean.
         */
        public void setIsStu(int isStu) {
            IsStu = isStu;
        }
    }
}
