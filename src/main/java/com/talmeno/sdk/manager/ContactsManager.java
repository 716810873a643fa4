/*
 * Keeps the signed-in user's contacts in a map keyed by user id, backed by the local database, and
 * keeps both in step with the server. Reads check the map, then the database, caching hits; writes
 * update map and database together. Contact commands arrive on the event bus as
 * EVENT_MANAGER_CONTACT events, are applied to the map, database and conversations, and are
 * re-posted as EVENT_CLIENTHELPER_MESSAGE_CMD events for the UI. asyncContactFromServer compares
 * server friend versions with cached ones, deletes dropped friends and reloads changed ones. One
 * shared instance is made by init and dropped by Close.
 */
package com.talmeno.sdk.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.network.contact.FriendIdsApi;
import com.talmeno.api.network.contact.FriendsDetailInfoApi;
import com.talmeno.api.network.contact.FriendsVersionApi;
import com.talmeno.api.response.contact.FriendDetailInfoResponse;
import com.talmeno.api.response.contact.FriendIdsResponse;
import com.talmeno.api.response.contact.FriendsVersionResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.manager.PreferenceManager;
import com.talmeno.lelewl.model.InviteMessage;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.CommonUtils;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.eventbus.CmdMsgObj;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.EventType;
import com.talmeno.sdk.eventbus.SocketMessageEvent;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTMessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsManager {

    private final String TAG = ContactsManager.class.getSimpleName();
    private Context appContext;
    /**
     * Shared instance: set once by init and cleared by Close, after which getInstance builds and
     * registers a fresh manager that reloads contacts from the database.
     */
    private static ContactsManager contactsManager = null;
    /**
     * Cache keyed by user id; null before the constructor loads it and again after Close.
     * getContactMap hands out this live map, so changes made by callers land here.
     */
    private Map<String, User> contactsMap=null;

    public ContactsManager(Context context){

        appContext = context;
        // Registers on the event bus before loading contacts, so command events can be delivered
        // from this point on; the load below reads the database because the field starts null.
        EventBusUtil.register(this);
        contactsMap = getContactMap();
    }

    /**
     * Synchronized on the class so two first calls can't both construct and register; once an
     * instance exists, later calls do nothing and the first context is kept.
     */
    public synchronized static void init(Context context){
        if(contactsManager == null)
            contactsManager = new ContactsManager(context);
    }

    public static ContactsManager getInstance(){
        // The null check isn't locked, but init is, so at most one instance is built. Skipping
        // init is recorded with the crash handler, without throwing, and HTApp's context is used
        // instead; if that init fails too, the failure is recorded and null is returned.
        if(contactsManager == null){
            CrashHandler.getInstance().RecordException(new RuntimeException("please init this first!"));
            try{
                init(HTApp.getContext());
            }catch (Exception e){
                CrashHandler.getInstance().RecordException(e);
            }
        }
        return contactsManager;
    }

    public void Close(){
        // Empties the map and drops the shared instance before unregistering; the database keeps
        // the contacts, and the next getInstance rebuilds the manager from them.
        if (contactsMap != null){
            contactsMap.clear();
            contactsMap = null;
        }
        contactsManager = null;
        EventBusUtil.unregister(this);
    }
    /**
     * BACKGROUND mode keeps this handler, with its database work and blocking server lookups, off
     * the main thread.
     */
    @Subscribe(threadMode =  ThreadMode.BACKGROUND)
    public void onRevMessages( SocketMessageEvent msg){

        // Only contact commands pass; this handler also receives the
        // EVENT_CLIENTHELPER_MESSAGE_CMD events it posts itself, and their different code keeps
        // them from being handled again.
        if (msg.getMsgType() == EventType.EVENT_MANAGER_CONTACT){
            // For this code the payload is a CmdMessage whose body is a JSON object holding an
            // action and, for every action handled below, a userId.
            CmdMessage cmdMessage = (CmdMessage) msg.getMsgObject();
            JSONObject jsonObject = JSON.parseObject(cmdMessage.getBody());
            // An action not matched by any branch below is only logged.
            String action = jsonObject.getString("action");
            LogUtil.log(TAG,"receive command message "+ action);
            if(action.equals("syscmd_contact_add")){//添加联系人

                // The server is told of the add with flag "0" through a callback-based call whose
                // answer is ignored, so the local steps below go ahead without waiting for it.
                final String userId = jsonObject.getString("userId");
                // Reads the map through HTClient's contact manager; this local name shadows the
                // field of the same name.
                Map<String,User> contactsMap = HTClient.getInstance().getContactManager().getContactMap();
                //回复添加结果
                TaskExecuter.execute(new AddOrDeleteFriendApi(HTApp.getInstance().getUserInfo().getUserId(),
                        HTApp.getInstance().getUserInfo().getTokenid(),
                        userId,"0"), new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, Object responseObj) {
                    }
                });

                // Only an uncached user is fetched, by a blocking server call; a null result saves
                // nothing, yet the UI event below is still posted with the id.
                if (!contactsMap.containsKey(userId)){
                    User user = HTClient.getInstance().getContactManager().syncGetUserInfoFromServer(userId);
                    if (user != null) HTClient.getInstance().getContactManager().saveContact(user);
                }


                CmdMsgObj cmdMsgObj = new CmdMsgObj();
                cmdMsgObj.setAction("syscmd_contact_add");
                cmdMsgObj.setMsgBody(userId);
                //返回
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD,cmdMsgObj));

            }else if(action.equals("syscmd_contact_delete")){//联系人被删除

                // Same reply call as for an add, but with flag "1".
                final String userId = jsonObject.getString("userId");
                //回复删除结果
                TaskExecuter.execute(new AddOrDeleteFriendApi(HTApp.getInstance().getUserInfo().getUserId(),  HTApp.getInstance().getUserInfo().getTokenid(),
                            userId,"1"), new HttpAbstractTask.OnResponseCallback() {
                        @Override
                        public void onResponse(int responseCode, Object responseObj) {
                        }
                    });


                // Order: cache entry, this user's invite records (null group argument), contact
                // row and single-chat messages via deleteContact, then the conversation.
                // deleteContact removes the map entry again; a second remove of a missing key
                // changes nothing.
                HTClient.getInstance().getContactManager().getContactMap().remove(userId);
                HTDatabaseManager.getInstance().deleteInviteMessage(null, userId);
                deleteContact(userId);
                //内存、SQLite
                HTClient.getInstance().getConversationManager().deleteConversationAndMessage(userId, HTMessage.ChatType.SingleChat.ordinal());


                CmdMsgObj cmdMsgObj = new CmdMsgObj();
                cmdMsgObj.setAction("syscmd_contact_delete");
                cmdMsgObj.setMsgBody(userId);
                //返回
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD,cmdMsgObj));

            }else if(action.equals("syscmd_contact_invited")){//对方向自己发了邀请

                // The reason text comes from the command and is stored on the new invite record
                // below.
                final String userId = jsonObject.getString("userId");
                String reason = jsonObject.getString("reason");
                // Clears older invite records whose group id is "0" and whose sender is this user,
                // so only the new one remains; deleteInviteMessage runs once per such record, each
                // time with the same arguments.
                List<InviteMessage> inviteMessages = HTDatabaseManager.getInstance().getInviteMessagesListWithOne(userId);
                for (InviteMessage inviteMessage:inviteMessages){
                    if (inviteMessage.getGroupId().equals("0")){
                        if (inviteMessage.getFrom().equals(userId)){
                            HTDatabaseManager.getInstance().deleteInviteMessage(null , userId);
                        }
                    }

                }
                HTClient.getInstance().getHtModel().getUserInfoAllScope(userId);
                // Starts as BEINVITEED; the status may change below before the record is saved.
                final InviteMessage inviteMessage = HTMessageUtils.createBaseInviteMessage();
                inviteMessage.setFrom(userId);
                inviteMessage.setReason(reason);
                inviteMessage.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED.ordinal());
                // With add-me confirmation off, the invite is accepted at once through EMClient
                // and saved as AGREED on success or kept BEINVITEED on error; either way
                // DoOperateInviteMsg runs from the callback rather than here. With confirmation
                // on, the record is saved as BEINVITEED for the user to decide.
                if(!PreferenceManager.getInstance().getAddMeNeedConfirm()){
                    EMClient.getInstance().contactManager().asyncAcceptInvitation(userId, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            inviteMessage.setStatus(InviteMessage.InviteMesageStatus.AGREED.ordinal());
                            DoOperateInviteMsg(inviteMessage);
                        }

                        @Override
                        public void onError(int i, String s) {
                            inviteMessage.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED.ordinal());
                            DoOperateInviteMsg(inviteMessage);
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }
                    });
                }else{
                    inviteMessage.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED.ordinal());
                    DoOperateInviteMsg(inviteMessage);
                }


            }else if(action.equals("syscmd_friend_request_accepted")){//对方接受加为好友邀请

                // Handled like an invite: older records from this user are cleared, then a
                // BEAGREED record is saved, 1 is passed as the unread count, and the UI event
                // carries the InviteMessage itself rather than the user id.
                final String userId = jsonObject.getString("userId");
                List<InviteMessage> inviteMessages = HTDatabaseManager.getInstance().getInviteMessagesListWithOne(userId);
                for (InviteMessage inviteMessage:inviteMessages){
                    if (inviteMessage.getGroupId().equals("0")){
                        if (inviteMessage.getFrom().equals(userId)){
                            HTDatabaseManager.getInstance().deleteInviteMessage(null , userId);
                        }
                    }

                }
                HTClient.getInstance().getHtModel().getUserInfoAllScope(userId);
                final InviteMessage inviteMessage = HTMessageUtils.createBaseInviteMessage();
                inviteMessage.setFrom(userId);
                inviteMessage.setStatus(InviteMessage.InviteMesageStatus.BEAGREED.ordinal());
                HTDatabaseManager.getInstance().saveInviteMessage(inviteMessage);
                //保存未读数
                HTDatabaseManager.getInstance().saveUnreadMessageCount(1);

                CmdMsgObj cmdMsgObj = new CmdMsgObj();
                cmdMsgObj.setAction("syscmd_friend_request_accepted");
                cmdMsgObj.setMsgBody(inviteMessage);
                //返回
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD,cmdMsgObj));


            }else if(action.equals("syscmd_friend_request_declined")){//对方拒绝加为好友邀请

                // Same steps as the accepted branch, differing only in the BEREFUSED status and
                // the action name.
                final String userId = jsonObject.getString("userId");
                List<InviteMessage> inviteMessages = HTDatabaseManager.getInstance().getInviteMessagesListWithOne(userId);
                for (InviteMessage inviteMessage:inviteMessages){
                    if (inviteMessage.getGroupId().equals("0")){
                        if (inviteMessage.getFrom().equals(userId)){
                            HTDatabaseManager.getInstance().deleteInviteMessage(null , userId);
                        }
                    }
                }
                HTClient.getInstance().getHtModel().getUserInfoAllScope(userId);
                final InviteMessage inviteMessage = HTMessageUtils.createBaseInviteMessage();
                inviteMessage.setFrom(userId);
                inviteMessage.setStatus(InviteMessage.InviteMesageStatus.BEREFUSED.ordinal());
                HTDatabaseManager.getInstance().saveInviteMessage(inviteMessage);
                //保存未读数
                HTDatabaseManager.getInstance().saveUnreadMessageCount(1);

                CmdMsgObj cmdMsgObj = new CmdMsgObj();
                cmdMsgObj.setAction("syscmd_friend_request_declined");
                cmdMsgObj.setMsgBody(inviteMessage);
                //返回
                EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD,cmdMsgObj));



            }
        }


    }


    //-----------> 获取联系人管理接口 begin

    //get contact by userId
    public User getContact(String userId){
        // Map first, then database; a database hit is cached under the user's own id, while a miss
        // returns null and caches nothing, so each later lookup of that id queries the database
        // again.
        User user = contactsMap.get(userId);
        if (user == null){
            user = HTDatabaseManager.getInstance().getContact(userId);
            if (user != null){
                contactsMap.put(user.getUserId(), user);
            }
        }
        return user;
    }

    //get all of user
    public List<User> getAllContact(){

        // A new list each call, so callers can change it without touching the cache; its order is
        // whatever order the map iterates in.
        return new ArrayList<>(contactsMap.values());
    }

    //get contact by userIds
    public List<User> getContacts(String... list){
        // Null or no ids return null, not an empty list. Otherwise each id is looked up as in
        // getContact, unknown ids are skipped, input order is kept and repeats stay: ("a", "x",
        // "a") with x unknown gives [a, a].
        if(list == null || list.length == 0)
            return null;

        List<User> users = new ArrayList<>();
        for (String id:list){
            User user = contactsMap.get(id);
            if (user == null ){
                user = HTDatabaseManager.getInstance().getContact(id);
                if (user != null){
                    contactsMap.put(user.getUserId(), user );
                }
            }
            if (user !=null){
                users.add(user);
            }
        }

        return users;
    }




    //save contact to memory and db
    public void saveContact(User user){

        // Map first, then database; a cached user with the same id is replaced.
        contactsMap.put(user.getUserId(), user);
        HTDatabaseManager.getInstance().saveContact(user);
    }


    //replace all of contacts
    public boolean saveContacts(List<User> userList){

        // The map is cleared and refilled from userList alone, so cached contacts not in the list
        // leave memory; the list then goes to the database, and the method returns true whenever
        // it finishes.
        contactsMap.clear();
        for (User user: userList){
            contactsMap.put(user.getUserId(), user);
        }

        HTDatabaseManager.getInstance().saveContactList(userList);
        return true;
    }

    //append contacts
    private void saveContactsAppend(List<User> userList){

        // A null list is skipped; otherwise entries are added on top of the existing map,
        // replacing any with the same id, and the list is written to the database.
        if (userList!=null){
            for (User user: userList){
                contactsMap.put(user.getUserId(), user);
            }

            HTDatabaseManager.getInstance().saveContactList(userList);
        }

    }

    //delete contact
    public void deleteContact(String userId){

        // Removes the database row and the single-chat messages with this user, then the map
        // entry; the conversation is left to the caller, as the delete command does.
        HTDatabaseManager.getInstance().deleteContact(userId);
        HTClient.getInstance().getMessageManager().deleteUserMessage(userId, HTMessage.ChatType.SingleChat.ordinal(),true);
        contactsMap.remove(userId);
    }

    //get contact map
    public Map<String, User> getContactMap(){
        // Lazy load: only a null field, at construction or after Close, triggers a database read;
        // an existing map, even an empty one, is returned as it is.
        if (contactsMap == null){
            contactsMap = HTDatabaseManager.getInstance().getContactMap();
        }
        return contactsMap;
    }


    //get group user
    public User getGroupUser(String userId,String groupId){
        // Group members bypass the contact map and go straight to the database, which takes
        // groupId before userId, the reverse of this method's parameters.
        return HTDatabaseManager.getInstance().getGroupUser(groupId,userId);
    }

    //save group user
    public void saveGroupUser(User user){
        HTDatabaseManager.getInstance().saveGroupUser(user);
    }


    //save group user list
    public void saveGroupUsers(List<User> groupUsers){
        // Appends the members in the database only; the contact map is not touched.
        HTDatabaseManager.getInstance().saveGroupUserListAppend(groupUsers);
    }

    //-----------------------> get contacts from server and synchronized contact to memory and databases begin
    public void asyncContactFromServer(){

        // Every server call here blocks despite the method name, so the caller's thread waits for
        // up to three requests. Any exception, such as a null or unparsable reply, is recorded and
        // ends the sync part-way, keeping whatever deletions or saves were already done.
        try {
            FriendIdsResponse friendIdsResponse = GsonUtils.parse(TaskExecuter.executeNow(new FriendIdsApi(HTApp.getInstance().getUserInfo().getUserId(),
                    HTApp.getInstance().getUserInfo().getTokenid())), FriendIdsResponse.class);
            List<String> friendIds = null;
            // A failed id request ends the sync before anything in the cache changes.
            if (friendIdsResponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS && friendIdsResponse.getResponseData() != null){
                friendIds =  friendIdsResponse.getResponseData().getFriendIds();
            }else{
                return;
            }

            List<FriendsVersionResponse.ResponseDataBean.FriendVersionModel> friendList = new ArrayList<>();

            // With no friend ids, friendList stays empty and every cached contact is deleted
            // below. On another response code the sync has already ended above.
            if (friendIds != null && friendIds.size() >0){
                // The ids go up as one string joined with "/": [12, 34] becomes "12/34". Each
                // entry in the reply pairs a friend id with its current version.
                FriendsVersionResponse response = GsonUtils.parse(TaskExecuter.executeNow(new FriendsVersionApi(HTApp.getInstance().getUserInfo().getUserId(),
                        HTApp.getInstance().getUserInfo().getTokenid(),
                        StringUtil.join(friendIds,"/"))),FriendsVersionResponse.class);

                // Any other response code ends the sync without deleting anything.
                if(response.getResponseCode() == HTAction.HTTP_CODE_SUCCESS){
                    friendList = response.getResponseData().getDataList();
                }else{
                    return;
                }
            }


            // A copy of the cache: each friend the server lists is removed from it, so whatever is
            // left afterwards is a cached contact the server no longer lists.
            Map<String,User> old_contact = new HashMap<>(ContactsManager.getInstance().getContactMap());

            List<String> need_load_ids = new ArrayList<>();
            // Example: cache {1: v3, 2: v5, 4: v1} and server [1: v3, 2: v6, 3: v1] give
            // need_load_ids [2, 3] and leave {4} for deletion, while user 1 is left alone. Ids are
            // turned into strings with ""+ to match the map's string keys.
            for (FriendsVersionResponse.ResponseDataBean.FriendVersionModel f : friendList){
                if(old_contact.containsKey(""+f.getFriendId())){ // contact exist
                    if(old_contact.get(""+f.getFriendId()).getVersion() != f.getVersion()){
                        need_load_ids.add(""+f.getFriendId());
                    }
                    old_contact.remove(""+f.getFriendId());
                }else{
                    need_load_ids.add(""+f.getFriendId());
                }
            }


            //delete contacts
            for (String userId : new ArrayList<>(old_contact.keySet())){
                // Each removed contact also loses its single-chat messages through deleteContact.
                deleteContact(userId);
            }

            Log.i("ContactManager","request contact:" + need_load_ids.toString());

            //reload the new changed contact
            if (need_load_ids.size()>0){

                // One blocking request fetches all changed users at once; on failure it returns an
                // empty list, so nothing is saved but the UI event is still posted.
                List<User> userList = syncGetUserInfoListFromServer(StringUtil.join(need_load_ids,"/"));
                if(userList != null){
                    for(int i=0;i<userList.size();i++){
                        User u = userList.get(i);
                        // If Close nulled the map while this sync ran, it is reloaded from the
                        // database so saveContact has a map to write into.
                        if(contactsMap == null) getContactMap();
                        saveContact(u);
                    }
                }
                // Posted only when something was reloaded; a sync that only deletes contacts posts
                // no event.
                EventBusUtil.sendEvent(new UIMessageEvent("ui_contact_changed",null));
            }

        }catch (Exception e){
            CrashHandler.getInstance().RecordException(e);
        }



    }


    //get user info with Sync
    public User syncGetUserInfoFromServer(String userid){

        // Blocking lookup of one user: only the first entry of the reply is used, and a
        // non-success code or an empty list gives null.
        FriendDetailInfoResponse response = GsonUtils.parse(TaskExecuter.executeNow(new FriendsDetailInfoApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(),
                userid)), FriendDetailInfoResponse.class);
        if (response.getResponseCode() == HTAction.HTTP_CODE_SUCCESS ){
            if (response.getResponseData().getDataList() != null &&
                    response.getResponseData().getDataList().size() > 0){
                FriendDetailInfoResponse.ResponseDataBean.FriendDetailInfo friendDetailInfo = response.getResponseData().getDataList().get(0);

                // The friend id becomes the string key the cache uses; further down, the login
                // name is stored as the phone and the user level as a string.
                User user = new User(""+friendDetailInfo.getFriendId());
                user.setAddress(friendDetailInfo.getAddress());
                user.setCity(friendDetailInfo.getCity());
                user.setCountry(friendDetailInfo.getCountry());
                user.setEmail(friendDetailInfo.getEmail());
                user.setAvatar(friendDetailInfo.getFaceName());
                user.setComment(friendDetailInfo.getFriendComment());
                user.setProvince(friendDetailInfo.getProvince());
                user.setPhone(friendDetailInfo.getLoginName());
                user.setNick(friendDetailInfo.getNickName());
                user.setSign(friendDetailInfo.getSignature());
                user.setUserlevel(""+friendDetailInfo.getUserLevel());
                user.setSex(friendDetailInfo.getSex());
                CommonUtils.setUserInitialLetter(user);
                user.setVersion(friendDetailInfo.getVersion());
                user.setMyCircleAvailable(friendDetailInfo.getMyCircleAvailable());
                user.setHimCircleAvailable(friendDetailInfo.getHimCircleAvailable());
                user.setNoDisturb(friendDetailInfo.getNoDisturb());
                user.setCircleBackground(friendDetailInfo.getCircleBackground());

                return user;
            }else
                return null;
        }else{
            return  null;
        }


    }

    //get contact with Sync
    public List<User> syncGetUserInfoListFromServer(String userids){
        // Expects ids joined with "/", as asyncContactFromServer builds them. Never returns null:
        // a non-success code or missing data gives an empty list; otherwise each entry, in reply
        // order, becomes a User filled as in syncGetUserInfoFromServer.
        String resultt = TaskExecuter.executeNow(new FriendsDetailInfoApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(),
                userids));

        List<User> userList = new ArrayList<>();

        FriendDetailInfoResponse response = GsonUtils.parse(resultt, FriendDetailInfoResponse.class);
        if (response.getResponseCode() == HTAction.HTTP_CODE_SUCCESS ){
            if (response.getResponseData() != null){
                List<FriendDetailInfoResponse.ResponseDataBean.FriendDetailInfo> userInfoList= response.getResponseData().getDataList();
                for (FriendDetailInfoResponse.ResponseDataBean.FriendDetailInfo friendDetailInfo : userInfoList){



                    User user = new User(""+friendDetailInfo.getFriendId());
                    user.setAddress(friendDetailInfo.getAddress());
                    user.setCity(friendDetailInfo.getCity());
                    user.setCountry(friendDetailInfo.getCountry());
                    user.setEmail(friendDetailInfo.getEmail());
                    user.setAvatar(friendDetailInfo.getFaceName());
                    user.setComment(friendDetailInfo.getFriendComment());
                    user.setProvince(friendDetailInfo.getProvince());
                    user.setPhone(friendDetailInfo.getLoginName());
                    user.setNick(friendDetailInfo.getNickName());
                    user.setSign(friendDetailInfo.getSignature());
                    user.setUserlevel(""+friendDetailInfo.getUserLevel());
                    user.setSex(friendDetailInfo.getSex());
                    CommonUtils.setUserInitialLetter(user);
                    user.setVersion(friendDetailInfo.getVersion());
                    user.setMyCircleAvailable(friendDetailInfo.getMyCircleAvailable());
                    user.setHimCircleAvailable(friendDetailInfo.getHimCircleAvailable());
                    user.setNoDisturb(friendDetailInfo.getNoDisturb());
                    user.setCircleBackground(friendDetailInfo.getCircleBackground());

                    userList.add(user);
                }

            }
        }
        return userList;
    }

    /**
     * The single-user overload answers getUserInfoFromServer and the list overload answers
     * GetUserInfoListFromServer; only the single lookup ever calls onError.
     */
    public interface UserInfoCallBack{
        public void onSuccess(User user);
        public void onSuccess(List<User> usersList);
        public void onError();
    }

    //get user info
    public void getUserInfoFromServer(String userid, final UserInfoCallBack callback){

        // Asynchronous. Nothing is called back unless responseCode is 1021; then a code of 10000
        // with a non-empty list calls onSuccess with the first entry, and anything else calls
        // onError. This lookup does not set the circle, no-disturb or background fields.
        TaskExecuter.execute(new FriendsDetailInfoApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(),
                userid), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int responseCode, Object responseObj) {
                if(responseCode ==ApiCode.FRIEND_DETAIL_INFO){
                    FriendDetailInfoResponse response=(FriendDetailInfoResponse)responseObj;

                    if (response.getResponseCode() == HTAction.HTTP_CODE_SUCCESS && response.getResponseData() != null
                            && response.getResponseData().getDataList() != null
                            && response.getResponseData().getDataList().size() > 0){
                        FriendDetailInfoResponse.ResponseDataBean.FriendDetailInfo friendDetailInfo =
                                response.getResponseData().getDataList().get(0);
                        User user = new User(""+friendDetailInfo.getFriendId());
                        user.setAddress(friendDetailInfo.getAddress());
                        user.setCity(friendDetailInfo.getCity());
                        user.setCountry(friendDetailInfo.getCountry());
                        user.setEmail(friendDetailInfo.getEmail());
                        user.setAvatar(friendDetailInfo.getFaceName());
                        user.setComment(friendDetailInfo.getFriendComment());
                        user.setProvince(friendDetailInfo.getProvince());
                        user.setPhone(friendDetailInfo.getLoginName());
                        user.setNick(friendDetailInfo.getNickName());
                        user.setSign(friendDetailInfo.getSignature());
                        user.setUserlevel(""+friendDetailInfo.getUserLevel());
                        user.setSex(friendDetailInfo.getSex());
                        CommonUtils.setUserInitialLetter(user);
                        user.setVersion(friendDetailInfo.getVersion());

                        callback.onSuccess(user);
                    }else{
                        callback.onError();
                    }
                }
            }
        });


    }

    //get contact list from server
    public void GetUserInfoListFromServer(final List<String> userids, final UserInfoCallBack callback){

        // Ids are joined with "/" into one request. The callback gets onSuccess with the mapped
        // list only for a success code with response data; a wrong response type, another code or
        // null data calls neither onSuccess nor onError.
        TaskExecuter.execute(new FriendsDetailInfoApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(),StringUtil.join(userids,"/")), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int responseCode, Object responseObj) {

                if (!(responseObj instanceof FriendDetailInfoResponse)) return;
                FriendDetailInfoResponse response=(FriendDetailInfoResponse)responseObj;
                List<User> userList = new ArrayList<>();
                if (response.getResponseCode() == HTAction.HTTP_CODE_SUCCESS){
                    if (response.getResponseData() != null){
                        List<FriendDetailInfoResponse.ResponseDataBean.FriendDetailInfo> userInfoList= response.getResponseData().getDataList();
                        for (FriendDetailInfoResponse.ResponseDataBean.FriendDetailInfo friendDetailInfo : userInfoList){

                            User user = new User(""+friendDetailInfo.getFriendId());
                            user.setAddress(friendDetailInfo.getAddress());
                            user.setCity(friendDetailInfo.getCity());
                            user.setCountry(friendDetailInfo.getCountry());
                            user.setEmail(friendDetailInfo.getEmail());
                            user.setAvatar(friendDetailInfo.getFaceName());
                            user.setComment(friendDetailInfo.getFriendComment());
                            user.setProvince(friendDetailInfo.getProvince());
                            user.setPhone(friendDetailInfo.getLoginName());
                            user.setNick(friendDetailInfo.getNickName());
                            user.setSign(friendDetailInfo.getSignature());
                            user.setUserlevel(""+friendDetailInfo.getUserLevel());
                            user.setSex(friendDetailInfo.getSex());
                            CommonUtils.setUserInitialLetter(user);
                            user.setVersion(friendDetailInfo.getVersion());
                            user.setMyCircleAvailable(friendDetailInfo.getMyCircleAvailable());
                            user.setHimCircleAvailable(friendDetailInfo.getHimCircleAvailable());
                            user.setNoDisturb(friendDetailInfo.getNoDisturb());
                            user.setCircleBackground(friendDetailInfo.getCircleBackground());

                            userList.add(user);
                        }

                        // Called even when the list is empty, so an empty result is still reported
                        // as success.
                        callback.onSuccess(userList);
                    }

                }


            }
        });




    }


    /**
     * Shared tail of the invite branch: saves the record with whatever status the caller set,
     * passes 1 as the unread count, and posts it for the UI under "syscmd_contact_invited". Called
     * on the event thread, or from the EMClient callback after an automatic accept.
     */
    private void DoOperateInviteMsg(final InviteMessage inviteMessage){
        HTDatabaseManager.getInstance().saveInviteMessage(inviteMessage);
        //保存未读数
        HTDatabaseManager.getInstance().saveUnreadMessageCount(1);

        CmdMsgObj cmdMsgObj = new CmdMsgObj();
        cmdMsgObj.setAction("syscmd_contact_invited");
        cmdMsgObj.setMsgBody(inviteMessage);
        //返回
        EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD,cmdMsgObj));

    }
}
