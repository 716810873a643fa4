/*
 * Holds a registration reply: a status code, a message, and a ResponseDataBean with user id, token
 * id, face name, nick name and version. It matches LoginResponse field for field except that this
 * data bean has no IsStu field. The nested types are separate classes, so a value of one cannot be
 * assigned to the other.
 */
package com.talmeno.api.response.auth;

public class RegisterResponse {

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
     * Nothing initializes these fields, so never-set int fields read 0 and never-set Strings read
     * null.
     */
    public static class ResponseDataBean {

        private int UserId;
        private String TokenId;
        private String FaceName;
        private String NickName;
        private int Version;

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
    }
}
