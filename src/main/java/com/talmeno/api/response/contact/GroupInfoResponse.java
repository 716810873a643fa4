/*
 * Holds a reply that describes one group. It extends NodeResponse and adds ResponseData, which
 * wraps a single GroupInfoBean with the group's id, name, version, owner, notice and three int
 * settings. Readers reach a field through two getter hops, getResponseData().getGroupInfo(), and
 * either hop returns null when its object was never set.
 */
package com.talmeno.api.response.contact;

import com.talmeno.api.response.NodeResponse;

public class GroupInfoResponse extends NodeResponse {

    private ResponseDataBean ResponseData;

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public void setResponseData(ResponseDataBean ResponseData) {
        this.ResponseData = ResponseData;
    }

    public static class ResponseDataBean {

        private GroupInfoBean GroupInfo;

        public GroupInfoBean getGroupInfo() {
            return GroupInfo;
        }

        public void setGroupInfo(GroupInfoBean GroupInfo) {
            this.GroupInfo = GroupInfo;
        }

        public static class GroupInfoBean {

            private String GroupId;
            private String GroupName;
            private int Version;
            /**
             * GroupOwner is an int here but a String in GroupListResponse.GroupInfo, so comparing
             * an owner across the two replies needs a conversion.
             */
            private int GroupOwner;
            private String GroupNotice;
            /**
             * Public, Approval and NoDisturb are ints that read 0 when unset. No bounds or boolean
             * meaning is enforced here.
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

            public int getGroupOwner() {
                return GroupOwner;
            }

            public void setGroupOwner(int GroupOwner) {
                this.GroupOwner = GroupOwner;
            }

            public String getGroupNotice() {
                return GroupNotice;
            }

            public void setGroupNotice(String GroupNotice) {
                this.GroupNotice = GroupNotice;
            }

            /**
             * Named getPublic because the field is Public. In lower case, public is a Java keyword
             * and could not name the field.
             */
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
