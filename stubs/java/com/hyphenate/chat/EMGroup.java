package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's group, as the IM relay describes it.
 */
public class EMGroup {
    private final JSONObject json;

    EMGroup(JSONObject json) {
        this.json = json;
    }

    public String getGroupId() {
        return json.getString("groupId");
    }

    public String getDescription() {
        return json.getString("description");
    }

    public String getGroupName() {
        return json.getString("groupName");
    }

    public int getMaxUserCount() {
        return json.getIntValue("maxUserCount");
    }

    public int getMemberCount() {
        return json.getJSONArray("members").size();
    }

    public String getOwner() {
        return json.getString("owner");
    }
}
