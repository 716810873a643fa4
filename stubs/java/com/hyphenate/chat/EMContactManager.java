package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's contact manager: friend requests, their answers,
 * deletion and the blacklist are kept by the IM relay, which tells the other side's listener.
 */
public class EMContactManager {
    private final EMClient client;
    private volatile EMContactListener listener;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    public void aysncAddContact(String user, String reason, EMCallBack callBack) {
        client.async(callBack, "contact/add", "user", user, "reason", reason);
    }

    public void asyncAcceptInvitation(String user, EMCallBack callBack) {
        client.async(callBack, "contact/accept", "user", user);
    }

    public void asyncDeclineInvitation(String user, EMCallBack callBack) {
        client.async(callBack, "contact/decline", "user", user);
    }

    public void aysncDeleteContact(String user, EMCallBack callBack) {
        client.async(callBack, "contact/delete", "user", user);
    }

    /** Messages from a blacklisted user are no longer delivered. */
    public void aysncAddUserToBlackList(String user, boolean both, EMCallBack callBack) {
        client.async(callBack, "blacklist/add", "user", user);
    }

    public void aysncRemoveUserFromBlackList(String user, EMCallBack callBack) {
        client.async(callBack, "blacklist/remove", "user", user);
    }

    public void aysncGetBlackListFromServer(final EMValueCallBack<List<String>> callBack) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = client.call("blacklist");
                    callBack.onSuccess(reply.getJSONArray("users").toJavaList(String.class));
                } catch (HyphenateException e) {
                    callBack.onError(e.getErrorCode(), e.getMessage());
                }
            }
        });
    }

    void onEvent(JSONObject event) {
        EMContactListener l = listener;
        if (l == null) {
            return;
        }
        String user = event.getString("user");
        switch (event.getString("call")) {
            case "invited":
                l.onContactInvited(user, event.getString("reason"));
                break;
            case "accepted":
                l.onFriendRequestAccepted(user);
                break;
            case "declined":
                l.onFriendRequestDeclined(user);
                break;
            case "added":
                l.onContactAdded(user);
                break;
            case "deleted":
                l.onContactDeleted(user);
                break;
        }
    }
}
