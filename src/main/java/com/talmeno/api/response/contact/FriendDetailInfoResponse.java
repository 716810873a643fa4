/*
 * Holds a reply with detailed friend profiles: a status code and message outside, and a
 * ResponseDataBean whose DataList holds one FriendDetailInfo per friend. Each entry keeps its
 * numeric fields as ints: friend id, two circle-availability values, user level, a no-disturb
 * value and a version. All profile, location and comment text are strings. The types neither
 * validate nor derive anything, so readers pull values through getters and give the int codes
 * meaning themselves.
 */
package com.talmeno.api.response.contact;

import java.util.List;

public class FriendDetailInfoResponse {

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
         * Stays null until set. The getter returns this very list, so edits made through it change
         * the bean's contents.
         */
        private List<FriendDetailInfo> DataList;

        public List<FriendDetailInfo> getDataList() {
            return DataList;
        }

        public void setDataList(List<FriendDetailInfo> DataList) {
            this.DataList = DataList;
        }

        public static class FriendDetailInfo {

            private int FriendId;
            private String LoginName;
            private String FaceName;
            private String NickName;
            private String FriendComment;
            /**
             * MyCircleAvailable and HimCircleAvailable are two separate ints kept side by side.
             * Nothing here ties one to the other or limits them to a range.
             */
            private int MyCircleAvailable;
            private int HimCircleAvailable;
            /**
             * UserLevel is stored as an int with no bounds check, and it reads 0 if never set.
             */
            private int UserLevel;
            private String Sex;
            private String Country;
            private String Province;
            private String City;
            private String Email;
            private String Address;
            private String Signature;
            /**
             * CircleBackground is a String here and in the other contact entry types, so it can be
             * copied between them without conversion.
             */
            private String CircleBackground;
            /**
             * NoDisturb is an int, as in GroupInfoBean and GroupInfo, and reads 0 if never set.
             * The meaning of each value is left to callers.
             */
            private int NoDisturb;
            /**
             * Version is an int here but a String in ContactMatchResponse.ContactServerInfo.
             * Copying between the two needs a conversion that can fail on non-numeric text.
             */
            private int Version;

            public int getFriendId() {
                return FriendId;
            }

            /**
             * Setters here qualify the field with this because each parameter has the same name as
             * its field. Dropping the qualifier would assign the parameter to itself and leave the
             * field unchanged.
             */
            public void setFriendId(int FriendId) {
                this.FriendId = FriendId;
            }

            public int getMyCircleAvailable() {
                return MyCircleAvailable;
            }

            public void setMyCircleAvailable(int MyCircleAvailable) {
                this.MyCircleAvailable = MyCircleAvailable;
            }

            public int getHimCircleAvailable() {
                return HimCircleAvailable;
            }

            public void setHimCircleAvailable(int HimCircleAvailable) {
                this.HimCircleAvailable = HimCircleAvailable;
            }

            public int getUserLevel() {
                return UserLevel;
            }

            public void setUserLevel(int UserLevel) {
                this.UserLevel = UserLevel;
            }

            public String getFriendComment() {
                return FriendComment;
            }

            public void setFriendComment(String FriendComment) {
                this.FriendComment = FriendComment;
            }

            public int getNoDisturb() {
                return NoDisturb;
            }

            public void setNoDisturb(int NoDisturb) {
                this.NoDisturb = NoDisturb;
            }

            public int getVersion() {
                return Version;
            }

            public void setVersion(int Version) {
                this.Version = Version;
            }

            public String getFaceName() {
                return FaceName;
            }

            public void setFaceName(String FaceName) {
                this.FaceName = FaceName;
            }

            public String getLoginName() {
                return LoginName;
            }

            public void setLoginName(String LoginName) {
                this.LoginName = LoginName;
            }

            public String getNickName() {
                return NickName;
            }

            public void setNickName(String NickName) {
                this.NickName = NickName;
            }

            public String getSex() {
                return Sex;
            }

            public void setSex(String Sex) {
                this.Sex = Sex;
            }

            public String getCountry() {
                return Country;
            }

            public void setCountry(String Country) {
                this.Country = Country;
            }

            public String getProvince() {
                return Province;
            }

            public void setProvince(String Province) {
                this.Province = Province;
            }

            public String getCity() {
                return City;
            }

            public void setCity(String City) {
                this.City = City;
            }

            public String getEmail() {
                return Email;
            }

            public void setEmail(String Email) {
                this.Email = Email;
            }

            public String getAddress() {
                return Address;
            }

            public void setAddress(String Address) {
                this.Address = Address;
            }

            public String getSignature() {
                return Signature;
            }

            public void setSignature(String Signature) {
                this.Signature = Signature;
            }

            public String getCircleBackground() {
                return CircleBackground;
            }

            public void setCircleBackground(String CircleBackground) {
                this.CircleBackground = CircleBackground;
            }
        }
    }
}
