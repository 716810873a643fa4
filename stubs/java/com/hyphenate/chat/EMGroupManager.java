package com.hyphenate.chat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's group manager. Groups live in the IM relay; the
 * app's own backend creates them and adds or removes members there (ImRelay's server-side
 * methods), and the relay tells the members' listeners.
 */
public class EMGroupManager {
    private final EMClient client;
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    /** Blocking: the groups the logged-in account is a member of. */
    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        JSONArray groups = client.call("groups").getJSONArray("groups");
        List<EMGroup> result = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            result.add(new EMGroup(groups.getJSONObject(i)));
        }
        return result;
    }

    public void asyncJoinGroup(String groupId, EMCallBack callBack) {
        client.async(callBack, "group/join", "groupId", groupId);
    }

    /** The owner lets user into the group; the user hears onRequestToJoinAccepted. */
    public void asyncAcceptApplication(String user, String groupId, EMCallBack callBack) {
        client.async(callBack, "group/accept", "user", user, "groupId", groupId);
    }

    public void asyncDeclineApplication(String user, String groupId, EMCallBack callBack) {
        client.async(callBack, "group/decline", "user", user, "groupId", groupId);
    }

    void onEvent(JSONObject e) {
        String g = e.getString("groupId");
        for (EMGroupChangeListener l : listeners) {
            switch (e.getString("call")) {
                case "autoAccept":
                    l.onAutoAcceptInvitationFromGroup(g, e.getString("inviter"), e.getString("reason"));
                    break;
                case "requestToJoinAccepted":
                    l.onRequestToJoinAccepted(g, e.getString("groupName"), e.getString("accepter"));
                    break;
                case "requestToJoinDeclined":
                    // The reason handed to listeners is always empty here, while the SDK passes
                    // the reason the decliner gave.
                    l.onRequestToJoinDeclined(g, e.getString("groupName"), e.getString("decliner"), "");
                    break;
                case "memberJoined":
                    l.onMemberJoined(g, e.getString("member"));
                    break;
                case "memberExited":
                    l.onMemberExited(g, e.getString("member"));
                    break;
                case "userRemoved":
                    l.onUserRemoved(g, e.getString("groupName"));
                    break;
                case "groupDestroyed":
                    l.onGroupDestroyed(g, e.getString("groupName"));
                    break;
            }
        }
    }
}
