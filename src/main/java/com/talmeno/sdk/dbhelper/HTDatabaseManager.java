/*
 * Keeps the logged-in user's local data for an IM client in one LiteOrm cascade database whose
 * file name is built from that user's id. It covers contacts, group members, messages, groups,
 * conversations, moments notices, invite messages, pinned chats, blocked chats and emotions. A
 * static singleton is built by init, or lazily by getInstance. closeDB drops both the singleton
 * and the ORM, so the next getInstance opens a fresh one. Every data method checks isOpened first;
 * when no database is open, reads return an empty collection, null or 0, and writes do nothing.
 */
package com.talmeno.sdk.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.model.EmotionInfo;
import com.talmeno.lelewl.model.GroupUser;
import com.talmeno.lelewl.model.HTConversation;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.model.InviteMessage;
import com.talmeno.lelewl.model.MomentsMessage;
import com.talmeno.lelewl.model.NoDisturbUser;
import com.talmeno.lelewl.model.TopUser;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.CommonUtils;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HTDatabaseManager {

	private final String TAG = HTDatabaseManager.class.getSimpleName();
	/**
	 * Shared by all callers through getInstance; init replaces it and closeDB clears it.
	 */
	private static HTDatabaseManager htDatabaseManager;
	/**
	 * Stays null when the constructor finds no user id, and closeDB sets it back to null; isOpened
	 * reads only this field.
	 */
	private LiteOrm liteOrm = null;
	private Context appContext;

	public HTDatabaseManager(Context context) {
		this.appContext = context;

		Log.d("Cache---->", "MessageManager:" + HTApp.getInstance().getUserInfo().getUserId());

		String strUserName = HTApp.getInstance().getUserInfo().getUserId();

		// Returning here leaves liteOrm null, so the manager exists but every data method is a
		// no-op until init is called again with a user id.
		if (StringUtil.empty(strUserName)) {
			LogUtil.log(TAG,"未获取到用户名 ,停止加载数据库");

			return;
		}

		LogUtil.log(TAG,"加载数据库,db_" + strUserName);

		String dbPathName = "";

		// The storage directory is prefixed only when external storage is mounted; otherwise the
		// path is just the bare file name, which is left to LiteOrm to resolve. For user id "42"
		// the file name is "lite_42.db".
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dbPathName = HTPathUtils.getInstance().getLocalDatabasePath().getAbsolutePath() + "/";
		}

		dbPathName += "lite_" + strUserName + ".db";

		if(liteOrm == null){
			liteOrm = LiteOrm.newCascadeInstance(HTApp.getContext(), dbPathName);
		}

		LogUtil.log(TAG, dbPathName);

		liteOrm.setDebugged(false);

		CheckDataBase();

	}

	public void CheckDataBase() {
	}

	/**
	 * When nothing is initialised yet, a RuntimeException is recorded through CrashHandler as a
	 * marker before init is attempted with the application context. A failure inside init is only
	 * recorded, so this can still return null.
	 */
	public static synchronized HTDatabaseManager getInstance() {

		synchronized (HTDatabaseManager.class) {

			if (htDatabaseManager == null) {
				CrashHandler.getInstance()
						.RecordException(
								new RuntimeException("please init first!"));

				try {
					init(HTApp.getContext());
				} catch (Exception e) {
					CrashHandler.getInstance().RecordException(e);
				}

			}
		}

		return htDatabaseManager;
	}

	/**
	 * Each call builds a new manager and replaces the singleton, opening the database for
	 * whichever user HTApp reports at that moment.
	 */
	public synchronized static void init(Context context) {
		synchronized (HTDatabaseManager.class) {
			htDatabaseManager = new HTDatabaseManager(context);
		}

	}

	public synchronized void closeDB() {
		// The static reference is cleared before the close, so a later getInstance re-initialises
		// instead of handing out this closed instance.
		htDatabaseManager = null;
		if (liteOrm != null) {
			liteOrm.close();
		}
		// Anyone still holding this instance now sees isOpened as false, and its calls become
		// no-ops.
		liteOrm = null;
	}

	public boolean isOpened() {
		return liteOrm != null;
	}

	/// ==================联系人==============================

	public synchronized User getContact(String userId) {
		// Returns the first row whose userid matches, or null when there is none or the database
		// is closed.
		User user = null;

		if (isOpened()) {
			ArrayList<User> users = liteOrm.query(QueryBuilder.create(
					User.class).whereEquals("userid", userId));

			if (users.size() > 0) {
				user = users.get(0);
			}
		}

		return user;

	}

	public synchronized void saveContact(User contact) {
		if (isOpened()) {
			liteOrm.save(contact);

		}
	}

	public synchronized void saveContactList(List<User> contactList) {
		Log.d(TAG + "-saveContacts", "" + contactList.size());
		if (isOpened()) {
			// Replaces the whole contact table: rows absent from the new list are lost, and an
			// empty list leaves the table empty.
			liteOrm.deleteAll(User.class);
			liteOrm.save(contactList);
		}
	}

	/**
	 * Builds a map keyed by user id; when two rows share an id, the later one overwrites the
	 * earlier one.
	 */
	public synchronized HashMap<String, User> getContactMap() {
		HashMap<String, User> contactList = new HashMap<String, User>();
		if (isOpened()) {
			ArrayList<User> temp = liteOrm.query(User.class);

			for (User contract : temp) {
				CommonUtils.setUserInitialLetter(contract);

				// The initial letter is recomputed by CommonUtils, and a digit from the string
				// "123456789" is replaced by "#". For example, an initial of "5" becomes "#".
				if ("123456789".contains(contract.getInitialLetter())) {
					contract.setInitialLetter("#");

				}
				contactList.put(contract.getUserId(), contract);
			}

		}
		return contactList;
	}

	public synchronized void deleteContact(String userId) {
		if (isOpened()) {

			liteOrm.delete(WhereBuilder.create(User.class).equals(
					"userid", userId));

		}

	}

	public synchronized ArrayList<User> getNoDisturbContact() {
		if (isOpened()){
			// No-disturb contacts are the rows whose noDisturb column is stored as 1.
			return liteOrm.query(QueryBuilder.create(User.class)
					.whereEquals("noDisturb", 1)); // 免打扰通知 是_true
			}
		return new ArrayList<User>();
	}

	/*********************************************************
	 * Group Table
	 ******************************************************/

	public List<User> getGroupMembers(String gid) {
		// Each GroupUser row of the team is converted to a User through CommonUtils, keeping the
		// query's order.
		List<User> sysMembers = new ArrayList<User>();
		if (isOpened()) {
			ArrayList<GroupUser> users = liteOrm.query(QueryBuilder.create(
					GroupUser.class).whereEquals("teamid", gid));
			if (users.size() > 0) {
				for (int i = 0; i < users.size(); i++) {
					sysMembers.add(CommonUtils.GroupUserToUser(users.get(i)));
				}
			}
		}

		return sysMembers;

	}

	public synchronized User getGroupUser(String gid, String userID) {
		User user = null;

		if (isOpened()) {

			// Both userid and teamid must match, so the same user can have separate rows in
			// different teams.
			ArrayList<GroupUser> users = liteOrm.query(QueryBuilder.create(
					GroupUser.class).whereEquals("userid", userID).whereAppendAnd()
					.whereEquals("teamid", gid));

			if (users.size() > 0) {
				user = CommonUtils.GroupUserToUser(users.get(0));

			}

		}
		return user;

	}

	public synchronized void saveGroupUser(User user) {

		if (isOpened()) {
			// Group members live in the GroupUser table, so each User is converted before it is
			// saved.
			GroupUser temp = CommonUtils.UserToGroupUser(user);

			liteOrm.save(temp);
		}
	}

	public synchronized void saveGroupUsers(List<User> userlist) {

		if (isOpened()) {
			// Rows are saved one by one without clearing the team first; to replace a team's
			// member list, call clearGroupUsers beforehand.
			for (User user : userlist) {
				GroupUser temp = CommonUtils.UserToGroupUser(user);
				liteOrm.save(temp);

			}
		}
	}

	public synchronized void saveGroupUserListAppend(List<User> userlist) {
		if (isOpened()) {

			for (User user : userlist) {
				liteOrm.save(CommonUtils.UserToGroupUser(user));
			}
		}
	}

	public synchronized void clearGroupUsers(String teamid) {

		if (isOpened()) {
			liteOrm.delete(WhereBuilder.create(GroupUser.class).where(
					"teamid=?", new String[]{teamid}));

		}
	}

	public synchronized void deleteGroupUser(String groupid, String userid) {

		if (isOpened()) {
			// The parameters arrive as (groupid, userid), but the bind array lists userid first to
			// match the placeholder order.
			liteOrm.delete(WhereBuilder.create(GroupUser.class).where(
					"userid=? and teamid=?", new String[]{userid, groupid}));

		}

	}

	public synchronized User getGroupUserWithoutGroup(String userID) {
		User user = null;

		if (isOpened()) {

			// Matches the user in any team and returns the first row found.
			ArrayList<GroupUser> users = liteOrm.query(QueryBuilder.create(
					GroupUser.class).whereEquals("userid", userID));

			if (users.size() > 0) {
				user = CommonUtils.GroupUserToUser(users.get(0));

			}

		}
		return user;

	}

	/// =================HTMessage==================

	public synchronized List<HTMessage> loadMoreMsgFromDB(String userID,
			long timestamp, int count, int chatType) {
		List<HTMessage> messageList = new ArrayList<HTMessage>();

		if (isOpened()) {

			// Picks messages with this peer in either direction of the chat type that are strictly
			// older than timestamp, newest first, taking count rows from offset 0. With timestamp
			// 1000 and count 20 it returns the 20 newest messages whose msgtime is below 1000;
			// passing the oldest msgtime of that batch fetches the next batch.
			return liteOrm
					.query(QueryBuilder
							.create(HTMessage.class)
							.where(" (msgto=? or msgfrom=?) and chattype=? and msgtime<? order by msgtime desc  limit ?,?",
									userID, userID, chatType, timestamp, 0,
									count));

		}
		return messageList;
	}

	public synchronized void saveHTMessage(HTMessage message) {

		if (isOpened()) {
			liteOrm.save(message);
		}

	}

	public synchronized void deleteHTMessage(String messageId) {

		if (isOpened()) {

			liteOrm.delete(WhereBuilder.create(HTMessage.class).equals(
					"msgid", messageId));

		}
	}
	
	public synchronized void deleteUserHTMessage(String userId,int charType) {

		if (isOpened()) {
			// Deletes the whole history with a peer, both sent and received, for one chat type
			// only.
			liteOrm.delete(WhereBuilder
					.create(HTMessage.class)
					.where(" (msgto=? or msgfrom=?) and chattype=? ",
							userId, userId, charType));
		}
	}

	public synchronized List<HTMessage> getMessagesByPage(String userId,
			int page, int pageSize, int charType) {
		List<HTMessage> messageList = new ArrayList<HTMessage>();

		if (isOpened()) {
			// Zero-based paging over the newest-first list: the offset is page * pageSize, so page
			// 2 with pageSize 20 returns rows 40 to 59.
			messageList = liteOrm
					.query(QueryBuilder
							.create(HTMessage.class)
							.where(" (msgto=? or msgfrom=?) and chattype=? order by msgtime desc limit ?,?",
									userId, userId, charType, page * pageSize,
									pageSize));

			if (messageList.size() > 0) {

				return messageList;
			}

		}
		return messageList;
	}

	public synchronized HTMessage getLastMessage(String userId, int charType) {

		HTMessage message = null;

		if (isOpened()) {
			// Offset 0 with limit 1 on the newest-first order yields the single latest message, or
			// null when the chat is empty.
			List<HTMessage> messageList = liteOrm
					.query(QueryBuilder
							.create(HTMessage.class)
							.where(" (msgto=? or msgfrom=?) and chattype=? order by msgtime desc  limit ?,?",
									userId, userId, charType, 0, 1));

			if (messageList.size() > 0) {
				message = messageList.get(0);
			}
		}
		return message;
	}

	public synchronized HTMessage getMessage(String messageId) {

		HTMessage message = null;

		if (isOpened()) {
			List<HTMessage> messageList = liteOrm.query(QueryBuilder.create(
					HTMessage.class).whereEquals("msgid", messageId));

			if (messageList.size() > 0) {
				message = messageList.get(0);
			}

		}
		return message;
	}

	public synchronized void clearHTMessages() {

		if (isOpened()) {
			liteOrm.deleteAll(HTMessage.class);
		}

	}

	public synchronized List<HTMessage> getVideoImageMessageWithOne(
			String userId, int chattype) {
		if (isOpened()) {
			// The type column is compared against enum ordinals, so the stored values follow the
			// declaration order of HTMessage.Type. Returns null, not an empty list, when the
			// database is closed.
			return liteOrm
					.query(QueryBuilder
							.create(HTMessage.class)
							.where(" (msgto=? or msgfrom=?) and chattype=? and (type=? or type=? )order by msgtime desc",
									userId, userId, chattype,
									HTMessage.Type.VIDEO.ordinal(),
									HTMessage.Type.IMAGE.ordinal()));
		}
		return null;

	}

	// ============HTGroup=============

	public synchronized HTGroup getGroup(String groupId) {
		if (isOpened()) {
			// Only rows with im_in equal to 1 are returned; getGroupInAndOut drops that filter.
			List<HTGroup> groupList = liteOrm
					.query(QueryBuilder.create(HTGroup.class)
							.whereEquals("groupid", groupId).whereAppendAnd()
							.whereEquals("im_in", 1));

			if (groupList.size() > 0) {
				return groupList.get(0);
			}
		}
		return null;
	}
	
	public synchronized HTGroup getGroupInAndOut(String groupId) {
		if (isOpened()) {
			List<HTGroup> groupList = liteOrm
					.query(QueryBuilder.create(HTGroup.class)
							.whereEquals("groupid", groupId));

			if (groupList.size() > 0) {
				return groupList.get(0);
			}
		}
		return null;
	}

	public synchronized void saveGroup(HTGroup group) {
		if (isOpened()) {
			liteOrm.save(group);
		}
	}

	public synchronized void saveGroupList(List<HTGroup> groups) {
		if (isOpened()) {
			liteOrm.save(groups);
		}
	}

	/**
	 * Soft delete: im_in is set to 0 and the row is kept, so getGroup and getAllGroups stop
	 * returning it while getGroupInAndOut still finds it. A group already at 0 is not found by
	 * getGroup and is left unchanged. The nested synchronized calls re-enter the same monitor.
	 */
	public synchronized void deleteGroup(String groupId) {
		if (isOpened()) {

			HTGroup group = getGroup(groupId);

			if (group != null) {
				group.setImIn(0);
				saveGroup(group);
			}
		}
	}

	/**
	 * Loads every group, then keeps in memory only those whose imIn is 1, keyed by group id.
	 */
	public synchronized HashMap<String, HTGroup> getAllGroups() {
		HashMap<String, HTGroup> groups = new HashMap<String, HTGroup>();

		List<HTGroup> groupsList = new ArrayList<HTGroup>();

		if (isOpened()) {
			groupsList = liteOrm.query(HTGroup.class);
		}

		if (groupsList.size() > 0) {
			for (HTGroup group : groupsList) {
				if (group.getImIn() == 1)
					groups.put(group.getGroupId(), group);
			}
		}

		return groups;
	}

	public synchronized ArrayList<HTGroup> getNoDisturbGroup() {
		if (isOpened())
			return liteOrm.query(QueryBuilder.create(HTGroup.class)
					.whereEquals("no_disturb", 1));
		return new ArrayList<HTGroup>();
	}

	// ======================Conversation=======================

	public void deleteConversation(String userId) {
		if (isOpened()) {
			liteOrm.delete(WhereBuilder.create(HTConversation.class).equals(
					"userId", userId));
		}
	}

	public synchronized void updateLastMessage(String userId,
			String lastMessageId) {
		if (isOpened()) {
			// Rewrites only the lastMsgId column of the conversation rows for this userId.
			liteOrm.update(WhereBuilder.create(HTConversation.class).equals(
					"userId", userId),
					new ColumnsValue(new String[]{"lastMsgId"},
							new Object[]{lastMessageId}),
					ConflictAlgorithm.Replace);
		}
	}

	/**
	 * Keyed by userId; a later row with the same userId overwrites an earlier one.
	 */
	public synchronized Map<String, HTConversation> getConversationList() {

		Map<String, HTConversation> list = new HashMap<String, HTConversation>();

		if (isOpened()) {
			List<HTConversation> temp = liteOrm.query(HTConversation.class);
			if (temp.size() > 0) {
				for (HTConversation conversation : temp) {
					list.put(conversation.getUserId(), conversation);
				}
			}
		}
		return list;
	}

	/** 获得未读消息数 */
	public synchronized int getUnreadMessageCount() {

		// Sums unReadCount over conversations with a positive count. For conversations with 2, 0
		// and 5 unread messages, the result is 7. The inner synchronized block takes the same
		// monitor the method already holds.
		int size = 0;
		synchronized (this) {
			if (isOpened()) {
				ArrayList<HTConversation> chats = liteOrm
						.query(QueryBuilder.create(HTConversation.class)
								.whereGreaterThan("unReadCount", 0));
				for (HTConversation chat : chats) {
					size += chat.getUnReadCount();
				}
			}
		}

		return size;

	}

	public synchronized void saveConversation(HTConversation conversation) {
		// Exceptions from the save are recorded through CrashHandler and not rethrown to the
		// caller.
		try {

			if (isOpened()) {
				liteOrm.save(conversation);
			}
		} catch (Exception e) {
			CrashHandler.getInstance().RecordException(e);
		}

	}

	public void clearConversations() {
		if (isOpened()) {
			liteOrm.deleteAll(HTConversation.class);
		}
	}

	/******************************************************************
	 * 好友圈消息表
	 *******************************************************************/
	public synchronized void saveMomentsNotice(MomentsMessage momentsMessage) {

		if (isOpened()) {
			liteOrm.save(momentsMessage);
		}

	}

	public synchronized List<MomentsMessage> getMomentsMessageList() {
		List<MomentsMessage> messageList = new ArrayList<MomentsMessage>();

		if (isOpened()) {
			messageList = liteOrm.query(MomentsMessage.class);

		}

		return messageList;

	}

	public synchronized void clearMomentsUnReadCount() {
		if (isOpened()) {
			// Every notice whose status equals the UNREAD ordinal is rewritten to the READ ordinal
			// in one update.
			ColumnsValue cv = new ColumnsValue(new String[]{"status"},
					new Object[]{MomentsMessage.Status.READ.ordinal()});
			liteOrm.update(WhereBuilder.create(MomentsMessage.class).equals(
					"status", MomentsMessage.Status.UNREAD.ordinal()), cv,
					ConflictAlgorithm.Replace);
		}
	}

	public synchronized MomentsMessage getLastMomentsMessage() {
		if (isOpened()) {
			// The notice with the highest id is returned, or null when there is none.
			List<MomentsMessage> messageList = liteOrm.query(QueryBuilder
					.create(MomentsMessage.class).appendOrderDescBy("id")
					.limit(0, 1));

			if (messageList.size() > 0)
				return messageList.get(0);
		}
		return null;
	}

	public synchronized void deleteAllMomentsMessage() {
		if (isOpened())
			liteOrm.delete(MomentsMessage.class);
	}

	public synchronized int getMomentsUnReadCount() {
		if (isOpened()) {
			// Counts the UNREAD notices; the long count is cast to int.
			return (int) liteOrm.queryCount(QueryBuilder.create(MomentsMessage.class)
					.whereEquals("status", MomentsMessage.Status.UNREAD.ordinal()));

		}
		return 0;
	}

	public synchronized boolean checkMomentsNotice(SQLiteDatabase db,
			MomentsMessage omn) {
		if (isOpened()) {
			// True when a notice of the GOOD type already exists with the same user id and moments
			// id. The id is converted through Integer.valueOf, and the type is compared as the
			// string form of its ordinal.
			ArrayList<MomentsMessage> users = liteOrm.query(QueryBuilder
					.create(MomentsMessage.class).whereEquals("userid", Integer
							.valueOf(omn.getId())).whereAppendAnd()
					.whereEquals("type", "" + MomentsMessage.Type.GOOD.ordinal())
					.whereAppendAnd()
					.whereEquals("moments_id", omn.getMid()));
			return users.size() > 0;
		}
		return false;
	}

	// *******************好友圈
	public synchronized ArrayList<User> getMomentMyCircleAvailableList() {
		// Returns null, not an empty list, when the database is closed; the same holds for
		// getMomentHimCircleAvailable.
		if (isOpened())
			return liteOrm.query(QueryBuilder.create(User.class).whereEquals(
					"myCircleAvailable", 1));
		return null;
	}

	public synchronized ArrayList<User> getMomentHimCircleAvailable() {
		if (isOpened())
			return liteOrm.query(QueryBuilder.create(User.class).whereEquals(
					"himCircleAvailable", 1));
		return null;
	}
	
	/******************************************************************
	 * 邀请消息
	 *******************************************************************/

	public void saveUnreadMessageCount(int count) {
		// Delegates to setUnreadInviteCount, which stores the count on the invite rows.
		setUnreadInviteCount(count);
	}

	/** 通过id获取好友邀请消息 */
	public synchronized InviteMessage getInviteMessage(String id) {
		InviteMessage msg = null;
		if (isOpened()) {
			List<InviteMessage> temp = liteOrm.query(QueryBuilder.create(
					InviteMessage.class).whereEquals("id", id));

			if (temp.size() > 0)
				msg = temp.get(0);

		}
		return msg;
	}

	/** 保存好友邀请消息 */
	public synchronized Integer saveInviteMessage(InviteMessage msg) {
		// Returns -1 whether or not the save happened.
		if (isOpened())
			liteOrm.save(msg);

		return -1;
	}

	/** 更新好友邀请消息 */
	public synchronized void updateMessage(int id, ContentValues values) {
		if (isOpened()) {

			// Every ContentValues value is turned into its toString form before the update. The
			// update is then applied to the invite rows whose id matches.
			Set<Map.Entry<String, Object>> valueSet = values.valueSet();
			HashMap<String, String> temp = new HashMap<String, String>();
			for (Map.Entry<String, Object> entry : valueSet) {
				temp.put(entry.getKey(), entry.getValue().toString());
			}

			ColumnsValue cv = new ColumnsValue(temp);

			liteOrm.update(WhereBuilder.create(InviteMessage.class).equals(
					"id", id), cv, ConflictAlgorithm.Replace);
		}
	}

	/** 获取好友邀请消息 */
	public synchronized List<InviteMessage> getInviteMessagesList() {
		List<InviteMessage> inviteList = new ArrayList<InviteMessage>();

		if (isOpened()) {
			inviteList = liteOrm.query(InviteMessage.class);

		}

		return inviteList;
	}

	/** 获取好友邀请消息 */
	public synchronized List<InviteMessage> getInviteMessagesListWithOne(
			String userId) {
		List<InviteMessage> inviteList = new ArrayList<InviteMessage>();

		if (isOpened()) {
			inviteList = liteOrm.query(QueryBuilder.create(InviteMessage.class)
					.whereEquals("username", userId));

		}

		return inviteList;
	}

	/** 删除邀请通知 */
	public synchronized void deleteInviteMessage(String groupId, String userName) {
		if (isOpened()) {
			// A null groupId matches rows stored with groupid "0"; any other value matches that
			// group's rows for the user.
			if (groupId == null)

				liteOrm.delete(WhereBuilder.create(InviteMessage.class).where(
						"username=? and groupid=? ", userName, "0"));

			else
				liteOrm.delete(WhereBuilder.create(InviteMessage.class).where(
						"username=? and groupid=? ", userName, groupId));

		}

	}

	public synchronized int getUnreadInviteCount() {
		if (isOpened()) {

			// Reads getUnReadCount of the first invite row and parses it as an int, so a
			// non-numeric value throws NumberFormatException. With no rows the result is 0.
			ArrayList<InviteMessage> users = liteOrm.query(InviteMessage.class);

			if (users.size() > 0) {

				return Integer.parseInt(users.get(0).getUnReadCount());
			}
		}
		return 0;
	}

	public synchronized void setUnreadInviteCount(int count) {
		if (isOpened()) {

			ColumnsValue cv = new ColumnsValue(
					new String[]{"unreadMsgCount"}, new Object[]{count});
			// Writes the count into the unreadMsgCount column of every invite row loaded by
			// getInviteMessagesList; with no invite rows, nothing is stored.
			liteOrm.update(this.getInviteMessagesList(), cv,
					ConflictAlgorithm.Replace);
		}

	}

	/******************************************************************
	 * 置顶表
	 *******************************************************************/

	/** 获取置顶好友列表 */
	public synchronized List<TopUser> getTopUserList() {
		List<TopUser> topUserList = new ArrayList<TopUser>();

		if (isOpened()) {
			topUserList = liteOrm.query(TopUser.class);
		}

		return topUserList;
	}

	/** 保存置顶联系人 */
	public synchronized Integer saveTopUser(TopUser topUser) {
		if (isOpened()) {
			liteOrm.save(topUser);
		}

		return -1;
	}

	/** 删除置顶联系人 */
	public synchronized void deleteTopUser(String id, int IsGroup) {

		if (isOpened()) {
			// An IsGroup of 1 matches pinned groups, and any other value matches isGroup "0". For
			// example, IsGroup 2 removes the pinned contact.
			if (IsGroup == 1) {
				liteOrm.delete(WhereBuilder.create(TopUser.class).where(
						"userid=? and isGroup=? ", id, "1"));
			} else {
				liteOrm.delete(WhereBuilder.create(TopUser.class).where(
						"userid=? and isGroup=? ", id, "0"));
			}
		}

	}

	/******************************************************************
	 * 黑名单表
	 *******************************************************************/

	/** 获取普通黑名单列表(包括联系人和群 */
	public synchronized List<NoDisturbUser> getBlockUserList() {
		List<NoDisturbUser> blockList = new ArrayList<NoDisturbUser>();

		if (isOpened()) {
			blockList = liteOrm.query(NoDisturbUser.class);
		}

		return blockList;
	}

	/** 保存普通黑名单联系人(包括联系人和群 */
	public synchronized Integer saveBlockUser(NoDisturbUser user) {
		if (isOpened()) {
			liteOrm.save(user);
		}

		return -1;
	}

	/** 删除普通黑名单联系人(包括联系人和群 */
	public synchronized void deleteBlockUser(String id, int IsGroup) {

		if (isOpened()) {
			// Uses the same IsGroup rule as deleteTopUser: only 1 selects group rows, and any
			// other value selects contact rows.
			if (IsGroup == 1) {
				liteOrm.delete(WhereBuilder.create(NoDisturbUser.class).where(
						"userid=? and isGroup=? ", id, "1"));
			} else {
				liteOrm.delete(WhereBuilder.create(NoDisturbUser.class).where(
						"userid=? and isGroup=? ", id, "0"));
			}
		}

	}

	/******************************************************************
	 * 表情表
	 *******************************************************************/

	public synchronized ArrayList<EmotionInfo> getTypeEmotion(String stype) {
		ArrayList<EmotionInfo> emotionInfos = new ArrayList<EmotionInfo>();
		if (isOpened()) {
			// Returns every emotion whose type column equals stype.
			emotionInfos = liteOrm.query(QueryBuilder.create(EmotionInfo.class)
					.whereEquals("type", stype));
		}
		return emotionInfos;
	}

	public synchronized EmotionInfo getEmotion(String id, String type) {
		EmotionInfo eInfo = null;

		if (isOpened()) {
			// Both id and type must match, so the same id can exist under several types.
			ArrayList<EmotionInfo> users = liteOrm.query(QueryBuilder.create(
					EmotionInfo.class).whereEquals("id", id).whereAppendAnd()
					.whereEquals("type", type));

			if (users.size() > 0) {
				eInfo = users.get(0);
			}
		}

		return eInfo;
	}

	public synchronized void saveEmotion(EmotionInfo eInfo) {
		if (isOpened())
			liteOrm.save(eInfo);
	}

	public synchronized void saveEmotionList(List<EmotionInfo> eInfos, String type) {
		try {
			if (isOpened()) {
				// Replaces one type's emotions: its rows are deleted first, and a null or empty
				// list leaves that type empty. Any exception is recorded rather than thrown.
				liteOrm.delete(WhereBuilder.create(EmotionInfo.class).equals(
						"type", type));
				if (null != eInfos && eInfos.size() > 0) {
					liteOrm.save(eInfos);
				}

			}
		} catch (Exception e) {
			CrashHandler.getInstance().RecordException(e);
		}
	}

	public synchronized void deleteEmotion(String id, String type) {
		if (isOpened()){
			// Deletes only the row matching both id and type; rows with the same id under other
			// types stay.
			liteOrm.delete(WhereBuilder.create(EmotionInfo.class).equals("id", id).and().equals("type", type));
		}
		
	}

}
