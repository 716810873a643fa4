/*
 * Shared constants for the messaging layer: broadcast action strings, numeric message and
 * connection status codes, friend and group command names, and UI refresh event keys. Nothing here
 * has behaviour; senders and receivers match on these values, so changing a value changes the
 * contract for both sides at once. Several int groups reuse the same numbers, so a code only has
 * meaning together with the group it was sent under.
 */
package com.talmeno.lelewl;

public class HTAction {

    /**
     * Unlike most constants here, this and ACTION_RESULT_MESSAGE are not final, so any code can
     * reassign them at runtime; a receiver that captured the old value would then no longer match
     * what senders use.
     */
    public  static String ACTION_MESSAGE = "EVENT_SOCEKT_MESSAGE_REVCEIVE";
    public static final String  ACTION_MESSAGE_WITHDROW = "action_message_withdrow";
    public static String  ACTION_RESULT_MESSAGE = "action_result_message";
    /**
     * 内部消息状态
     */
    /* 消息初始化 */
    public static final int TYPE_INIT = 0x0005;
    /* 唤醒服务 */
    public static final int TYPE_AWAKE = 0x0008;
    public static final int TYPE_SHOW_NOTIFICATION = 0x0009;
    /**
     * Written in decimal while its neighbours are hex; 10 equals 0x000A, so it directly follows
     * TYPE_SHOW_NOTIFICATION (0x0009 = 9), giving internal types 5, 8, 9 and 10.
     */
    public static final int TYPE_CLEAR_NOTIFICATION = 10;
    public static final String  ACTION_MOMENTS = "ACTION_MOMENTS";
    public static final String  ACTION_MOMENTS_READ = "ACTION_MOMENTS_READ";
    public static final String  ACTION_MSG_ASKED = "ACTION_MSG_ASKED";
    /**
     * Distinct from ACTION_REVOKE_MESSAGE below, whose value is the bare string "revoke"; equality
     * checks must use the exact value each sender emits.
     */
    public static final String SYSCMD_MESSAGE_REVOKE = "syscmd_message_revoke";
    /* 消息撤回 */
    public static final String  ACTION_REVOKE_MESSAGE = "revoke";
    /**
     * The four QR-code kinds are compared as plain strings, so the literal values, including
     * "tranfer" for ACTION_QCODE_TRANSFER, are what must match, not the constant names.
     */
    public static final String ACTION_QCODE_USER = "user";
    public static final String ACTION_QCODE_GROUP = "group";
    public static final String ACTION_QCODE_TRANSFER = "tranfer";
    public static final String ACTION_QCODE_TRANSFORM = "transform";
    public static final String IS_MESSAGE_REVOKE_SEND = "IS_MESSAGE_REVOKE_SEND";
    public static final String IS_MESSAGE_REVOKE = "IS_REVOKE_MESSAGE";
    public static final String REVOKE_MESSAGE_ID = "REVOKE_MESSAGE_ID";
    /* 连接的状态 */
    public static final int CONNECTION_SUCCESS = 0;
    /**
     * Connection result codes run from 0 to 4; CONNECTION_SUCCESS_SUCCESS (3) and
     * CONNECTION_SUCCESS_NOACCOUNT (4) extend the same range.
     */
    public static final int CONNECTION_FAILED_TCP_ERROR = 1;
    public static final int CONNECTION_FAILED_NET_ERROR = 2;
    public static final int CONNECTION_SUCCESS_SUCCESS = 3;
    public static final int CONNECTION_SUCCESS_NOACCOUNT = 4;
    /**
     * Reuses 1 and 2 from the result codes above: this equals CONNECTION_FAILED_TCP_ERROR and the
     * next line equals CONNECTION_FAILED_NET_ERROR, so one switch listing constants from both
     * groups would not compile because of duplicate case labels.
     */
    public static final int CONNECTION_ERROR_USER_REMOVED = 1;
    public static final int CONNECTION_ERROR_USER_LOGIN_ANOTHER_DEVICE = 2;
    /* 环信登录状态 */
    public static final int HX_LOGIN_SUCCESS = 0;
    /**
     * Login states 0 to 2 overlap the connection codes numerically as well; for example
     * HX_LOGIN_SUCCESS and CONNECTION_SUCCESS are both 0.
     */
    public static final int HX_LOGIN_FAILED = 1;
    public static final int HX_LOGIN_PROGRESS = 2;

    /**
     * HTTP result codes: 10000 means success and 10009 failure; any other value matches neither,
     * so failing a success check does not imply this failure code.
     */
    public static final int HTTP_CODE_FAILED = 10009;

    /* http返回时的相应判断值 */
    public static final int HTTP_CODE_SUCCESS = 10000;
    /* =======加好友消息命令===== */
    /* ---添加好友--- */
    public static final String CMD_ADD_FRIEND = "add_friend";
    /**
     * Each friend action has a short CMD_ form and a longer SYSCMD_ form with different string
     * values; a handler matching one form will not see the other.
     */
    public static final String SYSCMD_ADD_FRIEND = "syscmd_add_friend";
    /* ---同意添加好友--- */
    public static final String CMD_AGREE_FRIEND = "agree_friend";
    public static final String SYSCMD_AGREE_ADD_FRIEND = "syscmd_agree_add_friend";
    /* ---拒绝添加好友--- */
    public static final String CMD_REFUSE_FRIEND = "refuse_friend";
    public static final String SYSCMD_DECLINE_ADD_FRIEND = "syscmd_decline_add_friend";
    /* 消息事件 */
    public static final int ACTION_MESSAGE_ACTIVITY = 3000;
    /**
     * Message event ids 10001 to 10006 sit between HTTP_CODE_SUCCESS (10000) and HTTP_CODE_FAILED
     * (10009) without equalling either, while ACTION_MESSAGE_ACTIVITY stands apart at 3000.
     */
    public static final int ACTION_MESSAGE_RED_POCKET = 10001;
    public static final int ACTION_MESSAGE_TRANSFER = 10002;
    public static final int ACTION_MESSAGE_NOTIFY = 10003;
    public static final int ACTION_MESSAGE_CALL = 10004;
    public static final int ACTION_MESSAGE_RED_GET = 10005;
    public static final int ACTION_MESSAGE_SYSTEM_MSG = 10006;//系统通知
    /**
     * UI更新刷新的事件分发
     */
    public static final String UI_NEW_MESSAGE = "ui_new_message";
    /**
     * UI event keys are matched by their string value, which is all a receiver sees.
     */
    public static final String UI_MESSAGE_EMPTY = "ui_message_empty";
    public static final String UI_REFRESH_CONVERSATION = "ui_refresh_conversation";
    public static final String UI_GROUP_CHANAGED = "ui_group_chanaged";
    public static final String UI_GROUP_MEMBER_CHANGED = "ui_group_member_changed";
    public static final String UI_NETGET_USERINFO_FINISH = "ui_netget_userinfo_finish";
    public static final String UI_REFRESH_FAV_EMOTION = "ui_refresh_fav_emotion";
    /**
     * The constant name says "CHANAGED" but the value says "changed"; only the value reaches a
     * receiver, so searches for the string should use the value.
     */
    public static final String UI_CONNECTION_CHANAGED = "ui_connection_changed";
    public static final String UI_HX_LOGIN = "ui_hx_login";
    public static final String UI_REMOVED_FROM_GROUP = "ui_removed_from_group";

    public static final String UI_CONFLICT = "ui_conflict";
    public static final String UI_MESSAGE_FORWORD = "ui_message_forword";
    /* 标记该用户的消息全部已读 */
    public static final String UI_MARK_USER_ALL_READ = "ui_mark_user_all_read";

    /**
     * Same naming pattern as UI_CONNECTION_CHANAGED: the value is "ui_contact_changed".
     */
    public static final String UI_CONTACT_CHANAGED = "ui_contact_changed";
    public static final String UI_TITLE_CHANGED = "ui_title_changed";
    /* 添加联系人邀请时刷新 */
    public static final String UI_INVITE_MESSAGE = "ui_invite_message";
    /* 删除好友 */
    public static final String UI_DELETE_FRIEND = "ui_delete_friend";
    public static final String UI_SHOW_TOP_TIP = "ui_show_top_tip";
    public static final String UI_HIDE_TOP_TIP = "ui_hide_top_tip";
    /* 更新发起方对个人信息修改 */
    public static final String UI_UPDATE_USER_INFO = "action_update_info";
    /* 发送完交易提示广播 */
    public static final String UI_TRANSFER_SUCCESS = "action_transfer_success";
    /**
     * Like UI_UPDATE_USER_INFO and UI_TRANSFER_SUCCESS, this UI_ constant carries an action_
     * prefixed value, so filtering events by a "ui_" prefix would miss these three.
     */
    public static final String UI_GET_RED_SUCCESS = "action_get_red_success";


    // 系统消息

    /**
     * 表明有人从群里删除了你们共同的好友
     */
    public static final String SYSCMD_CONTACT_DELETE = "syscmd_contact_delete";
    /**
     * 表明有人从群里邀请了你们共同的好友
     */
    public static final String SYSCMD_CONTACT_INVITED = "syscmd_contact_invited";

    /**
     * 有人添加了你为好友。 参数:发出命令的用户的username.
     */
    public static final String SYSCMD_CONTACT_ADD = "syscmd_contact_add";

    /**
     * 有好友从群组里退出了 参数:退出群组的用户的username.
     *
     */
    public static final String SYSCMD_GROUP_MEMBER_EXITED = "syscmd_group_member_exited";

    /**
     * 有新的人加入群组 参数：加入群组的用户的username.
     */
    public static final String SYSCMD_GROUP_MEMBER_JOINED = "syscmd_group_member_joined";

    /**
     * 有邀请你加入群组 参数：被邀请加入群组的用户的username.
     *
     */
    public static final String SYSCMD_GROUP_INVITATION_RECEIVED = "syscmd_group_invitation_received";

    /**
     * 邀请你加入群组的请求被接受了 参数：被邀请加入群组的用户的username.
     */
    public static final String SYSCMD_GROUP_INVITATION_ACCEPTED = "syscmd_group_invitation_accepted";

    /**
     * 邀请你加入群组的请求被拒绝了 参数：被邀请加入群组的用户的username.
     */
    public static final String SYSCMD_GROUP_INVITATION_DECLINED = "syscmd_group_invitation_declined";

    /**
     * 请求加入群组 参数：申请加入群组的用户的username.
     */
    public static final String SYSCMD_GROUP_REQUEST_TO_JOIN_RECEIVED = "syscmd_group_request_to_join_received";

    /**
     * 你加群的请求被批准了 参数：被接受加入群组的群组id.
     */
    public static final String SYSCMD_GROUP_REQUEST_TO_JOIN_ACCEPTED = "syscmd_group_request_to_join_accepted";

    /**
     * 加群请求被拒绝 参数：这个请求拒绝方的群id.
     */
    public static final String SYSCMD_GROUP_REQUEST_TO_JOIN_DECLINED = "syscmd_group_request_to_join_declined";

    /**
     * 群没了
     */
    public static final String SYSCMD_GROUP_GROUP_DESTROYED = "syscmd_group_group_destroyed";

    /**
     * 群里有新共享文件
     */
    public static final String SYSCMD_GROUP_SHARED_FILE_ADDED = "syscmd_group_shared_file_added";

    /**
     * 群里文件被删除了
     */
    public static final String SYSCMD_GROUP_SHARED_FILE_DELETED = "syscmd_group_shared_file_deleted";

    /**
     * 群里把你变成admin
     */
    public static final String SYSCMD_GROUP_ADMIN_ADDED = "syscmd_group_admin_added";

    /**
     * 群里群主变成你
     */
    public static final String SYSCMD_GROUP_OWNER_CHANGED = "syscmd_group_owner_changed";

    /**
     * 群里你的admin被移除
     */
    public static final String SYSCMD_GROUP_ADMIN_REMOVED = "syscmd_group_admin_removed";

    /**
     * 群里你被移除了
     */
    public static final String SYSCMD_GROUP_USER_REMOVED = "syscmd_group_user_removed";

    /**
     * 群公告变了
     */
    public static final String SYSCMD_GROUP_ANNOUNCEMENT_CHANGED = "syscmd_group_announcement_changed";

    /**
     * 群里你被禁言
     */
    public static final String SYSCMD_GROUP_MUTE_LIST_ADDED = "syscmd_group_mute_list_added";

    /**
     * 群里解除禁言你
     */
    public static final String SYSCMD_GROUP_MUTE_LIST_REMOVED = "syscmd_group_mute_list_removed";

    /**
     * 自动同意群里的加入，所有群成员都会收到
     */
    public static final String SYSCMD_GROUP_AUTO_ACCEPT_INVITATION_FROM_GROUP = "syscmd_group_auto_accept_invitation_from_group";

    // ===========好友分享消息扩展==============

    /**
     * 有人添加了你为好友。 参数:发出命令的用户的username.
     */
    public static final String SYSCMD_FRIEND_REQUEST_ACCEPTED = "syscmd_friend_request_accepted";

    /**
     * 有人拒绝加你好友。 参数:发出命令的用户的username.
     */
    public static final String SYSCMD_FRIEND_REQUEST_DECLINED = "syscmd_friend_request_declined";

}
