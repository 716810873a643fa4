/*
 * Holds per-session in-memory state for the chat client: a user lookup cache, pinned and
 * do-not-disturb conversations, a blacklist, a sensitive-word filter and HTTP cookies. The pinned
 * and do-not-disturb maps are loaded from the local database at construction, and their save and
 * delete methods update both the map and the stored records. User lookups go from memory to
 * contacts to a background server fetch, caching each hit.
 */
package com.talmeno.sdk.client;

import android.content.Context;
import android.text.TextUtils;

import com.talmeno.api.network.contact.GroupUserDetailApi;
import com.talmeno.api.response.contact.GroupUserDetailResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.model.NoDisturbUser;
import com.talmeno.lelewl.model.TopUser;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.manager.ContactsManager;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.sensitive.SensitivewordFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;

public class HTModel {
	/**
	 * Cache of users by id; each access in the lookup methods holds tempUserLock, because the
	 * background fetch and server callbacks write it from other threads.
	 */
	protected HashMap<String, User> tempUserMap = new HashMap<String, User>();
	private final Object tempUserLock = new Object();
	protected HashMap<String,TopUser> topUserMap;
	protected HashMap<String,NoDisturbUser> nodisturbUserMap;
	protected HashMap<String,String> blackUser;
	public HTMessage cachedMsg;
	public HTMessage copyedMsg;
	SensitivewordFilter sensitivewordFilter;
	protected HashMap<String,List<Cookie>> cookieStore;
	public interface GetUserInfoCallBack{
		void onResult(User user);
	}

	protected Context appContext;

	/**
	 * Loading both maps here lets saveTopUser, isExistTopUser and the do-not-disturb methods use
	 * the fields without null checks.
	 */
	public HTModel(Context context){
		appContext = context;
		getTopUserMap();
		getNodisturbUserMap();
	}

	/**
	 * Nulls every field rather than only clearing it. tempUserMap is never recreated, so
	 * getUserInfoInLocal and the lookups built on it must not run after this. The top and
	 * no-disturb save, delete and exists methods need getTopUserMap or getNodisturbUserMap called
	 * first to rebuild their maps.
	 */
	public void Close(){
		if(tempUserMap!=null){
			tempUserMap.clear();
			tempUserMap=null;
		}
		if(topUserMap!=null){
			topUserMap.clear();
			topUserMap=null;
		}
		if(nodisturbUserMap!=null){
			nodisturbUserMap.clear();
			nodisturbUserMap=null;
		}
		if(blackUser!=null){
			blackUser.clear();
			blackUser=null;
		}
		if(sensitivewordFilter!=null){
			sensitivewordFilter=null;
		}
		if(cookieStore!=null){
			cookieStore.clear();
			cookieStore=null;
		}
	}

	public HashMap<String,TopUser> getTopUserMap(){
		if(topUserMap==null){
			topUserMap=new HashMap<>();
			List<TopUser> topUserList= HTDatabaseManager.getInstance().getTopUserList();
			if(topUserList!=null&&topUserList.size()>0){
				for(TopUser temp:topUserList){
					topUserMap.put(temp.getUserid(),temp);
				}
			}
		}
		return topUserMap;
	}

	/**
	 * Updates the map first, then the database; the pin time is the current epoch milliseconds,
	 * and saving an already pinned id replaces its entry.
	 */
	public void saveTopUser(String userid, int isGroup){
		TopUser topUser = new TopUser();
		topUser.setUserid(userid);
		topUser.setIsGroup(isGroup);
		topUser.setTopTime(System.currentTimeMillis());
		topUserMap.put(userid, topUser);
		HTDatabaseManager.getInstance().saveTopUser(topUser);
	}

	/**
	 * The map is keyed by id alone, so isGroup only affects the database delete.
	 */
	public void deleteTopUser(String userid,int isGroup){
		if (topUserMap.containsKey(userid)) {
			topUserMap.remove(userid);
		}
		HTDatabaseManager.getInstance().deleteTopUser(userid, isGroup);
	}

	public boolean isExistTopUser(String userid){
		return topUserMap.containsKey(userid);
	}


	/**
	 * Contacts get group flag 0 and groups get flag 1; an id present in both lists ends up as the
	 * group entry because groups are added second. Both database lists are iterated without null
	 * checks.
	 */
	public HashMap<String,NoDisturbUser> getNodisturbUserMap(){
		if(nodisturbUserMap==null){
			nodisturbUserMap=new HashMap<>();
			List<User> nodisturbUserList= HTDatabaseManager.getInstance().getNoDisturbContact();
			for(User user:nodisturbUserList){
				nodisturbUserMap.put(user.getUserId(),new NoDisturbUser(user.getUserId(),0,0L));
			}
			List<HTGroup> nodisturbGroupList= HTDatabaseManager.getInstance().getNoDisturbGroup();
			for(HTGroup group:nodisturbGroupList){
				nodisturbUserMap.put(group.getGroupId(),new NoDisturbUser(group.getGroupId(),1,0L));
			}
		}
		return nodisturbUserMap;
	}

	/**
	 * Besides the map, sets the noDisturb flag on the stored contact (flag 0) or group (flag 1)
	 * and saves it. Any other flag value only changes the map, and a missing contact or group is
	 * skipped.
	 */
	public void saveNodisturbUser(String userid, int isGrouo){
		NoDisturbUser noDisturbUser = new NoDisturbUser(userid, isGrouo, 0L);
		nodisturbUserMap.put(userid, noDisturbUser);
		if(isGrouo==0){
			//个人
			User user= ContactsManager.getInstance().getContact(userid);
			if(user!=null){
				user.setNoDisturb(1);
				ContactsManager.getInstance().saveContact(user);
			}
		}else if(isGrouo==1){
			//群
			HTGroup group=HTClient.getInstance().getGroupManager().getGroupLocal(userid);
			if(group!=null) {
				group.setNo_disturb(1);
				HTClient.getInstance().getGroupManager().saveGroup(group);
			}
		}
	}

	/**
	 * Mirror of saveNodisturbUser, setting the stored flag back to 0.
	 */
	public void deleteNodisturbUser(String userid,int isGrouo){
		if (nodisturbUserMap.containsKey(userid)) {
			nodisturbUserMap.remove(userid);
		}
		if(isGrouo==0){
			//个人
			User user= ContactsManager.getInstance().getContact(userid);
			if(user!=null){
				user.setNoDisturb(0);
				ContactsManager.getInstance().saveContact(user);
			}
		}else if(isGrouo==1){
			//群
			HTGroup group=HTClient.getInstance().getGroupManager().getGroupLocal(userid);
			if(group!=null) {
				group.setNo_disturb(0);
				HTClient.getInstance().getGroupManager().saveGroup(group);
			}
		}
	}

	public boolean isExistNodisturbUser(String userid){
		return nodisturbUserMap.containsKey(userid);
	}

	/**
	 * Replaces the whole blacklist; a null or empty list leaves it empty.
	 */
	public void initBlackUserMap(List<String> blackList){
		blackUser=new HashMap<>();
		if(blackList!=null&&blackList.size()>0) {
			for (String tempUserId : blackList) {
				// Key and value are both the id; only the key is ever checked.
				blackUser.put(tempUserId, tempUserId);
			}
		}
	}

	public HashMap<String,String> getBlackUserMap(){
		if(blackUser==null){
			blackUser=new HashMap<>();
		}
		return blackUser;
	}

	public void saveBlackUser(String userid){
		getBlackUserMap().put(userid,userid);
	}

	/**
	 * getBlackUserMap creates the map if needed, so the field is non-null by the time remove runs.
	 */
	public void deleteBlackUser(String userid){
		if (getBlackUserMap().containsKey(userid)) {
			blackUser.remove(userid);
		}
	}

	/**
	 * Unlike the other accessors this does not create the map, so it answers false before init or
	 * save.
	 */
	public boolean isExistBlackUser(String userid){
		if(blackUser!=null){
			return blackUser.containsKey(userid);
		}
		return false;
	}
	public void initsensitiveWordMap(List<String> filllist){
		// Duplicate words collapse in the set; a null list throws here.
		Set<String> sensitiveWordList=new HashSet<>(filllist);
		sensitivewordFilter = new SensitivewordFilter(sensitiveWordList);
	}

	/**
	 * Falls back to a filter built from an empty word set when none was supplied.
	 */
	public SensitivewordFilter getSensitiveFilter() {
		if(sensitivewordFilter==null){
			initsensitiveWordMap(new ArrayList<String>());
		}
		return sensitivewordFilter;
	}

	public HashMap<String, List<Cookie>> getCookieStore() {
		if(cookieStore==null){
			cookieStore=new HashMap<>();
		}
		return cookieStore;
	}

	/**
	 * Returns the first cookie of the first host whose first cookie prints as non-empty text, or
	 * an empty string. HashMap order is unspecified, so with several hosts the cookie chosen is
	 * not fixed; for example, {a=[], b=[c]} skips a and returns c's text.
	 */
	public String getCookieForXUtils(){
		String cookie = "";
		try {
			if(cookieStore==null){
				cookieStore=new HashMap<>();
			}
			if(cookieStore.size()>0){
				Set<String> list=cookieStore.keySet();
				for (String key:list){
					List<Cookie> cookieList=cookieStore.get(key);
					if(cookieList!=null&&cookieList.size()>0){
						cookie=cookieList.get(0).toString();
					}
					if(TextUtils.isEmpty(cookie)){
						continue;
					}else{
						break;
					}
				}
			}
		} catch (Exception e) {
			CrashHandler.getInstance().RecordException(e);
		}
		return cookie;
	}

	/**
	 * Order of lookup: an empty id gives null, then the cache, then contacts; id "1" gets a
	 * built-in system user with nick and avatar but no id set. Otherwise a pool thread asks the
	 * server, stores the user as a group user, caches it and posts ui_netget_userinfo_finish.
	 * Meanwhile this call returns whatever the group-user table holds now, possibly null. Each
	 * miss before that fetch lands starts another fetch.
	 */
	public User getUserInfoInLocal(final String userid){
		if(TextUtils.isEmpty(userid)){
			return null;
		}
		User cachedUser;
		synchronized (tempUserLock) {
			cachedUser = tempUserMap.get(userid);
		}
		if(cachedUser!=null){
			return cachedUser;
		}else {
			User user= HTClient.getInstance().getContactManager().getContact(userid);
			if(user!=null){
				synchronized (tempUserLock) {
					tempUserMap.put(user.getUserId(),user);
				}
				return user;
			}else if(userid.equals("1")){
				user=new User();
				user.setNick("系统通知");
				user.setAvatar("system_icon.png");
				synchronized (tempUserLock) {
					tempUserMap.put(userid, user);
				}
				return user;
			}else{
				ThreadUtil.getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						try{
                            User user = HTClient.getInstance().getContactManager().syncGetUserInfoFromServer(userid);
                            if (user != null) {
                                HTDatabaseManager.getInstance().saveGroupUser(user);
                                synchronized (tempUserLock) {
                                    tempUserMap.put(user.getUserId(), user);
                                }
                                EventBusUtil.sendEvent(new UIMessageEvent("ui_netget_userinfo_finish", user));
                            }
                        }catch(Exception e){
							CrashHandler.getInstance().RecordException(e);
						}
					}
				});
			}
			return HTDatabaseManager.getInstance().getGroupUserWithoutGroup(userid);
		}
	}

	public User getUserInfoAllScope(String userid){
		User user = getUserInfoInLocal(userid);
		if(user != null)
			return user;
		// Runs the blocking server call on the caller's thread, even though getUserInfoInLocal may
		// already have started a background fetch for the same id.
		user= HTClient.getInstance().getContactManager().syncGetUserInfoFromServer(userid);
		if(user!=null){
			HTDatabaseManager.getInstance().saveGroupUser(user);
			synchronized (tempUserLock) {
				tempUserMap.put(user.getUserId(),user);
			}
		}else{
			// Never returns null: an unknown id yields a User built from the id alone.
			user=new User(userid);
		}
		return user;
	}

	/**
	 * For local hits the callback runs at once on the caller's thread; otherwise it runs from the
	 * server callback. It receives null on error or when the server returns no user, and the list
	 * form of onSuccess is ignored.
	 */
	public void getUserInfoAllScopeAsync(final String userid,final GetUserInfoCallBack callBack){
		final User user = getUserInfoInLocal(userid);
		if(user != null)
			callBack.onResult(user);
		else
			HTClient.getInstance().getContactManager().getUserInfoFromServer(userid, new ContactsManager.UserInfoCallBack() {
				@Override
				public void onSuccess(User user) {
					if(user!=null){
						HTDatabaseManager.getInstance().saveGroupUser(user);
						synchronized (tempUserLock) {
							tempUserMap.put(user.getUserId(),user);
						}
					}
					callBack.onResult(user);
				}

				@Override
				public void onSuccess(List<User> list) {

				}

				@Override
				public void onError() {
					callBack.onResult(null);
				}
			});
	}
	/**
	 * Blocking request for several members of one group, with the ids joined by slashes
	 * (["12","34"] becomes "12/34"). Each returned entry becomes a User whose id and fxid both
	 * come from friendId and whose teamId is the group id; nothing is cached or saved. An empty
	 * list comes back for null or empty input or a non-success code.
	 */
	public List<User> getGroupUserInfoFromServer(String groupid, List<String> allUserId){
		List<User> data = new ArrayList<>();
		if(allUserId!=null&&allUserId.size()>0){
			String result = TaskExecuter.executeNow(new GroupUserDetailApi(HTApp.getInstance().getUserInfo().getUserId(), HTApp.getInstance().getUserInfo().getTokenid(), groupid, StringUtil
					.join(allUserId, "/")));
			GroupUserDetailResponse response = GsonUtils.parse(result, GroupUserDetailResponse.class);
			if (response.getResponseCode() == HTAction.HTTP_CODE_SUCCESS&&response.getResponseData()!=null) {
				User user;
				for (GroupUserDetailResponse.ResponseDataBean.DataListBean bean:response.getResponseData().getDataList()) {
					user = new User();
					user.setUserId(bean.getFriendId()+"");
					user.setNick(bean.getNickName());
					user.setComment(bean.getUserComment());
					user.setAvatar(bean.getFaceName());
					user.setVersion(bean.getVersion());
					user.setFxid(bean.getFriendId()+"");
					user.setPhone(bean.getLoginName());
					user.setAddress(bean.getAddress());
					user.setCountry(bean.getCountry());
					user.setProvince(bean.getProvince());
					user.setCity(bean.getCity());
					user.setEmail(bean.getEmail());
					user.setSign(bean.getSignature());
					user.setSex(bean.getSex());
					user.setUserlevel(bean.getUserLevel()+"");
					user.setTeamId(groupid);
					user.setCircleBackground(bean.getCircleBackground());
					user.setMyCircleAvailable(bean.getMyCircleAvailable());
					user.setHimCircleAvailable(bean.getHimCircleAvailable());
					data.add(user);
				}
			}
		}
		return data;
	}
}
