/*
 * Holds a reply with a status code, a message, and a ResponseDataBean whose DataList carries one
 * ContactServerInfo per listed user. Each entry bundles a friend id and a level as ints, with
 * login name, display names, profile and location text, a friend comment and a background value as
 * strings. The classes only store and return what they are given. Any filtering or merging of the
 * list is left to whoever reads it.
 */
package com.talmeno.api.response.contact;

import java.util.List;

public class ContactMatchResponse {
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
         * Stays null until set, which is a different state from an empty list. Iterating it while
         * unset throws NullPointerException.
         */
        private List<ContactServerInfo> DataList;

        public List<ContactServerInfo> getDataList() {
            return DataList;
        }

        public void setDataList(List<ContactServerInfo> DataList) {
            this.DataList = DataList;
        }

        /**
         * One listed user. Its fields are independent, and none is computed from another.
         */
        public static class ContactServerInfo {
            private int FriendId;
            private String LoginName;
            private String FaceName;
            private String NickName;
            private String Sex;
            private String Country;
            private String Province;
            private String City;
            private String Email;
            private String Address;
            private String Signature;
            /**
             * Version is a String here, while FriendDetailInfoResponse and GroupUserDetailResponse
             * hold an int Version. Comparing across those types needs an explicit parse, which
             * fails on non-numeric text.
             */
            private String Version;
            /**
             * FriendId and UserLevel are primitive ints and read 0 when never set, which cannot be
             * told apart from a real 0.
             */
            private int UserLevel;
            /**
             * FriendComment is stored apart from NickName, and nothing here chooses which of the
             * two to show.
             */
            private String FriendComment;
            /**
             * CircleBackground is kept as an opaque string, and no format is checked.
             */
            private String CircleBackground;

            public int getFriendId() {
                return FriendId;
            }

            /**
             * Setters in this class assign the capitalized field directly from a lower-case
             * parameter, so they need no this qualifier. Renaming a parameter to match its field
             * would turn the assignment into a self-assignment that leaves the field unchanged.
             */
            public void setFriendId(int friendId) {
                FriendId = friendId;
            }

            public int getUserLevel() {
                return UserLevel;
            }

            public void setUserLevel(int userLevel) {
                UserLevel = userLevel;
            }

            public String getFriendComment() {
                return FriendComment;
            }

            public void setFriendComment(String friendComment) {
                FriendComment = friendComment;
            }

            public String getVersion() {
                return Version;
            }

            public void setVersion(String version) {
                Version = version;
            }

            public String getFaceName() {
                return FaceName;
            }

            public void setFaceName(String faceName) {
                FaceName = faceName;
            }

            public String getLoginName() {
                return LoginName;
            }

            public void setLoginName(String loginName) {
                LoginName = loginName;
            }

            public String getNickName() {
                return NickName;
            }

            public void setNickName(String nickName) {
                NickName = nickName;
            }

            public String getSex() {
                return Sex;
            }

            public void setSex(String sex) {
                Sex = sex;
            }

            public String getCountry() {
                return Country;
            }

            public void setCountry(String country) {
                Country = country;
            }

            public String getProvince() {
                return Province;
            }

            public void setProvince(String province) {
                Province = province;
            }

            public String getCity() {
                return City;
            }

            public void setCity(String city) {
                City = city;
            }

            public String getEmail() {
                return Email;
            }

            public void setEmail(String email) {
                Email = email;
            }

            public String getAddress() {
                return Address;
            }

            public void setAddress(String address) {
                Address = address;
            }

            public String getSignature() {
                return Signature;
            }

            public void setSignature(String signature) {
                Signature = signature;
            }

            public String getCircleBackground() {
                return CircleBackground;
            }

            public void setCircleBackground(String circleBackground) {
                CircleBackground = circleBackground;
            }
        }
    }
}
