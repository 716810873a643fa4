/*
 * Turns socket events from the client SDK into app-level reactions: UI events on the event bus,
 * system notifications, and MainActivity launches. init builds the single instance. Its
 * constructor stores the context in a static field, registers the instance on the event bus and
 * then starts HTClient. onRevMessages receives SocketMessageEvents on a background thread and
 * sends each one, by type, to the connection, chat-message or command-message handling below.
 * Close only unregisters from the bus; the static instance and context stay set.
 */
package com.talmeno.lelewl;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.manager.NotifierManager;
import com.talmeno.lelewl.model.InviteMessage;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.eventbus.CmdMsgObj;
import com.talmeno.sdk.eventbus.ConnectionMsgObj;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.EventType;
import com.talmeno.sdk.eventbus.SocketMessageEvent;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.model.HTMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HTClientHelper {
    private final static String TAG = HTClientHelper.class.getSimpleName();
    /**
     * Set by every constructor call and used as the context for every MainActivity launch below.
     */
    private static Context applicationContext;
    private static HTClientHelper htClientHelper;

    /**
     * Must run before getInstance. Each call builds and registers a new helper; an earlier one
     * stays subscribed unless Close was called on it.
     */
    public static void init(Context context) {
        htClientHelper = new HTClientHelper(context);
    }

    public HTClientHelper(Context context) {
        applicationContext = context;
        // Registering before HTClient.init means any socket event the client posts from then on
        // already has a subscriber.
        EventBusUtil.register(this);
        HTClient.init(applicationContext, HTConstant.isDebug);
    }


    /**
     * If init has not run, this records a RuntimeException through CrashHandler and still returns
     * null, so callers get null rather than a thrown exception.
     */
    public static HTClientHelper getInstance() {
        if (null == htClientHelper){
            CrashHandler.getInstance().RecordException(new RuntimeException("please init first!"));
        }
        return htClientHelper;
    }

    /**
     * 释放消息绑定
     */
    public void Close(){
        // After this, socket events no longer reach onRevMessages.
        EventBusUtil.unregister(this);
    }

    /**
     * BACKGROUND mode runs this off the main thread: on the posting thread when that is not the
     * main thread, otherwise on the bus's background thread. All UI work is therefore done by
     * posting UIMessageEvents or starting activities.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRevMessages(SocketMessageEvent event) {
        // The payload's type depends on getMsgType, so each branch casts getMsgObject to the type
        // its event carries.
        if (event.getMsgType() == EventType.EVENT_CLIENTHELPER_CONNECTION) { //连接状态变化
            ConnectionMsgObj msgObject = (ConnectionMsgObj) event.getMsgObject();
            if (msgObject.isConected()) {
                LogUtil.log(TAG, "连上啦");
                notifyConnection(true);
            } else {
                LogUtil.log(TAG, "断连啦");

                // Every disconnect first posts ui_connection_changed. Only the removed-account and
                // logged-in-elsewhere codes also open MainActivity with a flag; other codes stop
                // here.
                notifyConnection(false);

                if (msgObject.getCode() == HTAction.CONNECTION_ERROR_USER_REMOVED) {
                    LogUtil.log(TAG, "被移除");
                    onCurrentAccountRemoved();
                } else if (msgObject.getCode() == HTAction.CONNECTION_ERROR_USER_LOGIN_ANOTHER_DEVICE) {
                    LogUtil.log(TAG, "被踢啦");
                    notifyConflict();
                }
            }
        } else if (event.getMsgType() == EventType.EVENT_CLIENTHELPER_MESSAGE_CHAT) { //聊天消息
            HTMessage message = (HTMessage) event.getMsgObject();
            handleHTMessage(message);
        } else if (event.getMsgType() == EventType.EVENT_CLIENTHELPER_MESSAGE_CMD) { //命令消息
            CmdMsgObj obj = (CmdMsgObj) event.getMsgObject();
            handleCmdMessage(obj);
        } else if (event.getMsgType() == EventType.EVENT_CLIENTHELPER_MESSAGE_CALL) {
            HTMessage message = (HTMessage) event.getMsgObject();
        }
    }

    /**
     * Every chat message reaches the UI as ui_new_message. A system notification is added only
     * when the open chat screen is not on this conversation. For example, a message with chat type
     * 1 from user X raises none while ChatActivity shows type 1 with X.
     */
    private void handleHTMessage(HTMessage message) {
        notifyNewChatMessage(message);
        if (!isChattingWith(message.getChatType(), message.getChatWith())) {
            NotifierManager.getInstance().onNewMessage(message);
        }
    }

    /**
     * Maps each command action string to UI events. getMsgBody's type differs per action: String
     * for contact add and delete, InviteMessage for invitation results, JSONObject for group
     * removal, destruction and revoke, and HTMessage for member join and exit. Unlisted actions,
     * and those marked 不处理, produce nothing.
     */
    private void handleCmdMessage(CmdMsgObj obj) {
        String action = obj.getAction();
        if (action.equals("syscmd_contact_add")) {
            String msgBody = (String) obj.getMsgBody();
            EventBusUtil.sendEvent(new UIMessageEvent("ui_contact_changed", msgBody));
        } else if (action.equals("syscmd_contact_delete")) {
            String msgBody = (String) obj.getMsgBody();
            EventBusUtil.sendEvent(new UIMessageEvent("ui_delete_friend", msgBody));
        } else if (action.equals("syscmd_contact_invited")) {
            InviteMessage msgBody = (InviteMessage) obj.getMsgBody();
            notifyNewInviteMessage(msgBody,false);
        } else if (action.equals("syscmd_friend_request_accepted")) {
            InviteMessage msgBody = (InviteMessage) obj.getMsgBody();
            notifyNewInviteMessage(msgBody,false);
        } else if (action.equals("syscmd_friend_request_declined")) {
            InviteMessage msgBody = (InviteMessage) obj.getMsgBody();
            notifyNewInviteMessage(msgBody,false);
        } else if (action.equals("syscmd_group_invitation_received")) {
            // 不处理
        } else if (action.equals("syscmd_group_request_to_join_received")) {
            InviteMessage msgBody = (InviteMessage) obj.getMsgBody();
            notifyNewInviteMessage(msgBody,false);
        } else if (action.equals("syscmd_group_invitation_accepted")) {
            // 不处理
        } else if (action.equals("syscmd_group_invitation_declined")) {
            // 不处理
        } else if (action.equals("syscmd_group_request_to_join_accepted")) {
            // This tone plays here, and notifyNewInviteMessage plays another on its own thread.
            NotifierManager.getInstance().vibrateAndPlayTone();
            InviteMessage msgBody = (InviteMessage) obj.getMsgBody();
            notifyNewInviteMessage(msgBody,false);
            EventBusUtil.sendEvent(new UIMessageEvent("ui_group_chanaged",null));//通知群组列表刷新
        } else if (action.equals("syscmd_group_request_to_join_declined")) {
            // 不处理
        } else if (action.equals("syscmd_group_auto_accept_invitation_from_group")) {
            NotifierManager.getInstance().vibrateAndPlayTone();
            EventBusUtil.sendEvent(new UIMessageEvent("ui_group_chanaged",null));//通知群组列表刷新
        } else if (action.equals("syscmd_group_user_removed")) { //自己被踢出群组
            JSONObject msgBody = (JSONObject) obj.getMsgBody();
            // Only the group id is passed to the UI; the group name is used just for the toast.
            EventBusUtil.sendEvent(new UIMessageEvent("ui_removed_from_group",msgBody.getString("groupId")));

            // The toast is shown only when the login manager's isLoginShort returns false.
            if (!HTClient.getInstance().getHTLoginManager().isLoginShort()){
                T.showShort("您退出了群组 " + msgBody.getString("groupName"));
            }
        } else if (action.equals("syscmd_group_group_destroyed")) { //群组解散
            JSONObject msgBody = (JSONObject) obj.getMsgBody();
            EventBusUtil.sendEvent(new UIMessageEvent("ui_removed_from_group",msgBody.getString("groupId")));

            if (!HTClient.getInstance().getHTLoginManager().isLoginShort()){
                T.showShort("群组 " + msgBody.getString("groupName") + " 已解散");
            }
        } else if (action.equals("syscmd_group_member_joined")) {
            // The join or exit notice is shown in the chat like an incoming message, then member
            // lists are told to refresh with an empty-string body.
            notifyNewChatMessage((HTMessage) obj.getMsgBody());
            EventBusUtil.sendEvent(new UIMessageEvent("ui_group_member_changed",""));
        } else if (action.equals("syscmd_group_member_exited")) {
            notifyNewChatMessage((HTMessage) obj.getMsgBody());
            EventBusUtil.sendEvent(new UIMessageEvent("ui_group_member_changed",""));
        } else if (action.equals("syscmd_message_revoke")) {
            JSONObject msgBody = (JSONObject) obj.getMsgBody();
            // Only the revoked message's id is forwarded, under the action_message_withdrow event.
            String msgId = msgBody.getString("msgId");
            EventBusUtil.sendEvent(new UIMessageEvent("action_message_withdrow",msgId));
        }

    }

    /**
     * notify invitation message
     *
     */
    private void notifyNewInviteMessage(final InviteMessage msg, final boolean needRefreshContact) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                EventBusUtil.sendEvent(new UIMessageEvent("ui_invite_message",msg));
                NotifierManager.getInstance().vibrateAndPlayTone();

                // Every call in this class passes false, so this extra contact refresh with a null
                // body does not happen from here.
                if (needRefreshContact) {
                    EventBusUtil.sendEvent(new UIMessageEvent("ui_contact_changed", null));
                }

            }
        }).start();

    }

    /**
     * 聊天消息即在线消息处理入口
     */
    private void notifyNewChatMessage(HTMessage message) {
        EventBusUtil.sendEvent(new UIMessageEvent("ui_new_message",message));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because applicationContext need not be an Activity.
     * MainActivity gets the ACCOUNT_REMOVED extra set to true.
     */
    protected void onCurrentAccountRemoved() {
        Intent intent = new Intent(applicationContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(HTConstant.ACCOUNT_REMOVED, true);
        applicationContext.startActivity(intent);
    }

    /**
     * this function will be called when the account is logged in elsewhere
     */
    public void notifyConflict() {
        Intent intent = new Intent(applicationContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MainActivity reads the boolean extra ui_conflict to tell this case from account removal.
        intent.putExtra("ui_conflict", true);
        applicationContext.startActivity(intent);
    }

    protected void notifyConnection(boolean isConnected) {
        // The boolean payload travels under the single event name ui_connection_changed.
        EventBusUtil.sendEvent(new UIMessageEvent("ui_connection_changed",isConnected));//连上：true，断开：false
    }

    /**
     * 当前聊天界面是否正与该会话聊天
     * @param chatType
     * @param chatWith
     * @return
     */
    public boolean isChattingWith(int chatType, String chatWith) {
        // Relies on the static ChatActivity.activityInstance; null means no chat screen is open,
        // so the answer is false. Both the chat type and the peer id must match.
        if (null == ChatActivity.activityInstance) {
            return false;
        }
        if (chatType == ChatActivity.activityInstance.getToChatType()
                && chatWith.equals(ChatActivity.activityInstance.getToChatUserId())) {
            return true;
        }
        return false;
    }
}
