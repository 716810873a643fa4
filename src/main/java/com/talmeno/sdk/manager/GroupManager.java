/*
 * Keeps a per-user cache of chat groups in htGroupMap, loaded from HTDatabaseManager and written
 * back to it together, and keeps that cache, the group member tables and the invite records in
 * step with the server. Group command messages arrive through the event bus in onRevMessages,
 * which updates the database or cache for each action it acts on and re-posts that action as an
 * EVENT_CLIENTHELPER_MESSAGE_CMD event. Create, add, remove, leave and rename go to the server
 * asynchronously through TaskExecuter and report through the CallBack interface, while
 * refreshGroupList and refreshGroupMemebersFromServer run blocking requests and diff the results
 * against local data. Composite group avatars are queued in headCreateTask, debounced by the
 * handler, built on a thread pool from up to nine member avatars, and their callbacks fire once
 * the new image path has been saved.
 */
package com.talmeno.sdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMGroup;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.network.contact.CreateGroupApi;
import com.talmeno.api.network.contact.DeleteGroupApi;
import com.talmeno.api.network.contact.GroupHandlerPeopleApi;
import com.talmeno.api.network.contact.GroupInfoApi;
import com.talmeno.api.network.contact.GroupListApi;
import com.talmeno.api.network.contact.GroupUserVersionsApi;
import com.talmeno.api.network.contact.UpdateGroupNameApi;
import com.talmeno.api.response.contact.CreateGroupReponse;
import com.talmeno.api.response.contact.DeleteGroupReponse;
import com.talmeno.api.response.contact.GroupHandlerPeopleResponse;
import com.talmeno.api.response.contact.GroupInfoResponse;
import com.talmeno.api.response.contact.GroupListResponse;
import com.talmeno.api.response.contact.GroupUserVersionResponse;
import com.talmeno.api.response.contact.UpdateGroupNameResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.model.InviteMessage;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.ArrayUtils;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.ImageUtils;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.eventbus.CmdMsgObj;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.EventType;
import com.talmeno.sdk.eventbus.SocketMessageEvent;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageTextBody;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.business.HTMessageUtils;
import com.talmeno.sdk.utils.business.HTPathUtils;
import com.talmeno.sdk.utils.business.MessageServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lifecycle is constructor then Close: the constructor subscribes to the event bus and fills the
 * cache, Close empties the cache, sets the field to null and unsubscribes. After Close,
 * getAllGroups returns an empty list and both refresh methods skip their map work because they
 * check the field for null first.
 */
public class GroupManager {

    private final String TAG = GroupManager.class.getSimpleName();
    /**
     * Used for string resources, for starting the message service and for building the HTHttpUtils
     * that downloads avatar images.
     */
    private Context context;

    /**
     * 缓存的群
     */
    private HashMap<String, HTGroup> htGroupMap = new HashMap<>();

    /**
     * Pending avatar jobs keyed by group id; each value is the callback to run when that group's
     * image is finished. Entries are added by addHeadTask, read by the DO step and removed only by
     * the FINISH step, so a group whose image never finishes stays queued and is retried at the
     * next DO. Being a ConcurrentHashMap it holds no null values and can be touched from pool
     * threads, the event bus thread and the handler thread at once.
     */
    private ConcurrentHashMap<String, HTClient.HTCallBack> headCreateTask = new ConcurrentHashMap<String, HTClient.HTCallBack>();

    /**
     * Registration happens before loadGroups, and loadGroups replaces the cache with the map the
     * database returns.
     */
    public GroupManager(Context ctx) {
        this.context = ctx;
        EventBusUtil.register(this);
        loadGroups();
    }

    /**
     * Once the map field is null, methods that dereference it without a null check cannot be used,
     * so Close is meant to be the last call on this manager.
     */
    public void Close() {
        if (htGroupMap != null) {
            htGroupMap.clear();
            htGroupMap = null;
        }
        EventBusUtil.unregister(this);
    }

    /**
     * With ThreadMode.BACKGROUND, EventBus delivers on a background thread, so the blocking server
     * calls in some branches do not run on the main thread when the event is posted from it. Only
     * EVENT_MANAGER_GROUP events are handled; the body is parsed as JSON and dispatched on its
     * "action" string, and each branch that acts re-posts a CmdMsgObj carrying the same action
     * string for HTClientHelper.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRevMessages(SocketMessageEvent msgEvent) {
        //接收到命令消息
        if (msgEvent.getMsgType() == EventType.EVENT_MANAGER_GROUP) {
            CmdMessage cmdMessage = (CmdMessage) msgEvent.getMsgObject();
            JSONObject receiveData = JSON.parseObject(cmdMessage.getBody());
            String action = receiveData.getString("action");
            LogUtil.log(TAG, "receive command message  " + action);

            // Nothing is stored or posted for this action; the branch only stops it from falling
            // through to the later comparisons.
            if (action.equals("syscmd_group_invitation_received")) {
                // group not accept yet! on receive mesage
            } else if (action.equals("syscmd_group_request_to_join_received")) {
                // A join request from another user: groupId, groupName, applyer and reason all
                // come straight from the command body, and the saved invite record is built from
                // them.
                String groupId = receiveData.getString("groupId");
                String groupName = receiveData.getString("groupName");
                String applyer = receiveData.getString("applyer");
                String reason = receiveData.getString("reason");
                //申请加入群聊
                HTDatabaseManager.getInstance().deleteInviteMessage(groupId, applyer);

                // The earlier record for the same group and applyer is deleted first, so at most
                // one pending request per pair remains. Status is stored as the enum ordinal, so
                // reordering InviteMesageStatus would change what stored rows mean.
                InviteMessage msg = HTMessageUtils.createBaseInviteMessage();
                msg.setFrom(applyer);
                msg.setGroupId(groupId);
                msg.setGroupName(groupName);
                msg.setReason(reason);
                msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED.ordinal());
                //保存邀请信息
                HTDatabaseManager.getInstance().saveInviteMessage(msg);
                //发送简单的通知消息
                CmdMsgObj simpleMessageNotice = new CmdMsgObj();
                simpleMessageNotice.setAction("syscmd_group_request_to_join_received");
                simpleMessageNotice.setMsgBody(msg);
                // The posted body is the InviteMessage object itself, not the raw JSON, so the
                // receiver reads typed fields.
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD, simpleMessageNotice));
            } else if (action.equals("syscmd_group_invitation_accepted")) {
                // The invited user accepted; the stale invite for this group and inviter is
                // removed, and unlike the join-request branch the new InviteMessage is only
                // posted, not saved to the database.
                String groupId = receiveData.getString("groupId");
                String inviter = receiveData.getString("inviter");
                String reason = receiveData.getString("reason");
                //删除原有邀请
                HTDatabaseManager.getInstance().deleteInviteMessage(groupId, inviter);

                HTGroup group = HTClient.getInstance().getGroupManager().getGroupLocal(groupId);
                InviteMessage msg = HTMessageUtils.createBaseInviteMessage();
                msg.setFrom(inviter);
                msg.setGroupId(groupId);
                // Group name falls back to the group id when the group is in neither the cache nor
                // the in-and-out table, so the notice always has a label.
                msg.setGroupName(group != null ? group.getGroupName() : groupId);
                msg.setReason(reason);
                msg.setGroupInviter(inviter);
                msg.setIsInviteFromMe("1");
                msg.setStatus(InviteMessage.InviteMesageStatus.GROUPINVITATION_ACCEPTED.ordinal());
                //发送简单的通知消息
                CmdMsgObj simpleMessageNotice = new CmdMsgObj();
                simpleMessageNotice.setAction("syscmd_group_invitation_accepted");
                simpleMessageNotice.setMsgBody(msg);
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD, simpleMessageNotice));
            } else if (action.equals("syscmd_group_invitation_declined")) {
                String groupId = receiveData.getString("groupId");
                String inviter = receiveData.getString("inviter");
                String reason = receiveData.getString("reason");
                //删除原有邀请
                HTDatabaseManager.getInstance().deleteInviteMessage(groupId, inviter);
                HTGroup group = HTClient.getInstance().getGroupManager().getGroupLocal(groupId);
                InviteMessage msg = HTMessageUtils.createBaseInviteMessage();
                msg.setFrom(inviter);
                msg.setGroupId(groupId);
                msg.setGroupName(group != null ? group.getGroupName() : groupId);
                msg.setReason(reason);
                msg.setGroupInviter(inviter);
                msg.setIsInviteFromMe("1");
                msg.setStatus(InviteMessage.InviteMesageStatus.GROUPINVITATION_DECLINED.ordinal());
                //发送简单的通知消息
                CmdMsgObj simpleMessageNotice = new CmdMsgObj();
                simpleMessageNotice.setAction("syscmd_group_invitation_declined");
                simpleMessageNotice.setMsgBody(msg);
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD, simpleMessageNotice));
            } else if (action.equals("syscmd_group_request_to_join_accepted")) {
                // Our join request was accepted: a text line is written into the group's
                // conversation and an InviteMessage with status BEAGREED is posted for the client
                // helper.
                String groupId = receiveData.getString("groupId");
                String groupName = receiveData.getString("groupName");
                String accepter = receiveData.getString("accepter");
                HTGroup group = HTClient.getInstance().getGroupManager().getGroupLocal(groupId);
                //同意你加入群聊
                String acceptToJoinGroupChat = context.getString(R.string.Agreed_to_your_group_chat_application);
                // The message is created as a send message and then overridden: chat type
                // GroupChat, sender set to the accepter, status SUCCESS, so it shows as an already
                // delivered line from the accepter.
                HTMessage conversation = HTMessage.createTextSendMessage(groupId, "");
                conversation.setChatType(HTMessage.ChatType.GroupChat.ordinal());
                conversation.setFrom(accepter);
                conversation.setTo(groupId);
                // Text is the accepter's raw id, a space and the localized phrase; the nick is not
                // looked up here, unlike the auto-accept branch.
                HTMessageTextBody body = new HTMessageTextBody(accepter + " " + acceptToJoinGroupChat);
                conversation.setBody(body);
                conversation.setStatus(HTMessage.Status.SUCCESS.ordinal());
                //保存消息
                HTDatabaseManager.getInstance().saveHTMessage(conversation);
                //发送简单的通知消息
                CmdMsgObj simpleMessageNotice = new CmdMsgObj();
                simpleMessageNotice.setAction("syscmd_group_request_to_join_accepted");
                // 接收方（HTClientHelper）按 InviteMessage 处理
                InviteMessage invite = HTMessageUtils.createBaseInviteMessage();
                invite.setGroupId(groupId);
                invite.setGroupName(groupName);
                invite.setFrom(accepter);
                invite.setStatus(InviteMessage.InviteMesageStatus.BEAGREED.ordinal());
                simpleMessageNotice.setMsgBody(invite);
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD, simpleMessageNotice));
            } else if (action.equals("syscmd_group_request_to_join_declined")) {
                // Nothing is stored for a declined request; the fields are read but the raw JSON
                // body is what the receiver gets.
                String groupId = receiveData.getString("groupId");
                String groupName = receiveData.getString("groupName");
                String decliner = receiveData.getString("decliner");
                String reason = receiveData.getString("reason");
                //发送简单的通知消息
                CmdMsgObj simpleMessageNotice = new CmdMsgObj();
                simpleMessageNotice.setAction("syscmd_group_request_to_join_declined");
                simpleMessageNotice.setMsgBody(receiveData);
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD, simpleMessageNotice));
            } else if (action.equals("syscmd_group_auto_accept_invitation_from_group")) {
                // Auto-accepted invitation: the group is looked up locally and, failing that,
                // fetched from the server with a blocking call, then marked as joined and its
                // member list synchronized before it is saved.
                String groupId = receiveData.getString("groupId");
                String inviter = receiveData.getString("inviter");
                String reason = receiveData.getString("reason");
                HTGroup htGroup = this.getGroupAllScope(groupId);
                if (htGroup != null) htGroup.setImIn(1);
                // Members are synchronized before saveGroup, and refreshGroupMemebersFromServer
                // may itself delete the group locally when the server reports no members.
                refreshGroupMemebersFromServer(groupId);
                //更新最新群
                if (htGroup != null) saveGroup(htGroup);
                //插入文本消息

                User inviterUser = HTClient.getInstance().getHtModel().getUserInfoAllScope(inviter);
                // Shows the inviter's nick when the user record has a non-empty one, otherwise the
                // raw inviter id.
                String inviterName;
                if (inviterUser != null && !TextUtils.isEmpty(inviterUser.getNick())) {
                    inviterName = inviterUser.getNick();
                } else {
                    inviterName = inviter;
                }
                //自动接受邀请
                String txt = inviterName + " " + context.getString(R.string.Invite_you_to_join_a_group_chat) + " " + (htGroup != null ? htGroup.getGroupName() : groupId);
                // Notice text is name, localized invite phrase and group name joined by spaces,
                // for example inviter id "u7" with no nick and an unknown group "g1" gives "u7
                // <phrase> g1".
                HTMessage msg = HTMessageUtils.createBaseNotifyMessage(HTMessage.ChatType.GroupChat.ordinal(),
                        groupId, txt);
                //保存邀请消息
                HTDatabaseManager.getInstance().saveHTMessage(msg);
                //发送简单的通知消息
                CmdMsgObj simpleMessageNotice = new CmdMsgObj();
                simpleMessageNotice.setAction("syscmd_group_auto_accept_invitation_from_group");
                simpleMessageNotice.setMsgBody(receiveData);
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD, simpleMessageNotice));

            } else if (action.equals("syscmd_group_user_removed")) {

                // groupName is read but unused here; deleteGroupLocalOnly removes the group row,
                // all its messages and the cache entry.
                String groupId = receiveData.getString("groupId");
                String groupName = receiveData.getString("groupName");
                //删除群
                HTClient.getInstance().getGroupManager().deleteGroupLocalOnly(groupId);
                //发送简单的通知消息
                CmdMsgObj simpleMessageNotice = new CmdMsgObj();
                simpleMessageNotice.setAction("syscmd_group_user_removed");
                simpleMessageNotice.setMsgBody(receiveData);
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD, simpleMessageNotice));
            } else if (action.equals("syscmd_group_group_destroyed")) {
                // Handled the same way as a removal: local group data and messages are dropped and
                // the raw body is forwarded.
                String groupId = receiveData.getString("groupId");
                //删除群
                HTClient.getInstance().getGroupManager().deleteGroupLocalOnly(groupId);
                //发送简单的通知消息
                CmdMsgObj simpleMessageNotice = new CmdMsgObj();
                simpleMessageNotice.setAction("syscmd_group_group_destroyed");
                simpleMessageNotice.setMsgBody(receiveData);
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD, simpleMessageNotice));

            } else if (action.equals("syscmd_group_member_joined")) {//有新人加入群聊
                // A new member joined: the user is looked up (possibly from the server), tagged
                // with this group as its teamId and saved as a group user row.
                String member = receiveData.getString("member");
                String groupId = receiveData.getString("groupId");
                String memberName = "";
                // Any failure in the lookup or save, including a null user, is recorded and leaves
                // memberName empty, so the notice then begins with a space.
                try {
                    User user = HTClient.getInstance().getHtModel().getUserInfoAllScope(member);
                    memberName = user.getNick();
                    //保存该成员
                    user.setTeamId(groupId);
                    HTDatabaseManager.getInstance().saveGroupUser(user);
                } catch (Exception e) {
                    CrashHandler.getInstance().RecordException(e);
                }
                // For a member whose nick is "N" this gives "N 加入了群聊"; the line is saved as a
                // group notify message and the saved object is what gets posted.
                String txt = memberName + " 加入了群聊";
                //插入文本消息
                HTMessage conversation = HTMessageUtils.createBaseNotifyMessage(HTMessage.ChatType.GroupChat.ordinal(),
                        groupId, txt);
                //保存消息
                HTDatabaseManager.getInstance().saveHTMessage(conversation);
                //发送简单的通知消息
                CmdMsgObj simpleMessageNotice = new CmdMsgObj();
                simpleMessageNotice.setAction("syscmd_group_member_joined");
                simpleMessageNotice.setMsgBody(conversation);

                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD, simpleMessageNotice));

                //刷新成员组头像
                addHeadTask(groupId, null);
                // The member set changed, so the group's composite avatar is queued with no caller
                // callback and the PRE message restarts the three-second debounce.
                handler.sendEmptyMessage(MSG_CREATE_HEAD_PRE);
            } else if (action.equals("syscmd_group_member_exited")) {//有群成员退出群聊
                // A member left: the group user row is deleted before the name lookup, so the row
                // goes even if the lookup fails.
                String member = receiveData.getString("member");
                String groupId = receiveData.getString("groupId");
                String memberName = "";
                try {
                    HTDatabaseManager.getInstance().deleteGroupUser(groupId, member);
                    User user = HTClient.getInstance().getHtModel().getUserInfoAllScope(member);
                    memberName = user.getNick();
                } catch (Exception e) {
                    CrashHandler.getInstance().RecordException(e);
                }
                // Same format as the join notice, with an empty name when the lookup failed.
                String txt = memberName + " 退出了群聊";
                //插入文本消息
                HTMessage conversation = HTMessageUtils.createBaseNotifyMessage(HTMessage.ChatType.GroupChat.ordinal(),
                        groupId, txt);
                //保存消息
                HTDatabaseManager.getInstance().saveHTMessage(conversation);
                //发送简单的通知消息
                CmdMsgObj simpleMessageNotice = new CmdMsgObj();
                simpleMessageNotice.setAction("syscmd_group_member_exited");
                simpleMessageNotice.setMsgBody(conversation);
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD, simpleMessageNotice));

                //刷新成员组头像
                addHeadTask(groupId, null);
                // Leaving also changes the avatar set, so the group is queued and the debounce
                // restarted exactly as for a join.
                handler.sendEmptyMessage(MSG_CREATE_HEAD_PRE);

            } else if (action.equals("syscmd_group_mute_list_added")) {
                //有新的人被禁言
            } else if (action.equals("syscmd_group_mute_list_removed")) {
                //有新的人被取消禁言
            } else if (action.equals("syscmd_group_admin_added")) {
                //有新的管理员
            } else if (action.equals("syscmd_group_admin_removed")) {
                //移除了管理员
            } else if (action.equals("syscmd_group_owner_changed")) {
                //群主变更
            } else if (action.equals("syscmd_group_announcement_changed")) {
                //群公告变更
            } else if (action.equals("syscmd_group_shared_file_added")) {
                //群共享文件变更
            } else if (action.equals("syscmd_group_shared_file_deleted")) {
                //群共享文件删除
            }
        }
    }

    /**
     * 从数据库去加载
     */
    private void loadGroups() {
        // Clearing first means that if the database read throws, the cache is left empty rather
        // than holding stale groups.
        htGroupMap.clear();
        try {
            htGroupMap = HTDatabaseManager.getInstance().getAllGroups();
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }
    }

    /**
     * 先从缓存读取群，缓存中没有再从数据库读取
     */
    public HTGroup getGroupLocal(String groupId) {
        // Cache hit first; on a miss getGroupInAndOut also covers groups the user has left, and
        // that result is returned without being put into the cache.
        HTGroup group;
        group = htGroupMap.get(groupId);
        if (group == null) {
            //从已删除群列表读取
            group = HTDatabaseManager.getInstance().getGroupInAndOut(groupId);
        }
        return group;
    }


    /**
     * 先从本地，本地找不到从服务器
     */
    public HTGroup getGroupAllScope(String groupId) {
        // getGroupFromServer runs synchronously through executeNow and blocks the caller; its
        // result is returned but not cached or saved, and it is null when the server reports
        // failure.
        HTGroup group = getGroupLocal(groupId);
        if (group == null) {
            group = getGroupFromServer(groupId);
        }
        return group;
    }

    /**
     * 保存群
     */
    public synchronized void saveGroup(final HTGroup group) {
        // Synchronized with saveGroupList and refreshGroupList so the cache and database are
        // written together; an existing entry with the same id is replaced.
        htGroupMap.put(group.getGroupId(), group);
        HTDatabaseManager.getInstance().saveGroup(group);
    }

    /**
     * 保存群列表到缓存和数据库
     */
    public synchronized void saveGroupList(List<HTGroup> toSaveList) {
        // The cache afterwards holds exactly the groups in the list; for duplicate ids the last
        // one wins in the cache.
        htGroupMap.clear();
        for (HTGroup group : toSaveList) {
            htGroupMap.put(group.getGroupId(), group);
        }
        HTDatabaseManager.getInstance().saveGroupList(toSaveList);
    }

    /**
     * 获取所有群
     */
    public List<HTGroup> getAllGroups() {
        // Returns a fresh list copy so callers can modify it without touching the cache; after
        // Close it is an empty list.
        if (htGroupMap == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(htGroupMap.values());
    }

    /**
     * Returns the live cache map, not a copy, so changes by the caller alter this manager's state;
     * it is null after Close.
     */
    public HashMap<String, HTGroup> getGroupMap() {
        return htGroupMap;
    }

    /**
     * 从本地获取所有群成员
     */
    public List<User> getAllGroupMemebersLocal(String groupId) {
        // Reads only the database; use refreshGroupMemebersFromServer to bring the rows up to date
        // first.
        return HTDatabaseManager.getInstance().getGroupMembers(groupId);

    }

    /**
     * 获取群里我的备注名
     */
    public String getMyCommentInGroup(String groupId) {
        // Prefers the member's group comment and falls back to the nick, for example comment ""
        // and nick "N" gives "N"; returns "" when the current user has no member row for this
        // group.
        User groupUser = getGroupUser(groupId, HTApp.getInstance().getUserInfo().getUserId());
        if (groupUser != null) {
            return TextUtils.isEmpty(groupUser.getComment()) ? groupUser.getNick() : groupUser.getComment();
        }
        return "";
    }

    /**
     * 获取群的指定成员
     */
    public User getGroupUser(String groupId, String userId) {
        return HTDatabaseManager.getInstance().getGroupUser(groupId, userId);
    }

    /**
     * 从本地删除群成员
     */
    public void deleteGroupMemberFromLocal(String groupId, String member) {
        HTDatabaseManager.getInstance().deleteGroupUser(groupId, member);
    }

    /**
     * 创建群
     *
     * @param newmembers 群成员
     * @param callBack   返回群ID
     */
    public void createGroup(List<String> newmembers, String isApproval, String isNeedInviteConfirmed, final CallBack callBack) {
        // Member ids are joined with "/", so ["a","b","c"] is sent as "a/b/c". The callback is
        // only invoked when the response's request code is CREATE_GROUP, and on success it
        // receives the new group id.
        String into_group_userid = StringUtil.join(newmembers, "/");
        TaskExecuter.execute(new CreateGroupApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(), into_group_userid),
                new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, Object result) {
                        if (responseCode == ApiCode.CREATE_GROUP) {
                            CreateGroupReponse reponse = (CreateGroupReponse) result;
                            if (reponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                                callBack.onSuccess(reponse.getResponseData().getGroupId());
                            } else {
                                callBack.onFailure(reponse.getResponseMessage());
                            }
                        }
                    }
                });

    }

    /**
     * 添加指定的用户到群聊
     *
     * @param members 群成员id list
     * @param groupId 群id
     */
    public void addMembers(List<String> members, String groupId, final CallBack callBack) {
        // The final "0" tells GroupHandlerPeopleApi to add; deleteMember uses the same API with
        // "1". On success the callback gets the member id from the response, or "" when the
        // response carries no data.
        String into_group_userid = StringUtil.join(members, "/");
        TaskExecuter.execute(new GroupHandlerPeopleApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(), groupId, into_group_userid, "0"),
                new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, Object result) {
                        if (responseCode == ApiCode.GROUP_HANDLER_PEOPLE) {
                            GroupHandlerPeopleResponse reponse = (GroupHandlerPeopleResponse) result;
                            if (reponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                                if (reponse.getResponseData() != null) {
                                    callBack.onSuccess(reponse.getResponseData().getMemberId());
                                } else {
                                    callBack.onSuccess("");
                                }
                            } else {
                                callBack.onFailure(reponse.getResponseMessage());
                            }
                        }
                    }
                });
    }

    /**
     * 从群聊删除指定的用户
     *
     * @param groupId 群id
     * @param member  群成员id
     */
    public void deleteMember(String groupId, String member, final CallBack callBack) {
        // One member id is sent with the "1" flag; unlike addMembers, response data is read
        // without a null check.
        TaskExecuter.execute(new GroupHandlerPeopleApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(), groupId, member, "1"),
                new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, Object result) {
                        if (responseCode == ApiCode.GROUP_HANDLER_PEOPLE) {
                            GroupHandlerPeopleResponse reponse = (GroupHandlerPeopleResponse) result;
                            if (reponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                                callBack.onSuccess(reponse.getResponseData().getMemberId());
                            } else {
                                callBack.onFailure(reponse.getResponseMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Disbanding and leaving share one server call; neither touches local data, which is removed
     * later by the destroyed or removed commands or by refreshGroupList.
     */
    public void deleteGroup(String groupId, final CallBack callBack) {
        leaveGroup(groupId, "", callBack);
    }

    /**
     * 仅仅从本地删除群
     */
    public void deleteGroupLocalOnly(String groupId) {
        //从数据库中删除
        HTDatabaseManager.getInstance().deleteGroup(groupId);
        //删除群组下所有消息
        HTClient.getInstance().getMessageManager().deleteUserMessage(groupId,
                HTMessage.ChatType.GroupChat.ordinal(), true);
        //从缓存中删除
        htGroupMap.remove(groupId);

    }


    /**
     * 解散群或退出群聊
     *
     * @param groupId 群id
     */
    public void leaveGroup(String groupId, String reason, final CallBack callBack) {
        // On success the callback receives the group id echoed by the server; the local cache and
        // database are left unchanged here.
        TaskExecuter.execute(new DeleteGroupApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(), groupId),
                new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, Object result) {
                        if (responseCode == ApiCode.DELETE_GROUP) {
                            DeleteGroupReponse reponse = (DeleteGroupReponse) result;
                            if (reponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                                callBack.onSuccess(reponse.getResponseData().getGroupId());
                            } else {
                                callBack.onFailure(reponse.getResponseMessage());
                            }
                        }
                    }
                });
    }


    /**
     * 更新群名称
     */
    public void updateGroupName(String groupId, final String groupNick, String reason, final CallBack callBack) {
        // Precondition: the group must be known locally, in the cache or the in-and-out table.
        // Otherwise a toast is shown and onFailure runs synchronously with no request; on success
        // the callback gets the server's group name but the cached group is not renamed here.
        HTGroup group = getGroupLocal(groupId);
        if (group == null) {
            T.showShort("group not exist");
            callBack.onFailure("group not exist");
            return;
        }
        TaskExecuter.execute(new UpdateGroupNameApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(), groupId, groupNick),
                new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, Object result) {
                        if (responseCode == ApiCode.UPDATE_GROUP_NAME) {
                            UpdateGroupNameResponse reponse = (UpdateGroupNameResponse) result;
                            if (reponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                                callBack.onSuccess(reponse.getResponseData().getGroupName());
                            } else {
                                callBack.onFailure(reponse.getResponseMessage());
                            }
                        }
                    }
                });
    }


    /**
     * onSuccess carries a method-specific value: the new group id, a member id, the echoed group
     * id or the new group name; onFailure carries the server's message.
     */
    public static interface CallBack {
        public void onSuccess(String value);

        public void onFailure(String value);
    }


    //************************* 同步 ***********************************

    /**
     * 同步群列表
     */
    public synchronized void refreshGroupList() {

        // Blocking sync of the group list. Each server group updates the matching local record,
        // keeping local-only fields such as imgUrl and imgIdentity, or is saved as new, and its id
        // is then removed from the cache, so whatever ids remain afterwards are gone from the
        // server. Example: cache {A,B}, server {B,C}: B is updated, C saved, A left over and
        // deleted, and the reload yields {B,C}. A null server list skips this part entirely.
        ArrayList<HTGroup> serverGroups = getGroupListFromServer();
        // 本地和内存中的group list
        if (htGroupMap != null && serverGroups != null) {
            for (HTGroup groupFromServer : serverGroups) {

                // getGroupLocal also searches the in-and-out table, so a group left earlier that
                // appears on the server again is updated in place and marked joined.
                HTGroup tempHTGroup = getGroupLocal(groupFromServer.getGroupId());

                if (tempHTGroup != null) {
                    tempHTGroup.setGroupName(groupFromServer.getGroupName());
                    // createTime is overwritten with the current time on every sync, not taken
                    // from the server.
                    tempHTGroup.setCreateTime(System.currentTimeMillis());
                    tempHTGroup.setApproval(groupFromServer.getApproval());
                    tempHTGroup.setImIn(1);
                    tempHTGroup.setGroupNotice(groupFromServer.getGroupNotice());
                    tempHTGroup.setNo_disturb(groupFromServer.getNo_disturb());
                    tempHTGroup.setOwner(groupFromServer.getOwner());
                    tempHTGroup.setIsPublic(groupFromServer.getIsPublic());

                    HTDatabaseManager.getInstance().saveGroup(tempHTGroup);
                } else {
                    HTDatabaseManager.getInstance().saveGroup(
                            groupFromServer);
                }

                // Removing the id marks this group as present on the server; the record itself is
                // already in the database.
                htGroupMap.remove(groupFromServer.getGroupId());

            }

            //服务器上已不存在的群，从本地删除
            ArrayList<String> needToRemoveGroups = new ArrayList<>(htGroupMap.keySet());
            // The key set is copied first because deleteGroupLocalOnly removes entries from
            // htGroupMap while this loop runs.
            for (String gid : needToRemoveGroups) {
                deleteGroupLocalOnly(gid);
            }
            // The loop emptied the cache of every synced group, so a reload from the database is
            // needed to put them back.
            this.loadGroups();
        }

        // Runs even when the list request failed, over whatever the cache holds at that point.
        refreshGroupMemberList();

    }


    //写一个Group head 更新队列
    private final int MSG_CREATE_HEAD_PRE = 1;
    /**
     * Three message codes drive the avatar queue: PRE debounces, DO starts building every queued
     * group, FINISH delivers one group's result to its callback.
     */
    private final int MSG_CREATE_HEAD_DO = 2;
    private final int MSG_CREATE_HEAD_FINISH = 3;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs GroupManager, so
     * all three messages are processed on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == MSG_CREATE_HEAD_PRE) {
                //3秒后执行
                handler.removeMessages(MSG_CREATE_HEAD_DO);
                // Each PRE cancels any pending DO and schedules a new one three seconds out, so a
                // burst collapses into one run: PRE at 0 s, 1 s and 2 s gives a single DO at 5 s.
                handler.sendEmptyMessageDelayed(MSG_CREATE_HEAD_DO, 1000 * 3);
            } else if (message.what == MSG_CREATE_HEAD_DO) {

                if (headCreateTask != null) {
                    // Every queued group gets its own pool job, and reCreateGroupNineGirdPic
                    // submits yet another pool task, so building never runs on the handler thread;
                    // entries stay in the map until FINISH.
                    for (final Map.Entry<String, HTClient.HTCallBack> entry : headCreateTask.entrySet()) {
                        ThreadUtil.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                reCreateGroupNineGirdPic(entry.getKey());
                            }
                        });

                    }
                }

            } else if (message.what == MSG_CREATE_HEAD_FINISH) {
                // message.obj is the group id posted by reCreateGroupNineGirdPic after the new
                // path was saved into the cache.
                String groupId = (String) message.obj;
                LogUtil.log("dbg", groupId + "生成完成");
                if (headCreateTask != null) {
                    if (headCreateTask.containsKey(groupId)) {
                        if (headCreateTask.get(groupId) != null) {
                            try {
                                // The callback receives the cached imgUrl; if the group is no
                                // longer cached the resulting exception makes it receive ""
                                // instead, and either way the entry is then removed.
                                headCreateTask.get(groupId).onTransObj(htGroupMap.get(groupId).getImgUrl());
                            } catch (Exception e) {
                                headCreateTask.get(groupId).onTransObj("");
                                CrashHandler.getInstance().RecordException(e);
                            }

                            headCreateTask.remove(groupId);
                        }
                    }
                }

            }
        }

    };


    /**
     * 刷新群成员
     */
    public void refreshGroupMemberList() {

        // For every cached group this blocks on a member sync, queues an avatar job and sends PRE;
        // the repeated PRE messages still yield only one DO, three seconds after the last.
        if (htGroupMap != null) {
            if (htGroupMap.size() > 0) {
                // 复制一份：无成员的群在循环中会被 deleteGroupLocalOnly 移出 htGroupMap
                Set<String> arr = new HashSet<>(htGroupMap.keySet());
                //依次同步
                for (String gid : arr) {

                    refreshGroupMemebersFromServer(gid);
                    addHeadTask(gid, null);
                    handler.sendEmptyMessage(MSG_CREATE_HEAD_PRE);
                }

            }
        }
    }

    /**
     * 获取群信息
     */
    private HTGroup getGroupFromServer(String groupId) {

        // executeNow returns the raw response text, parsed here with fastjson rather than
        // GsonUtils.
        String result = TaskExecuter.executeNow(new GroupInfoApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(), groupId));

        GroupInfoResponse reponse = JSON.parseObject(result, GroupInfoResponse.class);
        if (reponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
            //解析群信息

            GroupInfoResponse.ResponseDataBean.GroupInfoBean gm = reponse.getResponseData().getGroupInfo();

            HTGroup localGroup = new HTGroup();
            localGroup.setGroupId(groupId);
            localGroup.setGroupName(gm.getGroupName());
            // The owner value is turned into a String by concatenation with "".
            localGroup.setOwner("" + gm.getGroupOwner());
            localGroup.setNo_disturb(gm.getNoDisturb());
            localGroup.setVersion(gm.getVersion());
            localGroup.setIsPublic(gm.getPublic());
            localGroup.setGroupNotice(gm.getGroupNotice());
            localGroup.setApproval(gm.getApproval());
            localGroup.setNo_disturb(gm.getNoDisturb());

            return localGroup;

        } else {
            return null;
        }
    }

    /**
     * 获取群列表
     */
    private ArrayList<HTGroup> getGroupListFromServer() {

        // Blocking fetch of the group list; returns null when the response code is not success or
        // it carries no data.
        String result = TaskExecuter.executeNow(new GroupListApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid()));

        GroupListResponse reponse = (GroupListResponse) GsonUtils.parse(result, GroupListResponse.class);
        if (reponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
            if (reponse.getResponseData() != null) {
                //解析群列表
                List<GroupListResponse.ResponseDataBean.GroupInfo> groups = reponse.getResponseData().getDataList();
                ArrayList<HTGroup> list = new ArrayList<HTGroup>();

                for (GroupListResponse.ResponseDataBean.GroupInfo gm : groups) {

                    HTGroup localGroup = new HTGroup();
                    localGroup.setGroupId(gm.getGroupId());
                    localGroup.setGroupName(gm.getGroupName());
                    // Server entries carry no image, counts or description here, so these start
                    // empty or zero; refreshGroupList keeps local values for groups it already
                    // knows.
                    localGroup.setImgUrl("");
                    localGroup.setMemberCount(0);
                    localGroup.setGroupDesc("");

                    localGroup.setCreateTime(System.currentTimeMillis());

                    localGroup.setApproval(gm.getApproval());
                    // Every group the server returns is marked as joined.
                    localGroup.setImIn(1);
                    localGroup.setGroupNotice(gm.getGroupNotice());
                    localGroup.setNo_disturb(gm.getNoDisturb());
                    localGroup.setOwner(gm.getGroupOwner());
                    localGroup.setIsPublic(gm.getPublic());
                    localGroup.setMaxUserCount(0);


                    list.add(localGroup);
                }
                return list;
            }
        }
        return null;
    }


    /**
     * 同步获取群成员列表和信息以及更新数据库
     */
    public List<User> refreshGroupMemebersFromServer(String groupId) {

        // Version-based member sync. Local members are indexed by id; each server (id, version)
        // pair either matches and is kept, or is queued for download; both cases remove the id, so
        // leftover entries are local-only members and get deleted. Example: local {1:v1, 2:v1,
        // 3:v1}, server {1:v1, 2:v2, 4:v1} gives downloads [2,4] and deletion of 3.
        List<User> localGroupUsers = HTDatabaseManager.getInstance().getGroupMembers(groupId);
        HashMap<String, User> allUsersMap = new HashMap<>();
        for (User user : localGroupUsers) {
            allUsersMap.put(user.getUserId(), user);
        }
        //需要从服务器拉取的用户
        List<String> waitToGetUsers = new ArrayList<>();

        String result = TaskExecuter.executeNow(new GroupUserVersionsApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(), groupId));

        //解析群成员信息
        GroupUserVersionResponse reponse = (GroupUserVersionResponse) GsonUtils.parse(result, GroupUserVersionResponse.class);
        if (reponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
            if (reponse.getResponseData() != null) {
                //解析群成员
                List<GroupUserVersionResponse.ResponseDataBean.DataListBean> groups = reponse.getResponseData().getDataList();
                if (groups.size() > 0) {
                    for (GroupUserVersionResponse.ResponseDataBean.DataListBean gm : groups) {
                        //用户ID
                        User user = allUsersMap.get(gm.getFriendId() + "");
                        if (user != null && user.getVersion() == gm.getVersion()) {
                            //如果数据库中存在，并且版本一致那就不要再拉取了
                            allUsersMap.remove(gm.getFriendId() + "");
                        } else {
                            //如果数据库中不存在，或者版本不一致，那都需要去拉取。
                            waitToGetUsers.add(gm.getFriendId() + "");
                            allUsersMap.remove(gm.getFriendId() + "");
                        }
                    }
                } else {
                    //如果一个人都没有那么就从本地删除该群和群成员
                    deleteGroupLocalOnly(groupId);
                }
            }
        }
        // On a failed or empty response the map is cleared so no local member is deleted because
        // of a missing answer.
        if (reponse.getResponseCode() != HTAction.HTTP_CODE_SUCCESS || reponse.getResponseData() == null) {
            allUsersMap.clear();
        }
        //剩下的在本地多余的需要删除，只留下服务器的内容
        for (Map.Entry<String, User> entry : allUsersMap.entrySet()) {
            //从本地删除多余用户。
            HTDatabaseManager.getInstance().deleteGroupUser(groupId, entry.getKey());
        }
        //从服务器获取用户资料，并更新数据
        if (waitToGetUsers.size() > 0) {
            // Only new or changed members are fetched and saved; unchanged rows stay untouched in
            // the database.
            List<User> serverGroupUsers = HTClient.getInstance().getHtModel().getGroupUserInfoFromServer(groupId, waitToGetUsers);

            HTDatabaseManager.getInstance().saveGroupUsers(serverGroupUsers);
        }
        // The final list is re-read from the database, so it reflects deletions and downloads made
        // above.
        List<User> updateUsers = HTDatabaseManager.getInstance().getGroupMembers(groupId);

        //如果是好友的话，赋值备注
        Map<String, User> contactMap = ContactsManager.getInstance().getContactMap();
        // A friend's non-empty contact comment overrides the member comment, on the returned
        // objects only; nothing is written back to the database.
        for (int i = 0; i < updateUsers.size(); i++) {
            User friend = contactMap.get(updateUsers.get(i).getUserId());
            if (friend != null && !"".equals(friend.getComment()) && !TextUtils.isEmpty(friend.getComment()))
                updateUsers.get(i).setComment(friend.getComment());
        }
        return updateUsers;


    }

    /**
     * 从服务器获取群信息
     */
    public void getGroupFromServer(final String gid, final HTClient.HTCallBack callBack) {

        // Code 10000 hands the group to onTransObj; any other code goes to onError with the server's message.
        TaskExecuter.execute(new GroupInfoApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(), gid), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int responseCode, Object result) {
                //解析群信息
                GroupInfoResponse reponse = (GroupInfoResponse) result;
                // Builds the same fields as the synchronous overload but hands the group to
                // onTransObj instead of returning it, and nothing is stored in the cache or
                // database.
                if (reponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {

                    GroupInfoResponse.ResponseDataBean.GroupInfoBean gm = reponse.getResponseData().getGroupInfo();
                    HTGroup hiGroup = new HTGroup();
                    hiGroup.setGroupId(gid);
                    hiGroup.setGroupName(gm.getGroupName());
                    hiGroup.setOwner("" + gm.getGroupOwner());
                    hiGroup.setNo_disturb(gm.getNoDisturb());
                    hiGroup.setVersion(gm.getVersion());
                    hiGroup.setGroupNotice(gm.getGroupNotice());
                    hiGroup.setIsPublic(gm.getPublic());
                    hiGroup.setApproval(gm.getApproval());
                    callBack.onTransObj(hiGroup);
                } else {
                    callBack.onError(reponse.getResponseMessage());
                }
            }
        });

    }

    /**
     * 把EMGroup转为HTGroup
     */
    private HTGroup ConvertEMGroupToHTGroup(EMGroup e) {
        // imIn starts as 1 and the notice as empty; owner is first set to "" and then overwritten
        // with the EMGroup owner further down.
        HTGroup hiGroup = new HTGroup();
        hiGroup.setGroupId(e.getGroupId());
        hiGroup.setImIn(1);
        hiGroup.setGroupNotice("");
        hiGroup.setOwner("");

        hiGroup.setGroupDesc(e.getDescription());
        hiGroup.setGroupName(e.getGroupName());
        hiGroup.setMaxUserCount(e.getMaxUserCount());
        hiGroup.setMemberCount(e.getMemberCount());
        hiGroup.setOwner(e.getOwner());


        return hiGroup;
    }


    /**
     * 用service发命令消息
     */
    private void sendGroupCmdMessageByService(String cmdContent, int chatType, String to) {
        // Each command gets a random GUID as id and the current time; the sender is the logged-in
        // user's fxid, and MessageServiceUtils hands the message to the service for sending.
        CmdMessage cmd = new CmdMessage();
        cmd.setBody(cmdContent);
        cmd.setMsgId(StringUtil.RandomGUID());
        cmd.setTime(System.currentTimeMillis());
        cmd.setFrom(HTApp.getInstance().getUserInfo().getFxid());
        cmd.setTo(to);
        cmd.setChatType(chatType);
        MessageServiceUtils.startService(cmd, context);
    }


    //*******************************************************************************************************************************
    //****************************************群九宫个图片处理*************************************************************************
    //*******************************************************************************************************************************
    public void getGroupHeadPic(String groupId, HTClient.HTCallBack back) {

        // An unknown group fails immediately with onError.
        HTGroup htGroup = getGroupLocal(groupId);
        if (htGroup == null) {
            back.onError("群不存在");
            return;
        }
        // Fast path: a non-empty imgUrl that does not start with "http" is a local path, and if
        // that file exists it is returned at once. Otherwise the callback is queued and fires from
        // FINISH, at least three seconds later.
        if (!TextUtils.isEmpty(htGroup.getImgUrl()) && !htGroup.getImgUrl().startsWith("http")
                && FileUtil.isFileExist(htGroup.getImgUrl())) {
            back.onTransObj(htGroup.getImgUrl());
            return;
        } else {
            addHeadTask(groupId, back);
            handler.sendEmptyMessage(MSG_CREATE_HEAD_PRE);
        }


    }


    /**
     * 重新生成群头像
     */
    public void reCreateGroupNineGirdPic(final String groupId) {
        // Runs generation on a pool thread; the result arrives as a two-element array [path,
        // identity], and a second pool task saves it into the group and posts FINISH.
        try {
            //生成群头像
            ThreadUtil.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    generateGroupNineGirdPic(groupId, new HTClient.HTCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String errorMsg) {

                        }

                        @Override
                        public void onProgress(int percent) {

                        }

                        @Override
                        public void onTransObj(final Object object) {
                            try {
                                ThreadUtil.getThreadPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The array comes from generateGroupNineGirdPic; ["", ""]
                                        // from a failed merge still has length 2, so imgUrl is
                                        // then saved as "" and FINISH is still posted.
                                        final String[] path_pindex = (String[]) object;
                                        HTGroup htGroup = getGroupLocal(groupId);
                                        // Without a group record or a two-element result nothing
                                        // is saved and FINISH is not posted, so the entry stays in
                                        // headCreateTask.
                                        if (path_pindex != null && path_pindex.length == 2 && htGroup != null) {
                                            htGroup.setImgUrl(path_pindex[0]);
                                            htGroup.setImgIdentity(path_pindex[1]);
                                            // Saving before FINISH is required because the FINISH
                                            // step reads the new imgUrl back out of htGroupMap.
                                            saveGroup(htGroup);

                                            //生成完成后的回调
                                            Message msg = handler.obtainMessage();
                                            msg.what = MSG_CREATE_HEAD_FINISH;
                                            msg.obj = groupId;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                CrashHandler.getInstance().RecordException(e);
                            }

                        }

                    });
                }
            });

        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }


    }

    /**
     * 生成群的头像
     *
     * @param groupId  群ID
     * @param callBack 返回的值
     */
    public void generateGroupNineGirdPic(final String groupId, final HTClient.HTCallBack callBack) {
        try {
            // Collects avatar URLs from the group's member rows in database order, skipping
            // members with an empty avatar.
            List<User> listUsers = HTDatabaseManager.getInstance().getGroupMembers(groupId);
            final ArrayList<String> bitmaps = new ArrayList<>();
            String picUri = "";
            if (listUsers.size() > 0) {
                for (int i = 0; i < listUsers.size(); i++) {
                    picUri = listUsers.get(i).getAvatar();
                    if (!TextUtils.isEmpty(picUri) && !picUri.startsWith("http")) {
                        // Relative avatar paths are prefixed with a fixed host; values already
                        // starting with "http" are kept as they are.
                        picUri = "http://avatar-host.example/" + picUri;
                    }

                    if (!TextUtils.isEmpty(picUri)) {
                        bitmaps.add(picUri);
                    }
                    //最多9张图片
                    if (bitmaps.size() >= 9) {
                        // Stops at nine URLs: a group of 12 members that all have avatars uses the
                        // first 9.
                        break;
                    }
                }

            }
            final String filename = "group_" + groupId + ".png";
            // One file per group in the local avatar folder, overwritten on each rebuild.
            final String destFilePath = HTPathUtils.getInstance().getLocalAvatarPath().getAbsolutePath() + "/" + filename;
            //如果群成员头像没变，不需要重新生成
            String picIdentity = "";
            String newPicIdentity = "";
            try {
                //新的群图片标识
                newPicIdentity = ArrayUtils.traverseArray(bitmaps);
                if (!TextUtils.isEmpty(newPicIdentity)) {
                    newPicIdentity = MD5Util.getMD5String(newPicIdentity);
                }
                //获取群旧图片标识
                if (htGroupMap != null) {
                    HTGroup htGroup = htGroupMap.get(groupId);
                    if (htGroup != null) {
                        picIdentity = htGroup.getImgIdentity();
                    }
                }

                LogUtil.log("dbg", groupId + "-newPicIdentity:" + newPicIdentity);
                LogUtil.log("dbg", groupId + "-picIdentity:" + picIdentity);

                // The rebuild is skipped only when the file exists and the stored and new
                // identities are both non-empty and equal; the callback then gets the existing
                // path synchronously.
                if (FileUtil.isFileExist(destFilePath) && !TextUtils.isEmpty(picIdentity) && !TextUtils.isEmpty(newPicIdentity)
                        && picIdentity.equals(newPicIdentity)) {
                    callBack.onTransObj(new String[]{destFilePath, newPicIdentity});
                    LogUtil.log("dbg", groupId + "不用生成");
                    return;
                }
            } catch (Exception e) {
                // A failure while comparing identities is recorded and the image is rebuilt
                // anyway.
                CrashHandler.getInstance().RecordException(e);
            }

            // Copied into a final local so the anonymous callback below can use it.
            final String backPicIdentity = newPicIdentity;
            //生成本地图片
            new HTHttpUtils(context).loadImages(bitmaps, new HTClient.HTCallBack() {
                @Override
                public void onProgress(int percent) {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String error) {
                }

                @Override
                public void onTransObj(Object object) {
                    List<Bitmap> dealBitmap = new ArrayList<Bitmap>();
                    Bitmap groupBitmap = null;
                    try {
                        // The result is treated as a list of strings, each decoded with
                        // getSmallBitmap; entries that decode to null are skipped.
                        List<String> list = (List<String>) object;
                        for (String url : list) {
                            Bitmap bitmap = ImageUtils.getSmallBitmap(url);
                            if (bitmap != null) {
                                dealBitmap.add(bitmap);
                            }
                        }
                        if (dealBitmap.size() <= 0) {
                            // With no decodable image the method returns without calling the
                            // callback, so no FINISH follows and the group's queue entry stays;
                            // the finally block still runs.
                            return;
                        }
                        // All decoded bitmaps are merged into one 90 by 90 composite.
                        groupBitmap = ImageUtils.mergeImages(90, 90, dealBitmap);
                        if (groupBitmap != null) {
                            ImageUtils.SavaBitmapToSDCard(HTPathUtils.getInstance().getLocalAvatarPath().getAbsolutePath(), filename, groupBitmap);
                            groupBitmap.recycle();
                            //两个元素，个图片的路径，图片的标识
                            String[] path_pindex = new String[]{destFilePath, backPicIdentity};
                            callBack.onTransObj(path_pindex);
                        } else {
                            // A failed merge reports ["", ""], which clears the group's imgUrl and
                            // imgIdentity when saved.
                            String[] path_pindex = new String[]{"", ""};
                            callBack.onTransObj(path_pindex);
                        }

                    } catch (Exception e) {
                        CrashHandler.getInstance().RecordException(e);
                    } finally {

                        try {//必须回收，否则容易oom
                            // Runs on every path out of the try, including the early return and
                            // exceptions, so each decoded member bitmap is recycled.
                            if (dealBitmap != null && dealBitmap.size() > 0) {
                                for (int i = 0; i < dealBitmap.size(); i++) {
                                    Bitmap bit = dealBitmap.get(i);
                                    if (bit != null) {
                                        bit.recycle();
                                    }
                                }
                            }
                            if (groupBitmap != null) {
                                groupBitmap.recycle();
                            }
                        } catch (Exception e) {
                            CrashHandler.getInstance().RecordException(e);
                        }


                    }
                }
            });

        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }


    }


    /**
     * Shared placeholder callback that only logs the result; created lazily on the first queue
     * request without a caller callback.
     */
    private HTClient.HTCallBack commonCallback;

    private void addHeadTask(String groupId, HTClient.HTCallBack back) {
        if (headCreateTask != null) {

            // A caller-supplied callback joins any callback already waiting for the group and
            // replaces the shared logger. A null callback stores commonCallback only when the
            // group has no entry yet.
            HTClient.HTCallBack prev = headCreateTask.get(groupId);

            if (back == null) {
                if (commonCallback == null) {
                    commonCallback = new HTClient.HTCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String errorMsg) {

                        }

                        @Override
                        public void onProgress(int percent) {

                        }

                        @Override
                        public void onTransObj(Object object) {
                            LogUtil.log("dbg", "commonCallback:" + (String) object);
                        }
                    };
                }
                if (prev == null) headCreateTask.put(groupId, commonCallback);
            } else {
                // Example: a member event queues group g with commonCallback, then getGroupHeadPic
                // with cb1 replaces the placeholder with cb1, and a second call with cb2 stores
                // chainCallbacks(cb1, cb2); a later null request leaves that chain in place.
                headCreateTask.put(groupId, prev == null || prev == commonCallback ? back : chainCallbacks(prev, back));
            }


        }
    }

    /**
     * Each event goes to first and then to second, so nested chains deliver in the order the
     * callbacks were registered.
     */
    private HTClient.HTCallBack chainCallbacks(final HTClient.HTCallBack first, final HTClient.HTCallBack second) {
        return new HTClient.HTCallBack() {
            @Override
            public void onSuccess() {
                first.onSuccess();
                second.onSuccess();
            }

            @Override
            public void onError(String errorMsg) {
                first.onError(errorMsg);
                second.onError(errorMsg);
            }

            @Override
            public void onProgress(int percent) {
                first.onProgress(percent);
                second.onProgress(percent);
            }

            @Override
            public void onTransObj(Object object) {
                first.onTransObj(object);
                second.onTransObj(object);
            }
        };
    }

    private void sendGroupHTMessageByService(JSONObject data, String to, String type) {

    }

}
