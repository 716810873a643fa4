package com.hyphenate;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's contact listener, fed by the IM relay.
 */
public interface EMContactListener {
    void onContactAdded(String username);

    void onContactDeleted(String username);

    void onContactInvited(String username, String reason);

    void onFriendRequestAccepted(String username);

    void onFriendRequestDeclined(String username);
}
