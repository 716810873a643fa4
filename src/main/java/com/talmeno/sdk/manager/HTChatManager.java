/*
 * Bridges the app's own message model and the Hyphenate chat SDK, and manages the user's favourite
 * emotion images against the app's server. Outgoing messages, calls and commands each start a
 * worker thread that stores the caller's HTMessageCallBack in htMessageCallBackMap under the
 * message id. SDK status callbacks later look the callback up by that id. ConvertToEMMessage and
 * ConvertToHTMessage translate bodies and extension attributes in each direction, so both sides
 * must agree on attribute names and string values. Incoming chat and command messages arrive as
 * event-bus events, are saved or turned into revoke notices, and are broadcast again for the UI.
 * The constructor registers the instance on the event bus and Close unregisters it, so Close must
 * come last.
 */
package com.talmeno.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.emotion.AddEmotionApi;
import com.talmeno.api.network.emotion.CheckEmotionApi;
import com.talmeno.api.network.emotion.EmotionVersionApi;
import com.talmeno.api.network.emotion.GetEmotionApi;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.api.response.emotion.CheckEmotionResponse;
import com.talmeno.api.response.emotion.EmotionVersionResponse;
import com.talmeno.api.response.emotion.GetEmotionResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.HTClientHelper;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.manager.PreferenceManager;
import com.talmeno.lelewl.model.EmotionInfo;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.UIUtils;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.eventbus.CmdMsgObj;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.EventType;
import com.talmeno.sdk.eventbus.SocketMessageEvent;
import com.talmeno.sdk.model.CallMessage;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageFileBody;
import com.talmeno.sdk.model.HTMessageImageBody;
import com.talmeno.sdk.model.HTMessageLocationBody;
import com.talmeno.sdk.model.HTMessageTextBody;
import com.talmeno.sdk.model.HTMessageVideoBody;
import com.talmeno.sdk.model.HTMessageVoiceBody;
import com.talmeno.sdk.service.MessageService;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTMessageUtils;
import com.talmeno.sdk.utils.business.HTPathUtils;
import com.talmeno.sdk.utils.qiniu.QiniuUploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天管理类
 */

public class HTChatManager {

    private final String TAG = HTChatManager.class.getSimpleName();

    /**
     * Kept only so sendCallMessage can build and start the MessageService intent.
     */
    private Context context;
    /**
     * Keyed by message id (or command id) and reached from the sending threads and from SDK
     * callback threads, hence the synchronized wrapper. Each send path puts its entry before
     * handing anything to the SDK, so the status callback can find it. The command and revoke
     * callbacks remove their entry when they finish; the status callback attached in
     * ConvertToEMMessage only reads it.
     */
    private Map<String, HTMessageCallBack> htMessageCallBackMap = Collections.synchronizedMap(new HashMap<String, HTMessageCallBack>());

    /**
     * Registration is what routes SocketMessageEvent posts to onRevMessages, which runs on a
     * background thread per its ThreadMode.
     */
    public HTChatManager(Context context) {
        this.context = context;
        EventBusUtil.register(this);
    }

    /**
     * Empties and drops the callback map, then stops event delivery. Every send path writes into
     * this map, so no send may be started once this has run.
     */
    public void Close() {
        if (htMessageCallBackMap != null) {
            htMessageCallBackMap.clear();
            htMessageCallBackMap = null;
        }
        EventBusUtil.unregister(this);
    }
    //接收IM消息
    @Subscribe(threadMode = ThreadMode.BACKGROUND )
    public void onRevMessages(SocketMessageEvent socketMessageEvent) {
        // Plain chat messages: convert, adjust, store, then re-post under a client-helper event
        // type for listeners further up.
        if (socketMessageEvent.getMsgType() == EventType.EVENT_MANAGER_CHAT_CHAT){
            EMMessage emMessage = (EMMessage) socketMessageEvent.getMsgObject();
            HTMessage htMessage = ConvertToHTMessage(emMessage);
            // A message counts as unread unless the user currently has open the conversation with
            // the same chat type and partner.
            boolean unread = !HTClientHelper.getInstance().isChattingWith(htMessage.getChatType(), htMessage.getChatWith());
            // Attributes are sent as strings (see ConvertToEMMessage), so "action" is read as one.
            if (htMessage.getType() == HTMessage.Type.TEXT.ordinal() && "10005".equals(emMessage.getStringAttribute("action", ""))) {
                //领取红包的消息转为通知消息
                htMessage= HTMessageUtils.convertRedGet2Notify(htMessage);
            }

            // Stored before the event goes out, so any listener that reloads from the database
            // already sees the new message.
            HTClient.getInstance().getMessageManager().saveMessage(htMessage, unread);
            EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CHAT, htMessage));
        } else if (socketMessageEvent.getMsgType() == EventType.EVENT_MANAGER_CHAT_CMD) {
            EMMessage emMessage = (EMMessage) socketMessageEvent.getMsgObject();
            // Command messages carry only an action string; "revoke" is the only action handled
            // here, and others are dropped.
            EMCmdMessageBody cmdMessageBody = (EMCmdMessageBody) emMessage.getBody();
            if (cmdMessageBody.action().equals("revoke")) {
                try {
                    // The one-argument getStringAttribute throws HyphenateException when the
                    // attribute is absent, which the catch below records.
                    String existId = emMessage.getStringAttribute("msgId");
                    if (!TextUtils.isEmpty(existId)){
                        HTMessage existMessage = HTDatabaseManager.getInstance().getMessage(existId);
                        // The stored message is withdrawn only when its sender matches the
                        // command's sender, so a revoke command can only remove messages that the
                        // same account sent.
                        if (existMessage != null && TextUtils.equals(existMessage.getFrom(), emMessage.getFrom())) {
                            RevokeMessage(existId);
                        }
                    }
                } catch (HyphenateException e) {
                    CrashHandler.getInstance().RecordException(e);
                }
            }
        }
    }

    /**
     * Returns at once; the work runs on a new thread. The caller sees progress 50 before anything
     * is sent, then the SDK status callback set up in ConvertToEMMessage reports final progress,
     * success or failure through the same callback.
     */
    public void sendMessage(final HTMessage hTMessage,final HTMessageCallBack hTMessageCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                hTMessageCallBack.onProgress(50);
                // Must be registered before the send call below, because the status callback reads
                // the map by this id and could fire before a later put.
                htMessageCallBackMap.put(hTMessage.getMsgId(), hTMessageCallBack);
                // Each branch ends in sendTextMsg; the type test is repeated inside
                // ConvertToEMMessage, which builds the matching SDK body. A type not listed here
                // sends nothing and leaves the callback at progress 50.
                if (hTMessage.getType() == HTMessage.Type.TEXT.ordinal()){
                    sendTextMsg(hTMessage);
                } else if (hTMessage.getType() == HTMessage.Type.IMAGE.ordinal()) {
                    String localPath = ((HTMessageImageBody) hTMessage.getBody()).getLocalPath();
                    sendImageMsg(hTMessage, hTMessageCallBack,localPath);
                } else if (hTMessage.getType() == HTMessage.Type.VOICE.ordinal()) {
                    sendVoiceMsg(hTMessage, hTMessageCallBack);
                } else if (hTMessage.getType() == HTMessage.Type.VIDEO.ordinal()) {
                    sendVideoMsg(hTMessage, hTMessageCallBack);
                } else if (hTMessage.getType() == HTMessage.Type.LOCATION.ordinal()) {
                    sendLocationMsg(hTMessage, hTMessageCallBack);
                } else if (hTMessage.getType() == HTMessage.Type.FILE.ordinal()) {
                    sendFileMsg(hTMessage, hTMessageCallBack);
                }
            }
        }).start();
    }

    /**
     * Like the other type-specific senders below, this passes straight to sendTextMsg, where
     * ConvertToEMMessage chooses the SDK body from the message type.
     */
    private void sendFileMsg(HTMessage message, final HTMessageCallBack callBack) {
        sendTextMsg(message);
    }

    private void sendImageMsg(HTMessage message, final HTMessageCallBack callBack,String localPath) {
        sendTextMsg(message);
    }

    private void sendVoiceMsg(HTMessage message, final HTMessageCallBack callBack) {
        sendTextMsg(message);
    }

    private void sendVideoMsg(HTMessage message, final HTMessageCallBack callBack) {
        sendTextMsg(message);
    }

    private void sendLocationMsg(HTMessage message, final HTMessageCallBack callBack) {
        sendTextMsg(message);
    }

    /**
     * Call messages skip the Hyphenate SDK and go to MessageService as an intent. The callback is
     * stored under the call's id, so whatever answers for that id later can find it. The chat type
     * is passed as its ordinal plus one, so ordinal 0 arrives as 1.
     */
    public void sendCallMessage(final CallMessage callMessage,final HTMessageCallBack hTMessageCallBack) {
        new Thread(new Runnable() {
            // Holds the outer instance so the runnable's body can reach its fields as
            // htChatManager.context and htChatManager.htMessageCallBackMap.
            HTChatManager htChatManager = HTChatManager.this;
            @Override
            public void run() {
                htChatManager.htMessageCallBackMap.put(callMessage.getMsgId(), hTMessageCallBack);
                hTMessageCallBack.onProgress(50);
                Intent intent = new Intent(htChatManager.context, MessageService.class);
                intent.putExtra("TYPE", 7);
                intent.putExtra("chatTo", callMessage.getTo());
                intent.putExtra("body", callMessage.toXmppMessage());
                intent.putExtra("msgId", callMessage.getMsgId());
                intent.putExtra("chatType", callMessage.getChatType() + 1);
                htChatManager.context.startService(intent);
            }
        }).start();
    }

    /**
     * Exceptions from conversion or from the SDK send are recorded with CrashHandler and not
     * rethrown, so this method itself never reports them to the caller's callback.
     */
    private  void sendTextMsg(HTMessage message) {
        try {
            EMMessage emMessage = ConvertToEMMessage(message);
            EMClient.getInstance().chatManager().sendMessage(emMessage);
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }
    }

    /**
     * Runs on its own thread. The command body is JSON; its "action" picks a Hyphenate contact or
     * group call, or a revoke command, and each SDK result is passed to the stored callback.
     */
    public void sendCmdMessage(final CmdMessage cmdMessage,final HTMessageCallBack hTMessageCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String msgId = cmdMessage.getMsgId();
                htMessageCallBackMap.put(msgId, hTMessageCallBack);
                hTMessageCallBack.onProgress(50);

                // The body must parse to a JSON object that has an "action" string, because the
                // branches below call equals on it. "data" is read only by the add-friend branch.
                JSONObject jsonObject = JSON.parseObject(cmdMessage.getBody());
                String action = jsonObject.getString("action");
                JSONObject data = jsonObject.getJSONObject("data");

                // Sends a contact invitation to the command's recipient, using data.reason as the
                // invitation text.
                if (action.equals("syscmd_add_friend")){//添加好友
                    String to = cmdMessage.getTo();
                    String reason = data.getString("reason");
                    EMClient.getInstance().contactManager().aysncAddContact(to, reason, new EMCallBack() {
                        public void onSuccess() {
                            // Looks the callback up by id and then removes it, so a second success
                            // for the same id finds no entry.
                            htMessageCallBackMap.get(msgId).onSuccess(null);
                            htMessageCallBackMap.remove(msgId);
                        }

                        @Override
                        public void onError(int i, String s) {
                            htMessageCallBackMap.remove(msgId);
                            hTMessageCallBack.onFailure(null);
                        }

                        @Override
                        public void onProgress(int i, String s) {
                        }
                    });
                }else if (action.equals("syscmd_agree_add_friend")) {//同意添加好友
                    // Accepting uses the sender of the command, not the recipient, as the user
                    // whose invitation is accepted.
                    String from = cmdMessage.getFrom();
                    EMClient.getInstance().contactManager().asyncAcceptInvitation(from, new EMCallBack() {
                        public void onSuccess() {
                            htMessageCallBackMap.get(msgId).onSuccess(null);
                            htMessageCallBackMap.remove(msgId);
                        }

                        @Override
                        public void onError(int i, String s) {
                            htMessageCallBackMap.remove(msgId);
                            hTMessageCallBack.onFailure(null);
                        }

                        @Override
                        public void onProgress(int i, String s) {
                        }
                    });
                }else if (action.equals("syscmd_decline_add_friend")) {//拒绝添加好友
                    final String from = cmdMessage.getFrom();
                    final String to = cmdMessage.getTo();
                    // The command's chat type chooses between declining a contact invitation and
                    // declining a group application. Any other chat type does nothing and leaves
                    // the callback registered.
                    if (cmdMessage.getChatType() == HTMessage.ChatType.SingleChat.ordinal()) {
                        EMClient.getInstance().contactManager().asyncDeclineInvitation(to, new EMCallBack() {
                            public void onSuccess() {
                                htMessageCallBackMap.get(msgId).onSuccess(null);
                                htMessageCallBackMap.remove(msgId);
                            }

                            @Override
                            public void onError(int i, String s) {
                                htMessageCallBackMap.remove(msgId);
                                hTMessageCallBack.onFailure(null);
                            }

                            @Override
                            public void onProgress(int i, String s) {
                            }
                        });
                    } else if (cmdMessage.getChatType() == HTMessage.ChatType.GroupChat.ordinal()) {
                        // Passes both the command's from and to to the group manager call, in that
                        // order.
                        EMClient.getInstance().groupManager().asyncDeclineApplication(from,to, new EMCallBack() {
                            public void onSuccess() {
                                htMessageCallBackMap.get(msgId).onSuccess(null);
                                htMessageCallBackMap.remove(msgId);
                            }

                            @Override
                            public void onError(int i, String s) {
                                htMessageCallBackMap.remove(msgId);
                                hTMessageCallBack.onFailure(null);
                            }

                            @Override
                            public void onProgress(int i, String s) {
                            }
                        });
                    }
                }else if (action.equals("syscmd_contact_delete")) {//删除好友
                    String to = cmdMessage.getTo();
                    // Unlike the other friend actions, this branch passes SDK progress on to the
                    // caller and calls the captured callback directly instead of reading it from
                    // the map.
                    EMClient.getInstance().contactManager().aysncDeleteContact(to, new EMCallBack() {
                        public void onSuccess() {
                            hTMessageCallBack.onSuccess(null);
                            htMessageCallBackMap.remove(msgId);
                        }

                        @Override
                        public void onError(int i, String s) {
                            htMessageCallBackMap.remove(msgId);
                            hTMessageCallBack.onFailure(null);
                        }

                        @Override
                        public void onProgress(int i, String s) {
                            hTMessageCallBack.onProgress(i);
                        }
                    });
                }else if (action.equals("syscmd_message_revoke")) {//撤回消息
                    // The id of the message to withdraw sits at the top level of the command JSON,
                    // next to "action", not inside "data".
                    final String revokeMsgId = jsonObject.getString("msgId");
                    sendRevokeMessageCmd(cmdMessage, revokeMsgId);
                }
            }
        }).start();
    }

    /**
     * Sends a Hyphenate CMD message whose action is "revoke" and whose "msgId" attribute names the
     * message to withdraw. onRevMessages on the receiving side reads exactly these two values.
     * When the SDK reports success, the local copy is also turned into a notice through
     * RevokeMessage.
     */
    private void sendRevokeMessageCmd(final CmdMessage cmdMessage, final String revokeMsgId){
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setFrom(cmdMessage.getFrom());
        cmdMsg.setTo(cmdMessage.getTo());
        cmdMsg.setDirection(EMMessage.Direct.SEND);
        // A chat type equal to the SDK's GroupChat ordinal goes out as a group command; every
        // other value goes out as a single chat.
        if(cmdMessage.getChatType() == EMMessage.ChatType.GroupChat.ordinal()){
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        }else {
            cmdMsg.setChatType(EMMessage.ChatType.Chat);
        }
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("revoke");
        cmdMsg.addBody(cmdBody);
        cmdMsg.setAttribute("msgId",revokeMsgId);
        final String cmdMsgId = cmdMessage.getMsgId();
        cmdMsg.setMessageStatusCallback(new EMCallBack() {
            public void onSuccess() {
                try {
                    // The caller is notified and its entry removed before the local message is
                    // changed, and all of it runs on the SDK callback thread.
                    htMessageCallBackMap.get(cmdMsgId).onSuccess(null);
                    htMessageCallBackMap.remove(cmdMsgId);
                    RevokeMessage(revokeMsgId);
                } catch (NullPointerException  e) {
                    CrashHandler.getInstance().RecordException(e);
                }
            }

            @Override
            public void onError(int i, String s) {
                // remove returns the stored callback, or null when there is none, so failure is
                // reported at most once.
                HTMessageCallBack callBack = htMessageCallBackMap.remove(cmdMsgId);
                if (callBack != null) {
                    callBack.onFailure(null);
                }
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });

        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * Shared by both the sending and the receiving revoke path. A message id with no stored
     * message does nothing. Otherwise the stored message is replaced in the database by the
     * withdrawn-notice form from HTMessageUtils. A "syscmd_message_revoke" command object carrying
     * the notice's id is then posted so the UI can refresh that entry.
     */
    private void RevokeMessage(String existId){
        HTMessage existMessage = HTDatabaseManager.getInstance().getMessage(existId);
        if (existMessage != null) {
            HTMessage notifyMessage = HTMessageUtils.creatWithDrowMsgToNotify(existMessage);
            HTClient.getInstance().getMessageManager().updateMessageInDB(notifyMessage);

            CmdMsgObj cmdMsgObj = new CmdMsgObj();
            cmdMsgObj.setAction("syscmd_message_revoke");
            JSONObject msgBody = new JSONObject();
            msgBody.put("msgId", notifyMessage.getMsgId());
            cmdMsgObj.setMsgBody(msgBody);
            EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_CLIENTHELPER_MESSAGE_CMD, cmdMsgObj));
        }
    }

    //发送朋友圈互动信令
    private void sendMomentsCmd(String imageUrl,String mid, String content, int type,String to){
        // Interactions on the user's own posts send nothing.
        if (to.equals(HTApp.getInstance().getUserInfo().getUserId())){
            return;
        }

        // Carries the current user's id, nickname and avatar with the post id, image and
        // interaction type, so the recipient can show who acted without another lookup.
        JSONObject data = new JSONObject();
        data.put("userId",HTApp.getInstance().getUserInfo().getUserId());
        data.put("nickname",HTApp.getInstance().getUserInfo().getNick());
        data.put("avatar",HTApp.getInstance().getUserInfo().getAvatar());
        data.put("imageUrl",imageUrl);
        // A null content is replaced by a fixed placeholder string, so "content" is always present
        // in the payload.
        data.put("content", content == null?"not a comment":content);
        data.put("type",type);
        data.put("mid",mid);

        JSONObject body = new JSONObject();
        body.put("data",data);
        // The action is put as a number; sendCmdMessage reads it back with getString.
        body.put("action",7000);

        CmdMessage cmdMessage = new CmdMessage();
        cmdMessage.setTo(to);
        cmdMessage.setBody(body.toString());

        // Goes through HTClient's chat manager instance, not this one. The command has no id set
        // here, and both outcomes are only logged.
        HTClient.getInstance().getHTChatManager().sendCmdMessage(cmdMessage, new HTMessageCallBack() {
            @Override
            public void onSuccess(HTMessage message) {
                Log.d("sendMomentsCmd----->","onSuccess");
            }

            @Override
            public void onFailure(HTMessage message) {
                Log.d("sendMomentsCmd----->","onFailure");
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Builds the SDK message that matches the app message's type, maps the chat type, copies every
     * extension attribute as a string and tags the message with the local id. It then attaches a
     * status callback that converts the SDK message back and forwards results to the callback
     * stored under that id.
     */
    private EMMessage ConvertToEMMessage(final HTMessage htMessage) {
        EMMessage emMessage = null;
        if (htMessage.getType() == HTMessage.Type.TEXT.ordinal()) {
            String content = ((HTMessageTextBody) (htMessage.getBody())).getContent();
            emMessage = EMMessage.createTxtSendMessage(content, htMessage.getTo());
        } else if (htMessage.getType() == HTMessage.Type.IMAGE.ordinal()) {
            HTMessageImageBody image = (HTMessageImageBody) htMessage.getBody();
            // When "emotion" is "1", the image is already hosted and its URL is in "remotePath".
            // The SDK is handed a placeholder file named after the remote file, and the real local
            // path inside the emotion folder is recorded as an attribute.
            String queryEmotion = htMessage.getStringAttribute("emotion");
            if (!TextUtils.isEmpty(queryEmotion) && queryEmotion.equals("1")){
                String fileName = FileUtil.getFileName(htMessage.getStringAttribute("remotePath"));
                // Set before the attribute loop below so that "localPath" travels with the
                // message. ConvertToHTMessage reads it back to restore the sender's path and
                // delete the placeholder.
                htMessage.setAttribute("localPath",
                        HTPathUtils.getInstance().getLocalEmotionPath().getAbsolutePath() + "/"
                        + fileName);
                emMessage = EMMessage.createImageSendMessage(HTMessageUtils.createFakeFile(fileName).getAbsolutePath(), false, htMessage.getTo());
            }else {
                emMessage = EMMessage.createImageSendMessage(image.getLocalPath(), false, htMessage.getTo());
            }
        } else if (htMessage.getType() == HTMessage.Type.VOICE.ordinal()) {
            HTMessageVoiceBody voice = (HTMessageVoiceBody) htMessage.getBody();
            emMessage = EMMessage.createVoiceSendMessage(voice.getLocalPath(), voice.getAudioDuration(), htMessage.getTo());
        } else if (htMessage.getType() == HTMessage.Type.VIDEO.ordinal()) {
            HTMessageVideoBody video = (HTMessageVideoBody) htMessage.getBody();
            emMessage = EMMessage.createVideoSendMessage(video.getLocalPath(), video.getLocalPathThumbnail(), video.getVideoDuration(), htMessage.getTo());
        } else if (htMessage.getType() == HTMessage.Type.LOCATION.ordinal()) {
            HTMessageLocationBody location = (HTMessageLocationBody) htMessage.getBody();
            emMessage = EMMessage.createLocationSendMessage(location.getLatitude(), location.getLongitude(), location.getAddress(), htMessage.getTo());
        } else if (htMessage.getType() == HTMessage.Type.FILE.ordinal()) {
            HTMessageFileBody file = (HTMessageFileBody) htMessage.getBody();
            // With "qiniu" equal to 1, the file body's own local path is overwritten with a
            // placeholder named after the file. The real remote location is expected in the
            // attributes, which ConvertToHTMessage reads back.
            int qiniuFile = htMessage.getIntAttribute("qiniu",0);
            if (qiniuFile == 1){
                file.setLocalPath(HTMessageUtils.createFakeFile(file.getFileName()).getAbsolutePath());
            }
            emMessage = EMMessage.createFileSendMessage(file.getLocalPath(), htMessage.getTo());
        }

        // Ordinals with no match here leave the SDK message at its default chat type.
        if (htMessage.getChatType() == HTMessage.ChatType.GroupChat.ordinal()) {
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
        } else if (htMessage.getChatType() == HTMessage.ChatType.SingleChat.ordinal()) {
            emMessage.setChatType(EMMessage.ChatType.Chat);
        } else if (htMessage.getChatType() == HTMessage.ChatType.ChatRoom.ordinal()) {
            emMessage.setChatType(EMMessage.ChatType.ChatRoom);
        }

        //设置attributes
        for (Map.Entry entry : htMessage.getAttributes().entrySet()) {
            // Each value is turned into a string by concatenation, so an integer attribute 1
            // arrives as "1". This is why the receiving side reads every attribute with
            // getStringAttribute and compares against strings.
            emMessage.setAttribute((String) entry.getKey(), entry.getValue() + "");
        }

        //消息状态处理回调logic
        final String msgid = htMessage.getMsgId();

        //把本地消息ID放入扩展字段
        emMessage.setAttribute("attr_guid",msgid);
        final EMMessage finalEmMessage = emMessage;
        // Runs on SDK threads once the send settles. Success and failure both hand the caller a
        // freshly converted HTMessage, whose direction comes out as SEND because the SDK message
        // was created for sending.
        emMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                HTMessage newMessage = ConvertToHTMessage(finalEmMessage);
                htMessageCallBackMap.get(msgid).onSuccess(newMessage);
            }

            @Override
            public void onError(int code, String error) {
                HTMessage failedMessage = ConvertToHTMessage(finalEmMessage);
                htMessageCallBackMap.get(msgid).onFailure(failedMessage);
            }

            @Override
            public void onProgress(int progress, String status) {
                htMessageCallBackMap.get(msgid).onProgress(progress);
            }
        });

        return emMessage;
    }

    /**
     * Copies ids, parties, times, chat type and body fields into a new HTMessage. Status is always
     * ACKED, and direction defaults to RECEIVE unless the SDK marks the message as sent.
     * Afterwards only a fixed set of extension attributes for the text, image and file types is
     * collected into a JSON string.
     */
    private HTMessage ConvertToHTMessage(EMMessage message) {
        HTMessage htMessage = new HTMessage();
        htMessage.setMsgId(message.getMsgId());
        htMessage.setTo(message.getTo());
        // Local time is the moment of conversion; the SDK's timestamp goes to msgTime.
        htMessage.setLocalTime(System.currentTimeMillis());
        htMessage.setMsgTime(message.getMsgTime());
        htMessage.setFrom(message.getFrom());
        htMessage.setDirect(HTMessage.Direct.RECEIVE.ordinal());
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            htMessage.setChatType(HTMessage.ChatType.SingleChat.ordinal());
        } else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            htMessage.setChatType(HTMessage.ChatType.GroupChat.ordinal());
        } else if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
            htMessage.setChatType(HTMessage.ChatType.ChatRoom.ordinal());
        }

        htMessage.setStatus(HTMessage.Status.ACKED.ordinal());
        if (message.direct() == EMMessage.Direct.SEND) {
            htMessage.setDirect(HTMessage.Direct.SEND.ordinal());
        }

        if (message.getType() == EMMessage.Type.TXT) {
            htMessage.setType(HTMessage.Type.TEXT.ordinal());
            EMTextMessageBody emText = (EMTextMessageBody) message.getBody();
            HTMessageTextBody text = new HTMessageTextBody();
            text.setContent(emText.getMessage());

            //如果是音视频类型，不直接拼出文案，而是直接按照类型进行本地化文字处理
            if (text.getContent().contains("incoming call")) {
                htMessage.setAttribute("is_video_call", "1");
                htMessage.setAttribute("action", "10004");
                text.setContent(UIUtils.getString(R.string.did_not_answer));
            }

            htMessage.setBody(text);

        } else if (message.getType() == EMMessage.Type.IMAGE) {
            htMessage.setType(HTMessage.Type.IMAGE.ordinal());
            EMImageMessageBody emImage = (EMImageMessageBody) message.getBody();
            HTMessageImageBody image = new HTMessageImageBody();
            image.setLocalPath(emImage.getLocalUrl());
            image.setRemotePath(emImage.getRemoteUrl());
            image.setSecret(emImage.getSecret());
            // With no file name from the SDK, the name is taken from the remote URL, and the same
            // fallback is used for video, voice and file bodies.
            if (TextUtils.isEmpty(emImage.getFileName())) {
                image.setFileName(FileUtil.getFileNameWithEx(emImage.getRemoteUrl()));
            } else {
                image.setFileName(emImage.getFileName());
            }
            image.setThumbnailRemotePath(emImage.getThumbnailUrl());
            image.setThumbnailSecret(emImage.getThumbnailSecret());
            // The size comes from the "fileSize" attribute, not the SDK body. A missing value or
            // "0" leaves the body's size untouched, and a non-numeric value would make parseLong
            // throw.
            String fileSize = message.getStringAttribute("fileSize", "0");
            if (!TextUtils.isEmpty(fileSize) && !fileSize.equals("0")){
                image.setFileSize(Long.parseLong(fileSize));
            }

            image.setWidith(emImage.getWidth());
            image.setHeight(emImage.getHeight());

            //扩展字段的处理--emotion
            if (message.getStringAttribute("emotion", "").equals("1")) {
                // For hosted emotions the remote path comes from the attribute, not from the SDK
                // upload.
                image.setRemotePath(message.getStringAttribute("remotePath", ""));
                //发送者需要删除假文件
                if (htMessage.getDirect() == HTMessage.Direct.SEND.ordinal()) {
                    // On the sender's side this runs from the status callback after sending. It
                    // points the body back at the real emotion file recorded by ConvertToEMMessage
                    // and deletes the placeholder created for the SDK.
                    image.setLocalPath(message.getStringAttribute("localPath", ""));
                    HTMessageUtils.deleteFakeFile(image.getFileName());
                }
            }
            htMessage.setBody(image);

        } else if (message.getType() == EMMessage.Type.VIDEO) {
            htMessage.setType(HTMessage.Type.VIDEO.ordinal());
            EMVideoMessageBody emVideo = (EMVideoMessageBody) message.getBody();
            HTMessageVideoBody video = new HTMessageVideoBody();
            video.setLocalPath(emVideo.getLocalUrl());
            video.setLocalPathThumbnail(emVideo.getLocalThumb());
            video.setThumbnailSecret(emVideo.getThumbnailSecret());
            video.setVideoDuration(emVideo.getDuration());
            video.setRemotePath(emVideo.getRemoteUrl());
            video.setSecret(emVideo.getSecret());
            video.setThumbnailRemotePath(emVideo.getThumbnailUrl());
            if (TextUtils.isEmpty(emVideo.getFileName())) {
                video.setFileName(FileUtil.getFileNameWithEx(emVideo.getRemoteUrl()));
            } else {
                video.setFileName(emVideo.getFileName());
            }
            htMessage.setBody(video);

        } else if (message.getType() == EMMessage.Type.LOCATION) {
            htMessage.setType(HTMessage.Type.LOCATION.ordinal());
            EMLocationMessageBody emLocation = (EMLocationMessageBody) message.getBody();
            HTMessageLocationBody location = new HTMessageLocationBody();
            location.setAddress(emLocation.getAddress());
            location.setLatitude(emLocation.getLatitude());
            location.setLongitude(emLocation.getLongitude());
            htMessage.setBody(location);

        } else if (message.getType() == EMMessage.Type.VOICE) {
            htMessage.setType(HTMessage.Type.VOICE.ordinal());
            EMVoiceMessageBody emVoice = (EMVoiceMessageBody) message.getBody();
            HTMessageVoiceBody voice = new HTMessageVoiceBody();
            voice.setLocalPath(emVoice.getLocalUrl());
            voice.setAudioDuration(emVoice.getLength());
            voice.setRemotePath(emVoice.getRemoteUrl());
            voice.setSecret(emVoice.getSecret());
            if (TextUtils.isEmpty(emVoice.getFileName())) {
                voice.setFileName(FileUtil.getFileNameWithEx(emVoice.getRemoteUrl()));
            } else {
                voice.setFileName(emVoice.getFileName());
            }
            htMessage.setBody(voice);

        } else if (message.getType() == EMMessage.Type.FILE) {
            htMessage.setType(HTMessage.Type.FILE.ordinal());
            EMNormalFileMessageBody emFile = (EMNormalFileMessageBody) message.getBody();
            HTMessageFileBody file = new HTMessageFileBody();
            file.setLocalPath(emFile.getLocalUrl());
            file.setFileSize(emFile.getFileSize());
            file.setSecret(emFile.getSecret());
            file.setRemotePath(emFile.getRemoteUrl());
            if (TextUtils.isEmpty(emFile.getFileName())) {
                file.setFileName(FileUtil.getFileNameWithEx(emFile.getRemoteUrl()));
            } else {
                file.setFileName(emFile.getFileName());
            }

            //扩展字段的处理--qiniu
            if (message.getStringAttribute("qiniu", "").equals(String.valueOf(1))) {

                // Here the attribute's remote path and size replace what the SDK reported for its
                // placeholder upload. A missing "fileSize" is read as "0", so the size becomes 0.
                file.setRemotePath(message.getStringAttribute("remotePath",""));
                file.setFileSize(Long.parseLong(message.getStringAttribute("fileSize","0")));
                //发送者需要删除假文件
                if (htMessage.getDirect() == HTMessage.Direct.SEND.ordinal()) {
                    // The sender gets its original local path back, and the placeholder made in
                    // ConvertToEMMessage is deleted by file name.
                    file.setLocalPath(message.getStringAttribute("localPath", ""));
                    HTMessageUtils.deleteFakeFile(file.getFileName());
                }
            }
            htMessage.setBody(file);
        }

        if (message.getType() == EMMessage.Type.TXT) {
            // Only the listed keys are copied, and only when non-empty. For example, attributes
            // action "10005" and id "r1" become {"action":"10005","id":"r1"}. When none are
            // present, setAttributes is not called.
            JSONObject extsBuilder = new JSONObject();
            String action = message.getStringAttribute("action", "");
            if (!TextUtils.isEmpty(action)) {
                extsBuilder.put("action",action);
            }
            String redId = message.getStringAttribute("id", "");
            if (!TextUtils.isEmpty(redId)) {
                extsBuilder.put("id",redId);
            }
            String money = message.getStringAttribute("money", "");
            if (!TextUtils.isEmpty(money)) {
                extsBuilder.put("money",money);
            }
            String isAvg = message.getStringAttribute("isavg", "");
            if (!TextUtils.isEmpty(isAvg)) {
                extsBuilder.put("isavg",isAvg);
            }
            String type = message.getStringAttribute("type", "");
            if (!TextUtils.isEmpty(type)) {
                extsBuilder.put("type",type);
            }
            String redMessage = message.getStringAttribute("message", "");
            if (!TextUtils.isEmpty(redMessage)) {
                extsBuilder.put("message",redMessage);
            }
            String userId = message.getStringAttribute("userid", "");
            if (!TextUtils.isEmpty(userId)) {
                extsBuilder.put("userid",userId);
            }
            String date = message.getStringAttribute("date", "");
            if (!TextUtils.isEmpty(date)) {
                extsBuilder.put("date",date);
            }
            String title =  message.getStringAttribute("title", "");
            if (!TextUtils.isEmpty(title)) {
                extsBuilder.put("title",title);
            }
            String content =  message.getStringAttribute("content", "");
            if (!TextUtils.isEmpty(content)) {
                extsBuilder.put("content",content);
            }
            if (extsBuilder.keySet().size() > 0) {
                htMessage.setAttributes(extsBuilder.toJSONString());
            }
        }

        if (message.getType() == EMMessage.Type.IMAGE) {
            // Image messages keep the same three keys that ConvertToEMMessage writes for emotions,
            // so a stored sent emotion can be re-sent with the same attributes.
            JSONObject extsBuilder = new JSONObject();
            String emotion = message.getStringAttribute("emotion", "");
            if (!TextUtils.isEmpty(emotion)) {
                extsBuilder.put("emotion",emotion);
            }
            String remotePath = message.getStringAttribute("remotePath", "");
            if (!TextUtils.isEmpty(remotePath)) {
                extsBuilder.put("remotePath",remotePath);
            }
            String localPath = message.getStringAttribute("localPath", "");
            if (!TextUtils.isEmpty(localPath)) {
                extsBuilder.put("localPath",localPath);
            }
            if (extsBuilder.keySet().size() > 0) {
                htMessage.setAttributes(extsBuilder.toJSONString());
            }
        }

        if (message.getType() == EMMessage.Type.FILE) {
            // File messages keep the keys ConvertToEMMessage relies on for hosted files. A message
            // without "qiniu" and without these attributes gets no attribute string.
            JSONObject extsBuilder = new JSONObject();
            String qiniu = message.getStringAttribute("qiniu", "");
            if (!TextUtils.isEmpty(qiniu)) {
                extsBuilder.put("qiniu",qiniu);
            }
            String remotePath = message.getStringAttribute("remotePath", "");
            if (!TextUtils.isEmpty(remotePath)) {
                extsBuilder.put("remotePath",remotePath);
            }
            String fileSize = message.getStringAttribute("fileSize", "");
            if (!TextUtils.isEmpty(fileSize)) {
                extsBuilder.put("fileSize",fileSize);
            }
            String localPath = message.getStringAttribute("localPath", "");
            if (!TextUtils.isEmpty(localPath)) {
                extsBuilder.put("localPath",localPath);
            }
            if (extsBuilder.keySet().size() > 0) {
                htMessage.setAttributes(extsBuilder.toJSONString());
            }
        }
        return htMessage;
    }

    /********************************* 添加表情管理**********************************/

    /**
     * 更新收藏的表情
     */
    public void updateFavEmotions(){
        // Compares the locally stored emotion version for this user with the server's, using a
        // blocking request. Only when the local version is lower does it fetch the full favourite
        // list in the background, replace the stored "fav" emotions and then save the new version.
        // Because the version is saved last, a failed fetch leaves the old version in place and
        // the next call tries again. Any exception is only recorded.
        try {
            String myUserId = HTApp.getInstance().getUserInfo().getUserId();
            String token = HTApp.getInstance().getUserInfo().getTokenid();
            int emotionVersion = PreferenceManager.getInstance().getEmotionVersion(myUserId);

            EmotionVersionApi emotionVersionApi = new EmotionVersionApi(myUserId,token);
            EmotionVersionResponse emotionVersionResponse = JSON.parseObject(TaskExecuter.executeNow
                    (emotionVersionApi),EmotionVersionResponse.class);
            if (emotionVersionResponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS){
                final int serverEmotionVersion = emotionVersionResponse.getResponseData().getPicVersion();
                if (emotionVersion < serverEmotionVersion){
                    //本地版本小于服务器版本，则同步
                    TaskExecuter.execute(new GetEmotionApi(myUserId,token), new HttpAbstractTask.OnResponseCallback() {
                        @Override
                        public void onResponse(int request_code, Object result) {
                            GetEmotionResponse getEmotionResponse = (GetEmotionResponse) result;
                            if (getEmotionResponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS){
                                List<GetEmotionResponse.ResponseDataBean.DataListBean> dataListBeanList =
                                        getEmotionResponse.getResponseData().getDataList();
                                List<EmotionInfo> emotionInfoList = new ArrayList<EmotionInfo>();
                                for(GetEmotionResponse.ResponseDataBean.DataListBean dataListBean : dataListBeanList){
                                    EmotionInfo emotionInfo = new EmotionInfo();
                                    // The id is the MD5 field without its extension and the file
                                    // name is the MD5 field as given, so the id matches the key
                                    // that addToFavEmotion looks up.
                                    emotionInfo.setId(FileUtil.getFileNameNoEx(dataListBean.getMD5()));
                                    emotionInfo.setFileName(dataListBean.getMD5());
                                    emotionInfo.setDescription(dataListBean.getPicName());
                                    emotionInfo.setType("fav");
                                    emotionInfoList.add(emotionInfo);
                                }

                                HTDatabaseManager.getInstance().saveEmotionList(emotionInfoList,"fav");
                                PreferenceManager.getInstance().setEmotionVersion(myUserId,serverEmotionVersion);
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            CrashHandler.getInstance().RecordException(e);
        }
    }

    /**
     * 添加收藏表情
     *
     * @param path
     * @param htCallBack
     */
    public void addToFavEmotion(final String path, final HTClient.HTCallBack htCallBack){
        // Adds a local image to the user's favourite emotions. The image is named by its content
        // hash plus extension, so identical images share one server entry, and success delivers
        // that name through onTransObj. A missing file fails at once with onError.
        final File file = new File(path);
        if (!file.exists()){
            htCallBack.onError("文件不存在");
            return;
        }

        final String extension = FileUtil.getExtension(path);
        final String md5 = MD5Util.getFileMD5(file);
        final String md5Name = md5 + extension;
        //本地数据库已存在
        EmotionInfo localEmotion = HTDatabaseManager.getInstance().getEmotion(md5,"fav");
        if (localEmotion != null){
            htCallBack.onTransObj(md5Name);
            return;
        }

        //查询服务器上是否已存在该表情
        CheckEmotionApi checkEmotionApi = new CheckEmotionApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(),md5Name);
        // The server check decides the path: if the server reports the name as absent, the file is
        // uploaded and then registered with AddEmotionApi; otherwise it is only registered.
        TaskExecuter.execute(checkEmotionApi, new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int request_code, Object result) {
                CheckEmotionResponse checkEmotionResponse = (CheckEmotionResponse) result;
                if (checkEmotionResponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS &&
                        checkEmotionResponse.getResponseData() != null){
                    if (checkEmotionResponse.getResponseData().getIsNotExist() == 1){
                        //不存在
                        QiniuUploadManager.getInstance().upload(md5Name, path, "", false, new QiniuUploadManager.OnUploadCallback() {
                            @Override
                            public void uploadResult(boolean success, String url) {
                                htCallBack.onSuccess();
                                if (success)
                                {
                                    AddEmotionApi addEmotionApi = new AddEmotionApi(HTApp.getInstance().getUserInfo().getUserId(),
                                            HTApp.getInstance().getUserInfo().getTokenid(),"",md5Name);
                                    TaskExecuter.execute(addEmotionApi, new HttpAbstractTask.OnResponseCallback() {
                                        @Override
                                        public void onResponse(int request_code, Object result) {
                                            NodeResponse nodeResponse = (NodeResponse) result;
                                            if (nodeResponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS){
                                                htCallBack.onTransObj(md5Name);
                                            }else {
                                                htCallBack.onError("添加数据失败");
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    htCallBack.onError("上传图片失败");
                                }
                            }
                            @Override
                            public void onProgress(int progress) {
                                htCallBack.onProgress(progress);
                            }
                            @Override
                            public void thumbResult(boolean success, String url) {
                            }
                        });
                    }else {
                        //已上传过
                        AddEmotionApi addEmotionApi = new AddEmotionApi(HTApp.getInstance().getUserInfo().getUserId
                                (), HTApp.getInstance().getUserInfo().getTokenid(),"",md5Name);
                        TaskExecuter.execute(addEmotionApi, new HttpAbstractTask.OnResponseCallback() {
                            @Override
                            public void onResponse(int request_code, Object result) {
                                NodeResponse nodeResponse = (NodeResponse) result;
                                if (nodeResponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS){
                                    htCallBack.onTransObj(md5Name);
                                }else {
                                    htCallBack.onError("添加数据失败");
                                }
                            }
                        });
                    }
                }else {
                    // Used when the check request fails or returns no data; neither the upload nor
                    // the registration is attempted.
                    htCallBack.onError("网络请求失败");
                }
            }
        });
    }

    /**
     * Result contract for sends. From the status callback in ConvertToEMMessage the HTMessage is
     * the converted SDK message, while the command and revoke paths pass null. Progress may be
     * called first with 50 by the sending thread and then with SDK values.
     */
    public interface HTMessageCallBack{

        //成功
        void onSuccess(HTMessage message);
        //失败
        void onFailure(HTMessage message);
        //进度
        void onProgress(int progress);
    }
}
