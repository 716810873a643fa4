/*
 * Maps the current user's profile reply. ResponseData.DataList holds entries of profile fields,
 * and callers take the first entry.
 */
package com.talmeno.api.response.me;

import com.talmeno.api.response.NodeResponse;

import java.util.List;

/**
 * 我的资料，DataList 只有一项
 */
public class MyDetailInfoResponse extends NodeResponse {
    private ResponseDataBean ResponseData;

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public static class ResponseDataBean {
        /**
         * Null when the reply omits it, so callers check it before taking an entry.
         */
        private List<DataListBean> DataList;

        public List<DataListBean> getDataList() {
            return DataList;
        }

        public static class DataListBean {
            /**
             * UserId, Version, UserLevel and IsStu are ints and default to 0 when absent. Every
             * other field is a String and defaults to null.
             */
            private int UserId;
            /**
             * Version is delivered together with the profile fields. A caller that stores it can
             * compare it with a later reply's Version to see whether the stored profile is older.
             */
            private int Version;
            private String NickName;
            private String Address;
            private String City;
            private String Country;
            private String Province;
            private String Email;
            private String LoginName;
            /**
             * Sex is kept as text exactly as delivered, not as a number or enum, so comparisons
             * must use the same string values the server sends.
             */
            private String Sex;
            private String Signature;
            /**
             * FaceName and CircleBackground are plain strings; nothing here turns them into paths
             * or URLs.
             */
            private String FaceName;
            private int UserLevel;
            private String CircleBackground;
            /**
             * IsStu is an int, not a boolean, and stays 0 when the key is missing.
             */
            private int IsStu;

            public int getUserId() {
                return UserId;
            }

            public int getVersion() {
                return Version;
            }

            public String getNickName() {
                return NickName;
            }

            public String getAddress() {
                return Address;
            }

            public String getCity() {
                return City;
            }

            public String getCountry() {
                return Country;
            }

            public String getProvince() {
                return Province;
            }

            public String getEmail() {
                return Email;
            }

            public String getLoginName() {
                return LoginName;
            }

            public String getSex() {
                return Sex;
            }

            public String getSignature() {
                return Signature;
            }

            public String getFaceName() {
                return FaceName;
            }

            public int getUserLevel() {
                return UserLevel;
            }

            public String getCircleBackground() {
                return CircleBackground;
            }

            public int getIsStu() {
                return IsStu;
            }
        }
    }
}
