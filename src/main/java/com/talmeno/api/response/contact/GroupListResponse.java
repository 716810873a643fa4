/*
 * Holds a reply that lists groups. It extends NodeResponse and adds ResponseData, whose DataList
 * holds one GroupInfo per group with id, name, version, notice, owner and three int settings. The
 * entry type has the same fields as GroupInfoResponse's GroupInfoBean, except that GroupOwner is a
 * String here. The two cannot be copied field by field without converting the owner.
 */
package com.talmeno.api.response.contact;

import com.talmeno.api.response.NodeResponse;

import java.util.List;

public class GroupListResponse extends NodeResponse {

    private ResponseDataBean ResponseData;

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public void setResponseData(ResponseDataBean ResponseData) {
        this.ResponseData = ResponseData;
    }

    public static class ResponseDataBean {
        /**
         * Stays null until set. An unset list and an empty list are different, and only the empty
         * one can be iterated without a null check.
         */
        private List<GroupInfo> DataList;

        public List<GroupInfo> getDataList() {
            return DataList;
        }

        public void setDataList(List<GroupInfo> DataList) {
            this.DataList = DataList;
        }

        public static class GroupInfo {

            private String GroupId;
            private String GroupName;
            private int Version;
            private String GroupNotice;
            private String GroupOwner;
            /**
             * Public, Approval and NoDisturb read 0 if never set, and nothing here limits them to
             * any set of values.
             */
            private int Public;
            private int Approval;
            private int NoDisturb;

            public String getGroupId() {
                return GroupId;
            }

            public void setGroupId(String GroupId) {
                this.GroupId = GroupId;
            }

            public String getGroupName() {
                return GroupName;
            }

            public void setGroupName(String GroupName) {
                this.GroupName = GroupName;
            }

            public int getVersion() {
                return Version;
            }

            public void setVersion(int Version) {
                this.Version = Version;
            }

            /**
             * Returns the owner as text. To compare it with an int id such as a FriendId, it must
             * be parsed first, which fails on non-numeric text.
             */
            public String getGroupOwner() {
                return GroupOwner;
            }

            public void setGroupOwner(String GroupOwner) {
                this.GroupOwner = GroupOwner;
            }

            public String getGroupNotice() {
                return GroupNotice;
            }

            public void setGroupNotice(String GroupNotice) {
                this.GroupNotice = GroupNotice;
            }

            public int getPublic() {
                return Public;
            }

            public void setPublic(int Public) {
                this.Public = Public;
            }

            public int getApproval() {
                return Approval;
            }

            public void setApproval(int Approval) {
                this.Approval = Approval;
            }

            public int getNoDisturb() {
                return NoDisturb;
            }

            public void setNoDisturb(int NoDisturb) {
                this.NoDisturb = NoDisturb;
            }
        }


    }
}
