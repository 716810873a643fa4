/*
 * Holds a reply that pairs one GroupId with a DataList of DataListBean entries. It extends
 * NodeResponse and adds ResponseData. Each entry repeats the profile shape of
 * FriendDetailInfoResponse's FriendDetailInfo: int id, level, circle values and version, plus
 * string profile text. It differs in having UserComment instead of FriendComment and no NoDisturb
 * field. Values only pass in through setters and out through getters.
 */
package com.talmeno.api.response.contact;

import com.talmeno.api.response.NodeResponse;

import java.util.List;

public class GroupUserDetailResponse extends NodeResponse {

    private ResponseDataBean ResponseData;

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public void setResponseData(ResponseDataBean ResponseData) {
        this.ResponseData = ResponseData;
    }

    public static class ResponseDataBean {

        /**
         * The GroupId is held once on the data bean, not on each entry. An entry taken out of its
         * bean loses track of which group it came from.
         */
        private String GroupId;
        /**
         * Stays null until set. The getter returns this same list, so changes made through it show
         * up in the bean.
         */
        private List<DataListBean> DataList;

        public String getGroupId() {
            return GroupId;
        }

        public void setGroupId(String GroupId) {
            this.GroupId = GroupId;
        }

        public List<DataListBean> getDataList() {
            return DataList;
        }

        public void setDataList(List<DataListBean> DataList) {
            this.DataList = DataList;
        }

        public static class DataListBean {

            private int FriendId;
            private String LoginName;
            private String FaceName;
            private String NickName;
            private int UserLevel;
            /**
             * MyCircleAvailable and HimCircleAvailable are separate ints with no relation enforced
             * between them, and each reads 0 if never set.
             */
            private int MyCircleAvailable;
            private int HimCircleAvailable;
            private String Sex;
            private String Country;
            private String Province;
            private String City;
            private String Email;
            private String Address;
            private String Signature;
            private String CircleBackground;
            /**
             * Version is an int, as in FriendDetailInfo, so the two compare directly. It differs
             * from the String Version in ContactServerInfo.
             */
            private int Version;
            /**
             * The other contact entry types have a FriendComment field, but this one has
             * UserComment instead. Code copying between them must map the two names by hand.
             */
            private String UserComment;  //备注

            public String getCircleBackground() {
                return CircleBackground;
            }

            /**
             * This setter assigns the field without this because its parameter is lower case. The
             * other setters here rely on this to tell a same-named parameter from its field.
             */
            public void setCircleBackground(String circleBackground) {
                CircleBackground = circleBackground;
            }

            public int getFriendId() {
                return FriendId;
            }

            public void setFriendId(int FriendId) {
                this.FriendId = FriendId;
            }

            public String getUserComment() {
                return UserComment;
            }

            public void setUserComment(String UserComment) {
                this.UserComment = UserComment;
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

            /**
             * Like every other setter, this stores the reference as given, so a null argument is
             * kept and later returned by getSignature.
             */
            public void setSignature(String Signature) {
                this.Signature = Signature;
            }

        }
    }
}
