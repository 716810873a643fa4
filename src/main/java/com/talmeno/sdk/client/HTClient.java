/*
 * Sets up one process-wide chat client around the Hyphenate EMClient SDK and turns SDK callbacks
 * into events on the app's event bus. init() builds the single instance. Its constructor prepares
 * SDK options and, once EaseUI initialises, applies call options. When a user is known,
 * initManagers() creates the per-user database, model and managers, then registers connection,
 * group, contact and message listeners that repost callbacks as SocketMessageEvent objects, with
 * group and contact changes wrapped as CmdMessage objects carrying a JSON body keyed by "action".
 * The managers sit in static fields shared with the rest of the app: the getters rebuild them
 * lazily, and reset() closes and nulls them, while a background thread keeps group-sync state in
 * two flags and a persisted preference.
 */
package com.talmeno.sdk.client;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.exceptions.HyphenateException;
import com.talmeno.huanxin.controller.EaseUI;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.activity.SplashActivity;
import com.talmeno.lelewl.manager.PreferenceManager;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.eventbus.ConnectionMsgObj;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.EventType;
import com.talmeno.sdk.eventbus.SocketMessageEvent;
import com.talmeno.sdk.manager.ContactsManager;
import com.talmeno.sdk.manager.ConversationManager;
import com.talmeno.sdk.manager.GroupManager;
import com.talmeno.sdk.manager.HTCallManager;
import com.talmeno.sdk.manager.HTChatManager;
import com.talmeno.sdk.manager.HTLoginManager;
import com.talmeno.sdk.manager.MessageManager;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.service.MessageService;
import com.talmeno.sdk.utils.business.HTMessageUtils;
import com.talmeno.sdk.utils.business.HTPathUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the instance through getInstance() after init(); the managers and context are
 * static and shared by every caller.
 */
@SuppressWarnings("unused")
public class HTClient {

    private static final String TAG = HTClient.class.getSimpleName();

    /**
     * True while a fetch thread from asyncFetchGroupsFromServer() is running; a call made
     * meanwhile returns at once without calling its callback. The thread clears it on each exit
     * path, and reset() clears it as well.
     */
    private boolean isSyncingGroupsWithServer = false;
    /**
     * In-memory copy of whether the joined-group list was fetched. setGlobalListeners() seeds it
     * from PreferenceManager, and the fetch thread writes it together with that preference, except
     * on the not-logged-in path, which changes only this field.
     */
    private boolean isGroupsSyncedWithServer = false;

    /**
     * Static, so getContext(), the lazy getters and the listeners all reach the context given to
     * the constructor; each constructor call overwrites it.
     */
    private static Context appContext;

    /**
     * Set only when EaseUI.init() returns true in the constructor; stays null otherwise.
     */
    public EaseUI easeUI;

    /**
     * initManagers() fills these shared references, and the lazy getters recreate any that are
     * null. reset() closes and nulls all of them except htLoginManager.
     */
    public static HTCallManager htCallManager;
    public static MessageManager messageManager;
    public static ConversationManager conversationManager;
    public static HTChatManager htChatManager;
    public static ContactsManager contactsManager;
    public static GroupManager groupManager;
    public static HTLoginManager htLoginManager;
    /**
     * reset() closes this after the managers, so each manager is closed while the database is
     * still open.
     */
    public static HTDatabaseManager hTDatabaseManager;

    /**
     * Created per user in initManagers(). getHtModel() treats a null value, once
     * HTApp.modelFinished has been set, as lost state.
     */
    private HTModel htModel;

    /**
     * The connection, group and message listener references are kept so that re-registration can
     * remove the earlier instance from the SDK before adding a new one.
     */
    private EMConnectionListener connectionListener;

    private EMGroupChangeListener groupChangeListener;
    private EMContactListener contactChangeListener;
    private EMMessageListener messageListener;

    /**
     * Guards the one-time add of the group and contact listeners in setGlobalListeners(); reset()
     * sets it back to false, so the next initManagers() adds them again.
     */
    private boolean isGroupAndContactListenerRegisted;

    private static HTClient htClient;

    /**
     * Creates the singleton only on the first call; later calls, including ones with a different
     * isDualProcess, are ignored. Must run before getInstance(), which throws otherwise.
     */
    public static void init(Context context, boolean isDualProcess) {
        if (htClient == null) {
            htClient = new HTClient(context, isDualProcess);
        }
    }

    /**
     * Public, so a direct call builds a separate client that still overwrites the shared static
     * context. Options are built first because EaseUI.init() consumes them. The debug flag,
     * providers and call options are applied only when that init returns true. Any exception there
     * is recorded, not propagated, so construction always goes on to store the dual-process flag.
     */
    public HTClient(Context context, boolean isDualProcess) {
        HTClient.appContext = context;
        EMOptions options = initHuanXinOptions();
        try {
            if (EaseUI.getInstance().init(appContext, options)) {
                EMClient.getInstance().setDebugMode(false);
                easeUI = EaseUI.getInstance();
                setEaseUIProviders();
                setCallOptions();
            }
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }

        // Stored whether or not EaseUI initialised.
        PreferenceManager.getInstance().setDualProcess(isDualProcess);
        // The process name is found by pid and used only for logging; a null result is logged too
        // and nothing else depends on it.
        String processAppName = HTApp.getAppName(android.os.Process.myPid());
        LogUtil.log(TAG, "process app name : " + processAppName);
        if (processAppName != null) {
            LogUtil.log("processAppName-->", "not null");
        } else {
            LogUtil.log("processAppName-->", " null");
        }
        LogUtil.log(TAG, "getPackageName : " + appContext.getPackageName());
    }

    /**
     * Empty hook, called from the constructor only after EaseUI succeeds. An overriding subclass
     * method runs before that subclass's own constructor body and field initialisers.
     */
    protected void setEaseUIProviders() {
    }

    /**
     * Needs HTApp user info, because its user id scopes file paths through HTPathUtils; that step
     * runs before the database and model are created. The database, model, contacts and the other
     * managers are built next. With no user info nothing is built and an exception is recorded
     * instead.
     */
    public void initManagers() {
        if (HTApp.getInstance().getUserInfo() != null) {
            HTPathUtils.init(appContext, HTApp.getInstance().getUserInfo().getUserId());
            HTDatabaseManager.init(appContext);
            hTDatabaseManager = HTDatabaseManager.getInstance();
            htModel = new HTModel(appContext);
            // Set right after the model exists; reset() does not clear it, which is what makes
            // getHtModel() redirect after a reset.
            HTApp.getInstance().modelFinished = true;
            // ContactsManager goes through its static init and getInstance, while the other
            // managers are constructed directly.
            ContactsManager.init(appContext);
            contactsManager = ContactsManager.getInstance();
            groupManager = new GroupManager(appContext);
            messageManager = new MessageManager(appContext);
            conversationManager = new ConversationManager(appContext);
            htChatManager = new HTChatManager(appContext);
            htLoginManager = new HTLoginManager(appContext);
            htCallManager = new HTCallManager(appContext);
        } else {
            LogUtil.log(TAG, "-_- 怎么回事？");
            CrashHandler.getInstance().RecordException(new Exception("initManagers else"));
        }
        // Runs on both branches, so SDK listeners are attached even when no user info was present.
        setGlobalListeners();
    }

    /**
     * Throws a RuntimeException instead of returning null when init() has not run or close() has
     * cleared the instance.
     */
    public static HTClient getInstance() {
        if (htClient == null) {
            throw new RuntimeException("init it first");
        }
        return htClient;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Tears down per-user state. The sync flags, the persisted synced preference and the listener
     * flag are cleared first. Each non-null manager is then closed and nulled, the database after
     * the managers, followed by background tasks, the model and finally HTApp's user info.
     * htLoginManager and the registered SDK listeners stay as they are. It shares the instance
     * lock with asyncFetchGroupsFromServer(), whose worker thread runs outside that lock.
     */
    public synchronized void reset() {
        try {
            isSyncingGroupsWithServer = false;
            PreferenceManager.getInstance().setGroupsSynced(false);
            isGroupsSyncedWithServer = false;
            isGroupAndContactListenerRegisted = false;
            if (htCallManager != null) {
                htCallManager.Close();
                htCallManager = null;
            }
            if (messageManager != null) {
                messageManager.Close();
                messageManager = null;
            }
            if (conversationManager != null) {
                conversationManager.Close();
                conversationManager = null;
            }
            if (htChatManager != null) {
                htChatManager.Close();
                htChatManager = null;
            }
            if (contactsManager != null) {
                contactsManager.Close();
                contactsManager = null;
            }
            if (groupManager != null) {
                groupManager.Close();
                groupManager = null;
            }
            if (hTDatabaseManager != null) {
                hTDatabaseManager.closeDB();
                hTDatabaseManager = null;
            }
            // BackGroupTasks is reached through its own singleton, so it is closed on every reset,
            // not guarded by a null check.
            BackGroupTasks.getInstance().Close();

            if (htModel != null) {
                htModel.Close();
                htModel = null;
            }
            // With user info cleared, a later initManagers() skips setup until new user info is
            // set.
            HTApp.getInstance().setUserInfo(null);
        } catch (Exception e) {
        }
    }

    /**
     * Only drops the singleton reference, without calling reset(). Managers, listeners and the
     * static context stay as they are, and getInstance() throws until init() runs again.
     */
    public void close() {
        htClient = null;
    }

    /**
     * When HTApp.modelFinished is true but the model is null, as after reset(), this starts
     * SplashActivity in a new task, which Android requires when starting from a non-activity
     * context, and still returns null. Before initManagers() has run, it returns null without
     * redirecting.
     */
    public HTModel getHtModel() {
        if (HTApp.getInstance().modelFinished && htModel == null) {
            Intent intent = new Intent(appContext, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
        return htModel;
    }

    /**
     * The lazy getters share one pattern: return the static manager, and first construct it from
     * the stored context when it is null. A call after reset() therefore yields a fresh manager
     * without going through initManagers().
     */
    public ConversationManager getConversationManager() {
        if (conversationManager == null) {
            conversationManager = new ConversationManager(appContext);
        }
        return conversationManager;
    }

    public GroupManager getGroupManager() {
        if (groupManager == null) {
            groupManager = new GroupManager(appContext);
        }
        return groupManager;
    }

    public MessageManager getMessageManager() {
        if (messageManager == null) {
            messageManager = new MessageManager(appContext);
        }
        return messageManager;
    }

    /**
     * Falls back to the public constructor here, not to ContactsManager.init() and getInstance()
     * as initManagers() does.
     */
    public ContactsManager getContactManager() {
        if (contactsManager == null) {
            contactsManager = new ContactsManager(appContext);
        }
        return contactsManager;
    }

    public HTChatManager getHTChatManager() {
        if (htChatManager == null) {
            htChatManager = new HTChatManager(appContext);
        }
        return htChatManager;
    }

    public HTLoginManager getHTLoginManager() {
        if (htLoginManager == null) {
            htLoginManager = new HTLoginManager(appContext);
        }
        return htLoginManager;
    }

    public HTCallManager getHTCallManager() {
        if (htCallManager == null) {
            htCallManager = new HTCallManager(appContext);
        }
        return htCallManager;
    }

    /**
     * Auto-login is off, and read and delivery acks are requested. Several settings are written
     * twice, and the later call is the one passed on: group invitations end up auto-accepted, and
     * delete-on-exit comes from the stored preference instead of the false set first.
     */
    private EMOptions initHuanXinOptions() {
        LogUtil.log(TAG, "init HuanXin Options");

        EMOptions options = new EMOptions();
        // 设置自动登录
        options.setAutoLogin(false);
        // 设置是否需要发送已读回执
        options.setRequireAck(true);
        // 设置是否需要发送回执，
        options.setRequireDeliveryAck(true);
        // 收到好友邀请是否自动接受
        options.setAcceptInvitationAlways(false);
        // 收到群邀请是否自动同意加入
        options.setAutoAcceptGroupInvitation(false);
        // 退出群组时是否删除消息
        options.setDeleteMessagesAsExitGroup(false);

        options.allowChatroomOwnerLeave(true);
        options.allowChatroomOwnerLeave(true);
        // Replaces the earlier false with the user's stored preference.
        options.setDeleteMessagesAsExitGroup(PreferenceManager.getInstance().isDeleteMessagesAsExitGroup());
        // Replaces the earlier false, so group invitations are accepted by the SDK and reach
        // onAutoAcceptInvitationFromGroup below.
        options.setAutoAcceptGroupInvitation(true);
        // Lets the SDK move message attachments itself and fetch thumbnails on receipt.
        options.setAutoTransferMessageAttachments(true);
        options.setAutoDownloadThumbnail(true);
        return options;
    }

    /**
     * Copies call settings from PreferenceManager into the SDK's call options. For each numeric
     * preference, -1 means unset, and the SDK's own value is then left alone. Called only from the
     * constructor, after EaseUI init succeeds.
     */
    private void setCallOptions() {
        // min video kbps
        int minBitRate = PreferenceManager.getInstance().getCallMinVideoKbps();
        if (minBitRate != -1) {
            EMClient.getInstance().callManager().getCallOptions().setMinVideoKbps(minBitRate);
        }

        // max video kbps
        int maxBitRate = PreferenceManager.getInstance().getCallMaxVideoKbps();
        if (maxBitRate != -1) {
            EMClient.getInstance().callManager().getCallOptions().setMaxVideoKbps(maxBitRate);
        }

        // max frame rate
        int maxFrameRate = PreferenceManager.getInstance().getCallMaxFrameRate();
        if (maxFrameRate != -1) {
            EMClient.getInstance().callManager().getCallOptions().setMaxVideoFrameRate(maxFrameRate);
        }

        // audio sample rate
        int audioSampleRate = PreferenceManager.getInstance().getCallAudioSampleRate();
        if (audioSampleRate != -1) {
            EMClient.getInstance().callManager().getCallOptions().setAudioSampleRate(audioSampleRate);
        }

        // resolution
        String resolution = PreferenceManager.getInstance().getCallBackCameraResolution();
        // An empty back-camera resolution falls back to the front-camera value.
        if (resolution.equals("")) {
            resolution = PreferenceManager.getInstance().getCallFrontCameraResolution();
        }

        // Expects WIDTHxHEIGHT: "640x480" splits into ["640","480"] and sets 640 by 480. An empty
        // string gives one part and "1280x720x30" gives three, so both skip the call. A
        // non-numeric part throws inside the try and is only printed.
        String[] wh = resolution.split("x");
        if (wh.length == 2) {
            try {
                EMClient.getInstance().callManager().getCallOptions().setVideoResolution(new Integer(wh[0]).intValue(), new Integer(wh[1]).intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // enable fixed video resolution
        boolean enableFixedVideoResolution = PreferenceManager.getInstance().isCallFixedVideoResolution();
        // Applied every time, unlike the -1-guarded values above.
        EMClient.getInstance().callManager().getCallOptions().enableFixedVideoResolution(enableFixedVideoResolution);

        // Offline call push
        EMClient.getInstance().callManager().getCallOptions().setIsSendPushIfOffline(true);
    }

    protected void setGlobalListeners() {
        // Restores the sync state persisted by an earlier fetch, so it survives a process restart.
        isGroupsSyncedWithServer = PreferenceManager.getInstance().isGroupsSynced();

        // Runs on every call, since the method removes its earlier listener itself.
        registerConnectionListener();

        // Connection and message listeners replace any previously added ones on every call, while
        // group and contact listeners are added once until reset() clears this flag.
        if (!isGroupAndContactListenerRegisted) {
            registerGroupListener();
            registerContactListener();
            isGroupAndContactListenerRegisted = true;
        }
        registerMessageListener();
    }

    /**
     * Removing the earlier instance before adding keeps one connection listener from this class
     * active across repeated initManagers() calls. Both callbacks post
     * EVENT_CLIENTHELPER_CONNECTION with a ConnectionMsgObj holding the connected flag and a
     * reason.
     */
    private void registerConnectionListener() {
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        }
        connectionListener = new EMConnectionListener() {
            // A disconnected event is posted for every code except 2. The initial value of res
            // survives only when error is 206: 206 posts false with
            // CONNECTION_ERROR_USER_LOGIN_ANOTHER_DEVICE, and 500 posts false with 0.
            @Override
            public void onDisconnected(int error) {
                // 2 is ignored; 207 maps to 1, 206 to 2, everything else to 0
                int res = HTAction.CONNECTION_ERROR_USER_LOGIN_ANOTHER_DEVICE;
                if (error == 2) {
                    return;
                }
                if (error == 207) {
                    res = HTAction.CONNECTION_ERROR_USER_REMOVED;
                } else if (error != 206) {
                    res = 0;
                }
                ConnectionMsgObj connectionMsgObj = new ConnectionMsgObj(false, res);
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_CONNECTION, connectionMsgObj);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            // Reconnecting reports reason 0, the same value as an unrecognised disconnect, so
            // subscribers must check the boolean first.
            @Override
            public void onConnected() {
                ConnectionMsgObj connectionMsgObj = new ConnectionMsgObj(true, 0);
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_CONNECTION, connectionMsgObj);
                EventBusUtil.sendEvent(socketMessageEvent);
            }
        };
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    /**
     * Each group callback that is forwarded follows one shape. A base CmdMessage comes from
     * HTMessageUtils, its sender is the group id, its chat type is the GroupChat ordinal, and its
     * JSON body names the event under "action" along with the callback arguments; it is posted as
     * EVENT_MANAGER_GROUP. Announcement, shared-file, admin, owner and mute changes are only
     * logged.
     */
    private void registerGroupListener() {
        // Matters after reset(): the registration flag is cleared, this method runs again, and
        // without the removal the earlier listener would stay attached beside the new one.
        if (groupChangeListener != null) {
            EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener);
        }
        groupChangeListener = new EMGroupChangeListener() {
            @Override
            public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
                LogUtil.log(TAG, "onInvitationReceived");

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(groupId);
                // Stored as an int ordinal, so subscribers must compare it with
                // GroupChat.ordinal(), not with the enum.
                message.setChatType(EMMessage.ChatType.GroupChat.ordinal());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_group_invitation_received");
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("groupName", groupName);
                    jsonObject.put("inviter", inviter);
                    // In org.json, putting a null value removes the key, so a null reason or name
                    // simply leaves that key out of the body.
                    jsonObject.put("reason", reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The body is set even if building the JSON failed partway, and then carries
                // whatever keys were added before the failure.
                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_GROUP, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onInvitationAccepted(String groupId, String inviter, String reason) {
                LogUtil.log(TAG, "onInvitationAccepted");

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(groupId);
                message.setChatType(EMMessage.ChatType.GroupChat.ordinal());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_group_invitation_accepted");
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("inviter", inviter);
                    jsonObject.put("reason", reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_GROUP, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onInvitationDeclined(String groupId, String inviter, String reason) {
                LogUtil.log(TAG, "onInvitationDeclined");

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(groupId);
                message.setChatType(EMMessage.ChatType.GroupChat.ordinal());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_group_invitation_declined");
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("inviter", inviter);
                    jsonObject.put("reason", reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_GROUP, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onRequestToJoinReceived(String groupId, String groupName, String applyer, String reason) {
                LogUtil.log(TAG, "onRequestToJoinReceived");

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(groupId);
                message.setChatType(EMMessage.ChatType.GroupChat.ordinal());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_group_request_to_join_received");
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("groupName", groupName);
                    jsonObject.put("applyer", applyer);
                    jsonObject.put("reason", reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_GROUP, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {
                LogUtil.log(TAG, "onRequestToJoinAccepted");

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(groupId);
                message.setChatType(EMMessage.ChatType.GroupChat.ordinal());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_group_request_to_join_accepted");
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("groupName", groupName);
                    jsonObject.put("accepter", accepter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_GROUP, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {
                LogUtil.log(TAG, "onRequestToJoinDeclined");

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(groupId);
                message.setChatType(EMMessage.ChatType.GroupChat.ordinal());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_group_request_to_join_declined");
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("groupName", groupName);
                    jsonObject.put("decliner", decliner);
                    jsonObject.put("reason", reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_GROUP, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
                LogUtil.log(TAG, "onAutoAcceptInvitationFromGroup");

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(groupId);
                message.setChatType(EMMessage.ChatType.GroupChat.ordinal());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_group_auto_accept_invitation_from_group");
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("inviter", inviter);
                    jsonObject.put("reason", inviteMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_GROUP, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onUserRemoved(String groupId, String groupName) {
                LogUtil.log(TAG, "onUserRemoved");

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(groupId);
                message.setChatType(EMMessage.ChatType.GroupChat.ordinal());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_group_user_removed");
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("groupName", groupName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_GROUP, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onGroupDestroyed(String groupId, String groupName) {
                LogUtil.log(TAG, "onGroupDestroyed");

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(groupId);
                message.setChatType(EMMessage.ChatType.GroupChat.ordinal());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_group_group_destroyed");
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("groupName", groupName);
                } catch (JSONException e) {
                    CrashHandler.getInstance().RecordException(e);
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_GROUP, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onMemberJoined(String groupId, String member) {
                LogUtil.log(TAG, "onMemberJoined");

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(groupId);
                message.setChatType(EMMessage.ChatType.GroupChat.ordinal());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_group_member_joined");
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("member", member);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_GROUP, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onMemberExited(String groupId, String member) {
                LogUtil.log(TAG, "onMemberExited");

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(groupId);
                message.setChatType(EMMessage.ChatType.GroupChat.ordinal());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_group_member_exited");
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("member", member);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_GROUP, message);
                EventBusUtil.sendEvent(socketMessageEvent);

            }

            @Override
            public void onAnnouncementChanged(String groupId, String announcement) {
                LogUtil.log(TAG, "onAnnouncementChanged");
            }

            @Override
            public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
                LogUtil.log(TAG, "onSharedFileAdded");
            }

            @Override
            public void onSharedFileDeleted(String groupId, String fileId) {
                LogUtil.log(TAG, "onSharedFileDeleted");
            }

            @Override
            public void onAdminAdded(String groupId, String administrator) {
                LogUtil.log(TAG, "onAdminAdded");
                //增加管理员回调
            }

            @Override
            public void onAdminRemoved(String groupId, String administrator) {
                LogUtil.log(TAG, "onAdminRemoved");
                //管理员删除回调
            }

            @Override
            public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {
                LogUtil.log(TAG, "onOwnerChanged");
                //群所有者变动回调

            }

            @Override
            public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {
                LogUtil.log(TAG, "onMuteListAdded");
                //成员禁言的回调

            }

            @Override
            public void onMuteListRemoved(String groupId, List<String> mutes) {
                LogUtil.log(TAG, "onMuteListRemoved");
                //成员从禁言列表里移除回调

            }
        };
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
    }

    /**
     * Installed with setContactListener, not added, and no earlier instance is removed first. Each
     * callback builds a CmdMessage from the other user to the current user, with a JSON body
     * naming the action and "userId", and posts it as EVENT_MANAGER_CONTACT.
     */
    private void registerContactListener() {
        contactChangeListener = new EMContactListener() {
            @Override
            public void onContactAdded(String username) {

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(username);
                // The recipient is the logged-in user's id, so HTApp user info must still be set
                // when a contact event arrives; reset() clears it.
                message.setTo(HTApp.getInstance().getUserInfo().getUserId());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_contact_add");
                    jsonObject.put("userId", username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_CONTACT, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onContactDeleted(String username) {

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(username);
                message.setTo(HTApp.getInstance().getUserInfo().getUserId());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_contact_delete");
                    jsonObject.put("userId", username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_CONTACT, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onContactInvited(String username, String reason) {

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(username);
                message.setTo(HTApp.getInstance().getUserInfo().getUserId());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_contact_invited");
                    jsonObject.put("userId", username);
                    jsonObject.put("reason", reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_CONTACT, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onFriendRequestAccepted(String username) {

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(username);
                message.setTo(HTApp.getInstance().getUserInfo().getUserId());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_friend_request_accepted");
                    jsonObject.put("userId", username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_CONTACT, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }

            @Override
            public void onFriendRequestDeclined(String username) {

                CmdMessage message = HTMessageUtils.createBaseCmdMessage();
                message.setFrom(username);
                message.setTo(HTApp.getInstance().getUserInfo().getUserId());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "syscmd_friend_request_declined");
                    jsonObject.put("userId", username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setBody(jsonObject.toString());
                SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_CONTACT, message);
                EventBusUtil.sendEvent(socketMessageEvent);
            }
        };
        EMClient.getInstance().contactManager().setContactListener(contactChangeListener);
    }

    /**
     * The earlier instance is removed and a new one is added on each setGlobalListeners() call.
     * Chat and command messages are forwarded with the SDK message itself as payload, as
     * EVENT_MANAGER_CHAT_CHAT and EVENT_MANAGER_CHAT_CMD; read, delivered, changed and recalled
     * notices are only logged.
     */
    private void registerMessageListener() {
        if (messageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        }
        messageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    LogUtil.log(TAG, "onMessageReceived id : " + message.getMsgId());

                    if (message.getType() == EMMessage.Type.TXT) {
                        // The id of every received text message is written to the crash log.
                        CrashHandler.getInstance().RecordText(message.getMsgId() + "-- type: TXT");
                    }
                    // 发送 更新广播
                    SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_CHAT_CHAT, message);
                    // One post per message, so a batch of three messages gives three events in the
                    // order the SDK listed them.
                    EventBusUtil.sendEvent(socketMessageEvent);
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    // 发送 更新广播
                    SocketMessageEvent socketMessageEvent = new SocketMessageEvent(EventType.EVENT_MANAGER_CHAT_CMD, message);
                    // Command messages are passed on as raw EMMessage objects, unlike the
                    // CmdMessage wrappers the group and contact listeners build.
                    EventBusUtil.sendEvent(socketMessageEvent);
                }
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
                LogUtil.log(TAG, "onMessageRead");
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
                LogUtil.log(TAG, "onMessageDelivered");
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                LogUtil.log(TAG, "onMessageChanged");
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
                LogUtil.log(TAG, "onMessageRecalled");
            }
        };
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /**
     * Starts at most one background fetch of joined groups at a time. The instance lock makes the
     * busy check and the flag set atomic, so a second caller sees the flag and returns without its
     * callback being called. The worker must clear isSyncingGroupsWithServer on every exit path,
     * or no later fetch could start.
     */
    public synchronized void asyncFetchGroupsFromServer(final EMCallBack callback) {
        if (isSyncingGroupsWithServer) {
            return;
        }

        isSyncingGroupsWithServer = true;

        new Thread() {
            @Override
            public void run() {
                try {
                    // A blocking SDK call, hence the separate thread. Its return value is not used
                    // here; only whether it throws matters.
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    // If the user is no longer logged in, nothing is recorded: both flags are
                    // cleared, the persisted preference is left untouched and the callback is not
                    // called. htLoginManager must be set for this check, which initManagers()
                    // does.
                    if (!htLoginManager.isLoggedIn()) {
                        isGroupsSyncedWithServer = false;
                        isSyncingGroupsWithServer = false;
                        return;
                    }

                    // Success persists the synced state before clearing the busy flag, then calls
                    // onSuccess on this worker thread, not the caller's.
                    PreferenceManager.getInstance().setGroupsSynced(true);
                    isGroupsSyncedWithServer = true;

                    isSyncingGroupsWithServer = false;
                    if (callback != null) {
                        callback.onSuccess();
                    }

                } catch (HyphenateException e) {
                    // On SDK failure the persisted and in-memory synced flags are cleared, and
                    // onError gets the SDK error code and text, also on the worker thread.
                    PreferenceManager.getInstance().setGroupsSynced(false);
                    isGroupsSyncedWithServer = false;
                    isSyncingGroupsWithServer = false;
                    if (callback != null) {
                        callback.onError(e.getErrorCode(), e.toString());
                    }
                }

            }
        }.start();
    }

    /**
     * Callback with success, an error as text only, integer progress and an arbitrary result
     * object. It differs from EMCallBack, whose onError also takes an int code.
     */
    public interface HTCallBack {
        void onSuccess();

        void onError(String message);

        void onProgress(int progress);

        void onTransObj(Object obj);
    }

    /**
     * Single-method callback that reports only success.
     */
    public interface LoginCallBack {
        void onSuccess();
    }

    /**
     * Stores the choice, then starts MessageService with a TYPE extra that selects showing or
     * clearing the notification. The service is started on each call, whether or not the value
     * changed.
     */
    public void setProcessNotificationShow(boolean show) {
        PreferenceManager.getInstance().setProcessNotificationShow(show);
        if (show) {
            appContext.startService(new Intent(appContext, MessageService.class).putExtra("TYPE", HTAction.TYPE_SHOW_NOTIFICATION));
        } else {
            appContext.startService(new Intent(appContext, MessageService.class).putExtra("TYPE", HTAction.TYPE_CLEAR_NOTIFICATION));
        }
    }
}
