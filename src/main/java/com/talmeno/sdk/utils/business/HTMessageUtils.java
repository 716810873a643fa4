/*
 * Static helpers that build chat messages, convert them to and from collection JSON, and make sure
 * a media message's file exists locally before it is copied or forwarded. The factory methods give
 * each new message a fresh GUID and the current time. prepareFile tries three sources in order: a
 * file already at the per-type local path, a copy of the body's old local file, and a download
 * through loadMessageFile. loadMessageFile picks its download route from the qiniu and emotion
 * attributes, and updateHTMessageLocalPath then points the body at the new file.
 * prepareCopyMessage and getForWordMessage wrap prepareFile in a progress dialog, and forwarding
 * goes through showForwordDialog. The static htMessages buffer and timeStamp are shared state that
 * hanlerOffLineMsg sorts, reads and clears.
 */
package com.talmeno.sdk.utils.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmeno.api.response.collection.GetCollectionResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.forward.ForwardSingleActivity;
import com.talmeno.lelewl.model.InviteMessage;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.DateUtils;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageFileBody;
import com.talmeno.sdk.model.HTMessageImageBody;
import com.talmeno.sdk.model.HTMessageLocationBody;
import com.talmeno.sdk.model.HTMessageTextBody;
import com.talmeno.sdk.model.HTMessageVideoBody;
import com.talmeno.sdk.model.HTMessageVoiceBody;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 关于某一条消息的一个工具类
 */
public class HTMessageUtils {

    /**
     * Field names for a collected message. convertHTMessage2CollectString writes them and
     * convertCollectString2HTMessage reads the same ones back, so changing a value here makes
     * entries saved under the old name read back as null or 0. Neither method uses
     * JSON_KEY_CIRCLE_BACKGROUND.
     */
    public static final String JSON_KEY_MSG_ID = "msgId";
    public static final String JSON_KEY_FROM = "from";
    public static final String JSON_KEY_TO = "to";
    public static final String JSON_KEY_MSG_TIME = "msgTime";
    public static final String JSON_KEY_CHAT_TYPE = "chatType";
    public static final String JSON_KEY_MSG_TYPE = "msgType";
    public static final String JSON_KEY_LOCAL_PATH = "localPath";
    public static final String JSON_KEY_REMOTE_PATH = "remotePath";
    public static final String JSON_KEY_THUMBNAIL_REMOTEPATH = "thumbnailRemotePath";
    public static final String JSON_KEY_SECRET = "secret";
    public static final String JSON_KEY_THUMBNAIL_SECRET = "thumbnailSecret";
    public static final String JSON_KEY_WIDTH = "width";
    public static final String JSON_KEY_HEIGHT = "height";
    public static final String JSON_KEY_FILE_SIZE = "fileSize";
    public static final String JSON_KEY_FILE_NAME = "fileName";
    public static final String JSON_KEY_LATITUDE = "latitude";
    public static final String JSON_KEY_LONGITUDE = "longitude";
    public static final String JSON_KEY_ADDRESS = "address";
    public static final String JSON_KEY_AUDIO_DURATION = "audioDuration";
    public static final String JSON_KEY_EXT = "ext";
    public static final String JSON_KEY_BODY = "body";
    public static final String JSON_KEY_CIRCLE_BACKGROUND = "circle_background";
    /**
     * Key of the text inside a TEXT body; it is the only body field written for that type.
     */
    public static final String JSON_KEY_TEXT_CONTENT = "content";
    public static final String JSON_KEY_LOCALPATH_THUMBNAIL = "localPathThumbnail";
    public static final String JSON_KEY_VIDEO_DURATION = "videoDuration";

    /**
     * In this file JSON_KEY_ACTION names the attribute set on notify and call messages, and
     * JSON_KEY_USERID stores the current user's id in a collected item.
     */
    public static final String JSON_KEY_ACTION = "action";
    public static final String JSON_KEY_INVITER = "inviter";
    public static final String JSON_KEY_APPLYER = "applyer";
    public static final String JSON_KEY_REASON = "reason";
    public static final String JSON_KEY_DECLINER = "decliner";
    public static final String JSON_KEY_ACCEPTER = "accepter";
    public static final String JSON_KEY_GROUP_ID = "groupId";
    public static final String JSON_KEY_GROUP_NAME = "groupName";
    public static final String JSON_KEY_GROUP_DESCRIPTION = "groupDescription";
    public static final String JSON_KEY_GROUP_AVATAR = "groupAvatar";
    public static final String JSON_KEY_MEMBER_COUNT = "memberCount";
    public static final String JSON_KEY_MEMBER = "member";
    public static final String JSON_KEY_SESSION = "session";
    public static final String JSON_KEY_PASSWORD = "hx_password";
    public static final String JSON_KEY_UID = "uid";
    public static final String JSON_KEY_USERID = "userId";
    public static final String JSON_KEY_FXID = "fxid";
    public static final String JSON_KEY_NICK = "nick";
    public static final String JSON_KEY_AVATAR = "avatar";
    public static final String JSON_KEY_SIGN = "sign";
    public static final String JSON_KEY_PHONE = "phone";
    public static final String JSON_KEY_EMAIL = "email";
    public static final String JSON_KEY_COUNTRY = "country";
    public static final String JSON_KEY_PROVINCE = "province";
    public static final String JSON_KEY_CITY = "city";
    public static final String JSON_KEY_BIGREGIONS = "bigRegions";
    public static final String JSON_KEY_SEX = "sex";
    public static final String JSON_KEY_IS_VIDEO_CALL = "is_video_call";
    public static final String JSON_KEY_IS_VOICE_CALL = "is_voice_call";
    public static final String JSON_KEY_IS_COMING_CALL = "is_coming_call";
    public static final String JSON_KEY_DATA = "data";
    public static final String JSON_KEY_GUID = "attr_guid";
    /**
     * loadMessageFile reads this key and JSON_KEY_EMOTION with getIntAttribute, defaulting to 0. A
     * value of 1 in either sends the download through loadFileHasProgress instead of
     * loadFileFromHX.
     */
    public static final String JSON_KEY_QINIU = "qiniu";
    public static final String JSON_KEY_EMOTION = "emotion";

    /**
     * JSON_MESSAGE holds the same string as JSON_KEY_RED_MESSAGE and JSON_KEY_TRANSFER_MESSAGE, so
     * all three address one field of a JSON object.
     */
    public static final String JSON_KEY_SYSTEM_TITLE = "title";
    public static final String JSON_KEY_SYSTEM_DATE = "date";
    public static final String JSON_KEY_TYPE_RECALL = "message_recall";
    public static final String JSON_MESSAGE = "message";
    public static final String JSON_KEY_ROLE = "role";

    public static final String KEY_USER_INFO = "userInfo";
    public static final String KEY_CHANGE_TYPE = "type";
    public static final String KEY_GROUP_INFO = "groupInfo";


    /**
     * JSON_KEY_RED_ID and JSON_KEY_RED_TYPE share the strings "id" and "type" with the transfer
     * keys below, and "type" also with KEY_CHANGE_TYPE, so one object cannot hold two of them with
     * different values. convertRedGet2Notify reads the literal "userid", which equals
     * JSON_KEY_RED_USERID.
     */
    public static final String JSON_KEY_RED_ID = "id";
    public static final String JSON_KEY_RED_TYPE = "type";
    public static final String JSON_KEY_RED_MESSAGE = "message";
    public static final String JSON_KEY_RED_USERID = "userid";
    public static final String JSON_KEY_RED_IS_AVG = "isavg";

    public static final String JSON_KEY_TRANSFER_ID = "id";
    public static final String JSON_KEY_TRANSFER_TYPE = "type";
    public static final String JSON_KEY_TRANSFER_MESSAGE = "message";
    public static final String JSON_KEY_TRANSFERIS_MONEY = "money";
    /**
     * Same string as JSON_KEY_TRANSFERIS_MONEY, so either constant reads and writes the one
     * "money" field.
     */
    public static final String JSON_KEY_MONEY = "money";

    /**
     * Buffer of messages kept until hanlerOffLineMsg drains it: the entries are sorted by local
     * time, each produces one broadcast, and then the list is cleared. loadMessageList locks on
     * this list while reading it, so other threads that add to it need the same lock for the lock
     * to cover them.
     */
    public static List<HTMessage> htMessages = new ArrayList<HTMessage>();
    /**
     * Starts at the class-load time in milliseconds. hanlerOffLineMsg sets it to the newest local
     * time among the messages it drains, and leaves it as it is when no entry survives sorting.
     */
    public static long timeStamp = System.currentTimeMillis();

    /**
     * 将时间转换为时间戳
     * @param s
     * @return
     */
    public static long dateToStamp(String s) {
        // Value returned when parsing fails: a ParseException leaves the result at 0 instead of
        // throwing.
        long time = 0;
        // A new formatter is made on each call, because SimpleDateFormat keeps parse state between
        // calls and is not thread-safe, and this method is static.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Only ParseException is caught; a null s throws NullPointerException from replace, and
        // that exception reaches the caller.
        try {
            // The pattern "yyyy-MM-dd HH:mm:ss.SSS" is 23 characters long. The text is cut to 25
            // characters after "T" is turned into a space, and parse ignores any text left over
            // after a match. Input shorter than 25 characters is parsed whole.
            String text = s.replace("T", " ");
            Date date = simpleDateFormat.parse(text.substring(0, Math.min(25, text.length())));
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 从消息字符串中解析时间戳
     * @param msg
     * @return
     */
    public static long getTimeStamp(String msg) {
        // Takes the text between the first stamp=' and the next single quote and converts it with
        // dateToStamp. If the marker is missing, or nothing follows it, the current time is
        // returned instead; split drops trailing empty pieces, so "abc stamp='" yields one part
        // and falls through.
        long time;
        if (msg.contains("stamp='")){
            String[] s = msg.split("stamp='");
            if (s.length > 1){
                String msgTime = s[1];
                // indexOf finds the quote that closes the stamp. When s[1] has no quote it returns
                // -1, and substring throws StringIndexOutOfBoundsException.
                String dd = msgTime.substring(0, msgTime.indexOf("'"));
                // A stamp that dateToStamp cannot parse yields 0 here, not the current time.
                time = dateToStamp(dd);
                return time;
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * Drains htMessages: it sorts a copy by local time, moves timeStamp to the newest entry, sends
     * one ACTION_MESSAGE local broadcast per message and then clears the buffer. The broadcasts
     * carry no extras, so receivers learn only that messages arrived. An empty buffer changes
     * nothing.
     */
    public static void hanlerOffLineMsg(Context context){
        if (htMessages.size() != 0){
            List<HTMessage> timedMessageList = loadMessageList(HTMessageUtils.htMessages);
            // The list is sorted ascending, so its last element has the largest local time; for
            // times 10, 30, 20 timeStamp becomes 30. The old value is kept when loadMessageList
            // dropped every entry.
            timeStamp = timedMessageList.size() > 0 ? timedMessageList.get(timedMessageList.size() - 1).getLocalTime() : timeStamp;

            for (HTMessage htMessage : timedMessageList){
                // A new intent is built for each broadcast, and each one sets only the
                // ACTION_MESSAGE action.
                Intent intent = new Intent(HTAction.ACTION_MESSAGE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            // Cleared after the broadcasts so that the next call does not send them again.
            htMessages.clear();
        }
    }

    /**
     * 按本地时间排序消息
     */
    private static List<HTMessage> loadMessageList(final List<HTMessage> allMessage) {
        // Builds (local time, message) pairs so the sort compares plain times, and returns a new
        // list, leaving the order of allMessage as it was.
        final List<Pair<Long, HTMessage>> sortMessages = new ArrayList<Pair<Long, HTMessage>>();
        // Holds the input list's monitor for the whole read, sort and copy.
        synchronized (allMessage) {
            for (final HTMessage message : allMessage) {
                try {
                    // A null message, or a null boxed time unboxed by Long.valueOf, throws
                    // NullPointerException; the catch below drops that entry instead of failing
                    // the whole list.
                    final Long time = message.getLocalTime();
                    sortMessages.add(new Pair<Long, HTMessage>(Long.valueOf(time), message));
                } catch (NullPointerException e) {

                }
            }
            try {
                // A failing sort is only printed; the pairs keep whatever order the sort left them
                // in and are still returned.
                sortMessageByLastChatTime(sortMessages);
            } catch (final Exception exception) {
                exception.printStackTrace();
            }
            final List<HTMessage> messageList = new ArrayList<>();
            for (final Pair<Long, HTMessage> sortItem : sortMessages) {
                messageList.add(sortItem.second);
            }
            return messageList;
        }
    }

    /**
     * Sorts pairs in ascending order of their time, oldest first, so times 30, 10, 20 become 10,
     * 20, 30. Collections.sort is stable, so pairs with equal times keep their input order.
     */
    private static void sortMessageByLastChatTime(final List<Pair<Long, HTMessage>> msgs) {
        Collections.sort(msgs, new Comparator<Pair<Long, HTMessage>>() {
            @Override
            public int compare(final Pair<Long, HTMessage> con1, final Pair<Long, HTMessage> con2) {
                // longValue() compares the numbers themselves. Using == on two Long objects would
                // compare references and could report equal times as different outside the small
                // cached range.
                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * 创建一条通告消息
     * @param chatType
     * @param from
     * @param content
     * @return
     */
    public static HTMessage createBaseNotifyMessage(int chatType, String from, String content){
        // Builds a received, acknowledged TEXT message that carries content as a notice. The
        // parameter named from goes into To, and From becomes the current user's id, so
        // getUserInfo() must not be null. The id is a fresh GUID and the action attribute is
        // "10003"; creatWithDrowMsgToNotify later replaces the id and the sender.
        HTMessage message = new HTMessage();
        message.setMsgId(StringUtil.RandomGUID());
        message.setTo(from);
        // Local time and message time come from two separate clock reads, so they can differ by a
        // millisecond.
        message.setLocalTime(System.currentTimeMillis());
        message.setMsgTime(System.currentTimeMillis());
        message.setFrom(HTApp.getInstance().getUserInfo().getUserId());
        message.setDirect(HTMessage.Direct.RECEIVE.ordinal());
        message.setChatType(chatType);
        message.setStatus(HTMessage.Status.ACKED.ordinal());
        message.setType(HTMessage.Type.TEXT.ordinal());
        HTMessageTextBody txtBody = new HTMessageTextBody();
        txtBody.setContent(content);
        message.setBody(txtBody);
        message.setAttribute(JSON_KEY_ACTION, "10003");
        return message;
    }

    /**
     * Same shape as createBaseNotifyMessage, except that from, to and direct come from the caller,
     * the text is callStr and the action attribute is "10004". It does not read the current user.
     */
    public static HTMessage createBaseCallMessage(int chatType,int direct,String from,String to,String callStr){
        HTMessage message = new HTMessage();
        message.setMsgId(StringUtil.RandomGUID());
        message.setTo(to);
        message.setLocalTime(System.currentTimeMillis());
        message.setMsgTime(System.currentTimeMillis());
        message.setFrom(from);
        message.setDirect(direct);
        message.setChatType(chatType);
        message.setStatus(HTMessage.Status.ACKED.ordinal());
        message.setType(HTMessage.Type.TEXT.ordinal());
        HTMessageTextBody txtBody = new HTMessageTextBody();
        txtBody.setContent(callStr);
        message.setBody(txtBody);
        message.setAttribute(JSON_KEY_ACTION, "10004");
        return message;
    }


    /**
     * 创建透传消息
     * @return
     */
    public static CmdMessage createBaseCmdMessage(){
        // The sender is the current user's fxid, not the user id that createBaseNotifyMessage
        // uses, so getUserInfo() must not be null. Chat type starts as single chat, and no
        // recipient or body is set here.
        CmdMessage cmdMessage = new CmdMessage();
        cmdMessage.setFrom(HTApp.getInstance().getUserInfo().getFxid());
        cmdMessage.setTime(System.currentTimeMillis());
        cmdMessage.setMsgId(StringUtil.RandomGUID());
        cmdMessage.setChatType(HTMessage.ChatType.SingleChat.ordinal());
        return cmdMessage;
    }

    /**
     * Sets only the time, a fresh GUID as id and group id "0"; every other field keeps
     * InviteMessage's defaults.
     */
    public static InviteMessage createBaseInviteMessage() {
        InviteMessage msg = new InviteMessage();
        msg.setTime(System.currentTimeMillis());
        msg.setId(StringUtil.RandomGUID());
        msg.setGroupId("0");
        return msg;
    }

    /**
     * 构建一条撤回消息通知消息
     *
     * @return
     */
    public static HTMessage creatWithDrowMsgToNotify(HTMessage message) {

        // Builds the notice text. It is a fixed string when the current user sent the withdrawn
        // message, and otherwise a format string filled with the sender's nick.
        String contentStr = "";
        // getUserInfo() must be non-null. For another sender not stored locally, the raw id is
        // shown instead of the nick.
        if (HTApp.getInstance().getUserInfo().getUserId().equals(message.getFrom())) {// 如果是自己撤回的消息
            contentStr = HTApp.getContext().getString(R.string.revoke_content);
        } else { // 如果是别人撤回的消息
            // 获取用户信息
            User user = HTClient.getInstance().getHtModel().getUserInfoInLocal(message.getFrom());
            String nick = user != null ? user.getNick() : message.getFrom();
            contentStr = String.format(HTApp.getContext().getString(R.string.revoke_content_someone), nick);
        }

        // Uses the withdrawn message's chat type and To. createBaseNotifyMessage puts that To into
        // the notice's To and sets From to the current user, which the following steps replace.
        HTMessage notifyMessage = createBaseNotifyMessage(message.getChatType(), message.getTo(), contentStr);

        // 撤回方的消息id需要和通知消息的id保持一致
        notifyMessage.setMsgId(message.getMsgId());
        // Attributes the notice to the sender of the withdrawn message, replacing the current
        // user's id that createBaseNotifyMessage set.
        notifyMessage.setFrom(message.getFrom());
        return notifyMessage;
    }

    /**
     * 复制消息前，准备处理
     *
     * @param context
     * @param htMessage
     * @param callBack
     */
    public static void prepareCopyMessage(Context context, HTMessage htMessage, final HTClient.HTCallBack callBack) {
        // Shows a spinner before any work starts, so this must run on the UI thread with a Context
        // that can host a dialog. TEXT messages need no file and succeed at once. Every other type
        // goes through prepareFile, and the dialog closes on success, on error or when a message
        // is returned, but stays open while progress is reported.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();
        if (htMessage.getType() == HTMessage.Type.TEXT.ordinal()) {
            callBack.onSuccess();
            progressDialog.dismiss();
        } else {
            prepareFile(context, htMessage, new HTClient.HTCallBack() {
                @Override
                public void onSuccess() {
                    // Both onSuccess and onTransObj close the dialog; prepareFile itself reports
                    // its results through onTransObj or onError.
                    callBack.onSuccess();
                    progressDialog.dismiss();
                }

                @Override
                public void onError(String msg) {
                    callBack.onError(msg);
                    progressDialog.dismiss();
                }

                @Override
                public void onProgress(int progress) {
                    callBack.onProgress(progress);
                }

                @Override
                public void onTransObj(Object obj) {
                    // Passes on the message, whose body may now point at the new local file.
                    callBack.onTransObj(obj);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * 获得要转发的消息
     *
     * @param context
     * @param cachedMsg
     */
    public static void getForWordMessage(final Context context, final HTMessage cachedMsg, int GroupChat) {
        // Works like prepareCopyMessage, but its final step opens the forward screen. TEXT
        // messages are forwarded at once; other types are forwarded only after prepareFile returns
        // a message through onTransObj. GroupChat is handed to showForwordDialog unchanged.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();
        if (cachedMsg.getType() == HTMessage.Type.TEXT.ordinal()) {//文字类型
            progressDialog.dismiss();
            showForwordDialog(context, GroupChat, cachedMsg);
        } else {
            prepareFile(context, cachedMsg, new HTClient.HTCallBack() {
                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                }

                @Override
                public void onError(String msg) {
                    progressDialog.dismiss();
                    // The error text from the file route is shown as a short toast, and nothing is
                    // forwarded.
                    T.showShort(msg);
                }

                @Override
                public void onProgress(int progress) {
                    progressDialog.setProgress(progress);
                }

                @Override
                public void onTransObj(Object obj) {
                    // Closes the dialog, then opens the forward screen with the message
                    // prepareFile returned, which may carry an updated local path.
                    progressDialog.dismiss();
                    HTMessage message = (HTMessage) obj;
                    showForwordDialog(context, GroupChat, message);
                }
            });
        }

    }

    /**
     * Stores the message in the model's cachedMsg field and in the database before starting
     * ForwardSingleActivity with only its msgId, so the message is already stored under that id
     * when the activity starts. No FLAG_ACTIVITY_NEW_TASK is added, so context needs to be an
     * Activity.
     */
    private static void showForwordDialog(Context context, int GroupChat, HTMessage cachedMsg) {
        // 缓存要转发的消息
        HTClient.getInstance().getHtModel().cachedMsg = cachedMsg;
        HTDatabaseManager.getInstance().saveHTMessage(cachedMsg);
        Intent intent = new Intent(context, ForwardSingleActivity.class);
        intent.putExtra("msgId", cachedMsg.getMsgId());
        context.startActivity(intent);
    }

    /**
     * 准备文件：本地不存在时复制旧的本地文件，或从远程下载
     *
     * @param context
     * @param message
     */
    public static void prepareFile(final Context context, HTMessage message, final HTClient.HTCallBack uiCallback) {
        String fileName = "", remotePath = "", oldLocalPath = "";
        String newLocalPath = null;

        int type = message.getType();
        if (type == HTMessage.Type.IMAGE.ordinal()) {
            HTMessageImageBody imageBody = (HTMessageImageBody) message.getBody();
            // toLocalFileName keeps only the last path segment, so a name that contains
            // directories still lands directly in the image folder.
            fileName = toLocalFileName(imageBody.getFileName());
            oldLocalPath = imageBody.getLocalPath();
            remotePath = imageBody.getRemotePath();
            newLocalPath = HTPathUtils.getInstance().getLocalImagePath().getAbsolutePath() + "/" + fileName;
        } else if (type == HTMessage.Type.VOICE.ordinal()) {
            HTMessageVoiceBody voiceBody = (HTMessageVoiceBody) message.getBody();
            fileName = toLocalFileName(voiceBody.getFileName());
            remotePath = voiceBody.getRemotePath();
            oldLocalPath = voiceBody.getLocalPath();
            newLocalPath = HTPathUtils.getInstance().getLocalVoicePath().getAbsolutePath() + "/" + fileName;
        } else if (type == HTMessage.Type.TEXT.ordinal()) {
            // A TEXT body's content fills the old-path slot and no target folder is set. Both
            // dialog callers in this file handle TEXT before calling here.
            oldLocalPath = ((HTMessageTextBody) message.getBody()).getContent();

        } else if (type == HTMessage.Type.FILE.ordinal()) {
            HTMessageFileBody fileBody = (HTMessageFileBody) message.getBody();
            fileName = toLocalFileName(fileBody.getFileName());
            oldLocalPath = fileBody.getLocalPath();
            remotePath = fileBody.getRemotePath();
            newLocalPath = HTPathUtils.getInstance().getLocalFilePath().getAbsolutePath() + "/" + fileName;
        } else if (type == HTMessage.Type.VIDEO.ordinal()) {
            HTMessageVideoBody videoBody = (HTMessageVideoBody) message.getBody();
            fileName = toLocalFileName(videoBody.getFileName());
            oldLocalPath = videoBody.getLocalPath();
            remotePath = videoBody.getRemotePath();
            newLocalPath = HTPathUtils.getInstance().getLocalVideoPath().getAbsolutePath() + "/" + fileName;

        } else if (type == HTMessage.Type.LOCATION.ordinal()) {
            HTMessageLocationBody locationBody = (HTMessageLocationBody) message.getBody();
            fileName = toLocalFileName(locationBody.getFileName());
            oldLocalPath = locationBody.getLocalPath();
            remotePath = locationBody.getRemotePath();
            // Location files go to the temp folder, not to a folder of their own.
            newLocalPath = HTPathUtils.getInstance().getLocalTempPath().getAbsolutePath() + "/" + fileName;
        }

        // 文件名为空时，用远程地址中的文件名
        if (TextUtils.isEmpty(fileName)) {
            // With an empty name the target ends with the folder's "/", and the name
            // FileUtil.getFileNameWithEx takes from remotePath completes it: if that name is
            // abc.jpg, an image target becomes <image folder>/abc.jpg.
            newLocalPath += toLocalFileName(FileUtil.getFileNameWithEx(remotePath));
        }

        // 判断该文件是否存在在本地
        if (!TextUtils.isEmpty(newLocalPath) && new File(newLocalPath).exists()) {
            // The file is already at the target, so the message goes back unchanged and its body
            // keeps whatever local path it had.
            uiCallback.onTransObj(message);
        } else { // 本地不存在该文件
            // 旧本地文件地址不等于空，则需要对这个文件进行复制到生成文件地址
            boolean isOldLocalFileExit = false;
            if (!TextUtils.isEmpty(oldLocalPath)) {
                File oldLocalFile = new File(oldLocalPath);
                if (oldLocalFile.exists()) {// 旧文件在本地是存在的
                    isOldLocalFileExit = true;
                    try {
                        // Copies the file into the per-type folder, then points the body at the
                        // copy. If the copy throws IOException, the message is still passed on
                        // with its old path, and because isOldLocalFileExit stays true no download
                        // is tried.
                        FileUtil.copyFile(oldLocalFile, newLocalPath);
                        // 更新消息中的文件地址
                        message = updateHTMessageLocalPath(newLocalPath, message);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    uiCallback.onTransObj(message);
                }
            }

            if (!isOldLocalFileExit) {// 旧文件在本地不存在
                // A download needs both a message id and a remote path. loadMessageFile then
                // writes the file and returns the updated message through onTransObj.
                if (!TextUtils.isEmpty(message.getMsgId()) && !TextUtils.isEmpty(remotePath)) {
                    loadMessageFile(message, false, context, new HTClient.HTCallBack() {
                        @Override
                        public void onSuccess() {
                            uiCallback.onSuccess();
                        }

                        @Override
                        public void onError(String msg) {
                            uiCallback.onError(msg);
                        }

                        @Override
                        public void onProgress(int progress) {
                            uiCallback.onProgress(progress);
                        }

                        @Override
                        public void onTransObj(Object obj) {
                            HTMessage newMessage = (HTMessage) obj;
                            uiCallback.onTransObj(newMessage);
                        }
                    });
                } else { // 都没有就没办法了
                    // There is no local file and nothing to download, so the message goes back as
                    // it is and the caller deals with the missing file.
                    uiCallback.onTransObj(message);
                }
            }
        }

    }

    /**
     * 加载文件到本地
     * @param htMessage
     * @param isThumbnail
     * @param context
     * @param callBack
     */
    public static void loadMessageFile(final HTMessage htMessage, final boolean isThumbnail, Context context, final HTClient.HTCallBack callBack){
        // Per type, localPath receives the body's local path, remotePath its remote path and
        // secret its secret. isThumbnail switches these to the thumbnail fields where a type has
        // them.
        String fileName = "", secret = "", localPath = "", remotePath = "", filePath = null;

        // Each listed branch sets fileName and a filePath in its type's folder. TEXT and any other
        // unlisted type set nothing, so remotePath stays "" and the method ends with the "远程路径空"
        // error.
        int type = htMessage.getType();
        if (type == HTMessage.Type.VOICE.ordinal()){
            HTMessageVoiceBody voiceBody = (HTMessageVoiceBody) htMessage.getBody();
            fileName = toLocalFileName(voiceBody.getFileName());
            filePath = HTPathUtils.getInstance().getLocalVoicePath().getAbsolutePath() + "/" + fileName;
            localPath = voiceBody.getLocalPath();
            remotePath = voiceBody.getRemotePath();
            secret = voiceBody.getSecret();
        } else if (type == HTMessage.Type.IMAGE.ordinal()){
            HTMessageImageBody imageBody = (HTMessageImageBody) htMessage.getBody();
            fileName = toLocalFileName(imageBody.getFileName());
            if (isThumbnail){
                // The thumbnail is stored beside the full image with a th_ prefix, so a.jpg
                // becomes th_a.jpg in the image folder. Both branches pass the full image's local
                // path as localPath.
                filePath = HTPathUtils.getInstance().getLocalImagePath().getAbsolutePath() + "/th_" + fileName;
                remotePath = imageBody.getThumbnailRemotePath();
                secret = imageBody.getThumbnailSecret();
                localPath = imageBody.getLocalPath();
            } else {
                filePath = HTPathUtils.getInstance().getLocalImagePath().getAbsolutePath() + "/" + fileName;
                remotePath = imageBody.getRemotePath();
                secret = imageBody.getSecret();
                localPath = imageBody.getLocalPath();
            }
        } else if (type == HTMessage.Type.FILE.ordinal()) {
            HTMessageFileBody fileBody = (HTMessageFileBody) htMessage.getBody();
            fileName = toLocalFileName(fileBody.getFileName());
            localPath = fileBody.getLocalPath();
            filePath = HTPathUtils.getInstance().getLocalFilePath().getAbsolutePath() + "/" + fileName;
            remotePath = fileBody.getRemotePath();
            secret = fileBody.getSecret();
        } else if (type == HTMessage.Type.VIDEO.ordinal()){
            HTMessageVideoBody videoBody = (HTMessageVideoBody) htMessage.getBody();
            if (isThumbnail){
                fileName = toLocalFileName(videoBody.getFileName());
                // A null name becomes "" here so that filePath below ends with "/" and the remote
                // name can be appended to it; "/" + null would give "/null".
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "";
                }
                // 如果文件名不为空
                if (!TextUtils.isEmpty(fileName)) {
                    // Video thumbnails are always saved as PNG with a th_ prefix, in the same form
                    // that updateHTMessageLocalPath builds for the video's thumbnail path.
                    fileName = "th_" + FileUtil.getFileNameNoEx(fileName) + ".png";
                }
                localPath = videoBody.getLocalPathThumbnail();
                // Thumbnails go to the thumb folder. updateHTMessageLocalPath tells a thumbnail
                // from the video by this folder prefix.
                filePath = HTPathUtils.getInstance().getLocalThumbPath().getAbsolutePath() + "/" + fileName;
                remotePath = videoBody.getThumbnailRemotePath();
                secret = videoBody.getThumbnailSecret();
            } else {
                fileName = toLocalFileName(videoBody.getFileName());
                localPath = videoBody.getLocalPath();
                filePath = HTPathUtils.getInstance().getLocalVideoPath().getAbsolutePath() + "/" + fileName;
                remotePath = videoBody.getRemotePath();
                secret = videoBody.getSecret();
            }
        } else if (type == HTMessage.Type.LOCATION.ordinal()){
            HTMessageLocationBody locationBody = (HTMessageLocationBody) htMessage.getBody();
            fileName = toLocalFileName(locationBody.getFileName());
            localPath = locationBody.getLocalPath();
            remotePath = locationBody.getRemotePath();
            // Location bodies have no secret, so secret stays "" for them.
            filePath = HTPathUtils.getInstance().getLocalTempPath().getAbsolutePath() + "/" + fileName;
        }

        // 重新为file filePath赋值
        final String finalFilePath = TextUtils.isEmpty(fileName) ? filePath + toLocalFileName(FileUtil.getFileNameWithEx(remotePath)) : filePath;

        // Before this check, finalFilePath was built: when fileName is empty it is filePath,
        // ending in "/", plus the name taken from remotePath; otherwise it is filePath as built.
        // It is final so the download callbacks can read it.
        if (!TextUtils.isEmpty(remotePath)){
            // Both attribute flags default to 0 when absent; either one equal to 1 selects the
            // direct download with progress into finalFilePath.
            int qiniuFlag = htMessage.getIntAttribute(JSON_KEY_QINIU, 0);
            int emotionFlag = htMessage.getIntAttribute(JSON_KEY_EMOTION, 0);
            if (qiniuFlag == 1 || emotionFlag == 1){
                new HTHttpUtils(context).loadFileHasProgress(remotePath, finalFilePath, new HTHttpUtils.ProgressDownloadCallBack() {
                    @Override
                    public void onSuccess() {
                        // After a successful download the body is pointed at finalFilePath and the
                        // message goes to onTransObj; this route never calls callBack.onSuccess.
                        HTMessage message = updateHTMessageLocalPath(finalFilePath, htMessage);
                        callBack.onTransObj(message);
                    }

                    @Override
                    public void onProgress(int pro) {
                        callBack.onProgress(pro);
                    }

                    @Override
                    public void onFailure() {
                        // A failure reports a fixed message and leaves the body unchanged.
                        callBack.onError("从七牛下载失败");
                    }
                });
                // Returns here so the second download route below is not started as well.
                return;
            }

            // Default route: localPath, remotePath and secret from the type branch are handed to
            // loadFileFromHX together with the target path.
            new HTHttpUtils(context).loadFileFromHX(localPath, remotePath, secret, finalFilePath, new HTClient.HTCallBack() {
                @Override
                public void onSuccess() {
                    HTMessage message = updateHTMessageLocalPath(finalFilePath, htMessage);
                    callBack.onTransObj(message);
                }

                @Override
                public void onError(String msg) {
                    callBack.onError(msg);
                }

                @Override
                public void onProgress(int progress) {
                    callBack.onProgress(progress);
                }

                // This route reports results only through onSuccess, onError and onProgress; any
                // object delivered here is dropped.
                @Override
                public void onTransObj(Object obj) {

                }
            });
        } else {
            // An empty remote path ends here with an error and no download, and every TEXT message
            // takes this path.
            callBack.onError("远程路径空");
        }
    }

    /**
     * 更新消息中的本地地址
     * @param newLocalPath
     * @param message
     * @return
     */
    public static HTMessage updateHTMessageLocalPath(String newLocalPath, HTMessage message){
        // Rewrites the body's local path in place to newLocalPath, the file just written, and
        // returns the same message object. For video a path in the thumbnail folder is the
        // thumbnail's; the video itself also gets its thumbnail's usual path. Text and unlisted
        // types come back untouched.
        int type = message.getType();
        if (type == HTMessage.Type.IMAGE.ordinal()){
            HTMessageImageBody imageBody = (HTMessageImageBody) message.getBody();
            imageBody.setLocalPath(newLocalPath);
            message.setBody(imageBody);
        } else if (type == HTMessage.Type.VOICE.ordinal()){
            HTMessageVoiceBody voiceBody = (HTMessageVoiceBody) message.getBody();
            voiceBody.setLocalPath(newLocalPath);
            message.setBody(voiceBody);
        } else if (type == HTMessage.Type.TEXT.ordinal()){

        } else if (type == HTMessage.Type.FILE.ordinal()){
            HTMessageFileBody fileBody = (HTMessageFileBody) message.getBody();
            fileBody.setLocalPath(newLocalPath);
            message.setBody(fileBody);
        } else if (type == HTMessage.Type.VIDEO.ordinal()){
            HTMessageVideoBody videoBody = (HTMessageVideoBody) message.getBody();
            String fileName = toLocalFileName(videoBody.getFileName());
            // A path under the thumb folder marks a thumbnail: <thumb folder>/th_clip.png sets
            // only the thumbnail path, while <video folder>/clip.mp4 sets the video path. The
            // trailing "/" keeps a sibling folder whose name merely starts with the thumb folder's
            // name from matching.
            if (newLocalPath.startsWith(HTPathUtils.getInstance().getLocalThumbPath().getAbsolutePath() + "/")) {
                videoBody.setLocalPathThumbnail(newLocalPath);
            } else {
                videoBody.setLocalPath(newLocalPath);
                videoBody.setLocalPathThumbnail(HTPathUtils.getInstance().getLocalThumbPath().getAbsolutePath() + "/th_" + FileUtil.getFileNameNoEx(fileName) + ".png");
            }
            message.setBody(videoBody);
        } else if (type == HTMessage.Type.LOCATION.ordinal()){
            HTMessageLocationBody body = (HTMessageLocationBody) message.getBody();
            body.setLocalPath(newLocalPath);
            message.setBody(body);
        }
        return message;
    }

    /**
     * 取文件名的最后一段，用于拼接本地路径
     */
    private static String toLocalFileName(String name) {
        // Reduces a name to its last segment with File.getName, so a joined path stays inside the
        // target folder: a/b/c.jpg becomes c.jpg and ../x.png becomes x.png, while "." and ".."
        // become "". Null and "" are returned as given, so callers check TextUtils.isEmpty
        // afterwards.
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        String baseName = new File(name).getName();
        if (".".equals(baseName) || "..".equals(baseName)) {
            return "";
        }
        return baseName;
    }

    /**
     * 标记为已读
     */
    public static HTMessage updateHTMessage(HTMessage message){
        // Sets READ on the passed instance, writes it through the message manager and returns the
        // same object.
        message.setStatus(HTMessage.Status.READ.ordinal());
        HTClient.getInstance().getMessageManager().updateMessageInDB(message);
        return message;
    }

    public static HTMessage updateHTMessageCmdAsk(HTMessage message){
        // Same as updateHTMessage, but sets ACKED instead.
        message.setStatus(HTMessage.Status.ACKED.ordinal());
        HTClient.getInstance().getMessageManager().updateMessageInDB(message);
        return message;
    }

    /**
     * 将当前dbmessage转成收藏需要保存的字符串
     * @param dbMessage
     * @return
     */
    public static String convertHTMessage2CollectString(HTMessage dbMessage){
        // Produces a one-element JSON array holding one item: the current user's id, the message's
        // header fields, a per-type body object under body, and an ext object. Any exception is
        // recorded and "" is returned, so an empty string means the conversion failed.
        try {
            JSONArray array = new JSONArray();
            JSONObject extJson = new JSONObject();
            JSONObject itemObj = new JSONObject();
            itemObj.put(JSON_KEY_USERID, HTApp.getInstance().getUserInfo().getUserId());
            itemObj.put(JSON_KEY_MSG_ID, dbMessage.getMsgId());
            itemObj.put(JSON_KEY_FROM, dbMessage.getFrom());
            itemObj.put(JSON_KEY_TO, dbMessage.getTo());
            itemObj.put(JSON_KEY_MSG_TIME, dbMessage.getMsgTime());
            itemObj.put(JSON_KEY_CHAT_TYPE, dbMessage.getChatType());
            // The type is stored as the enum ordinal, and convertCollectString2HTMessage compares
            // it against the same ordinals, so reordering HTMessage.Type changes how stored items
            // read back.
            itemObj.put(JSON_KEY_MSG_TYPE, dbMessage.getType());

            JSONObject bodyObj = new JSONObject();
            int type = dbMessage.getType();
            if (type == HTMessage.Type.TEXT.ordinal()){
                HTMessageTextBody textBody = (HTMessageTextBody) dbMessage.getBody();
                bodyObj.put(JSON_KEY_TEXT_CONTENT, textBody.getContent());
            } else if (type == HTMessage.Type.IMAGE.ordinal()){
                HTMessageImageBody imageBody = (HTMessageImageBody) dbMessage.getBody();
                bodyObj.put(JSON_KEY_LOCAL_PATH, imageBody.getLocalPath());
                bodyObj.put(JSON_KEY_REMOTE_PATH, imageBody.getRemotePath());
                bodyObj.put(JSON_KEY_SECRET, imageBody.getSecret());
                bodyObj.put(JSON_KEY_THUMBNAIL_REMOTEPATH, imageBody.getThumbnailRemotePath());
                bodyObj.put(JSON_KEY_THUMBNAIL_SECRET, imageBody.getThumbnailSecret());
                bodyObj.put(JSON_KEY_FILE_SIZE, imageBody.getFileSize());
                bodyObj.put(JSON_KEY_FILE_NAME, imageBody.getFileName());
                bodyObj.put(JSON_KEY_WIDTH, imageBody.getWidith());
                bodyObj.put(JSON_KEY_HEIGHT, imageBody.getHeight());
            } else if (type == HTMessage.Type.VIDEO.ordinal()){
                HTMessageVideoBody videoBody = (HTMessageVideoBody) dbMessage.getBody();
                bodyObj.put(JSON_KEY_FILE_NAME, videoBody.getFileName());
                bodyObj.put(JSON_KEY_LOCAL_PATH, videoBody.getLocalPath());
                bodyObj.put(JSON_KEY_LOCALPATH_THUMBNAIL, videoBody.getLocalPathThumbnail());
                bodyObj.put(JSON_KEY_VIDEO_DURATION, videoBody.getVideoDuration());
                bodyObj.put(JSON_KEY_REMOTE_PATH, videoBody.getRemotePath());
                bodyObj.put(JSON_KEY_SECRET, videoBody.getSecret());
                bodyObj.put(JSON_KEY_THUMBNAIL_REMOTEPATH, videoBody.getThumbnailRemotePath());
                bodyObj.put(JSON_KEY_THUMBNAIL_SECRET, videoBody.getThumbnailSecret());
            } else if (type == HTMessage.Type.LOCATION.ordinal()){
                HTMessageLocationBody locationBody = (HTMessageLocationBody) dbMessage.getBody();
                // Location keeps only the address and coordinates; no file path is stored for it.
                bodyObj.put(JSON_KEY_ADDRESS, locationBody.getAddress());
                bodyObj.put(JSON_KEY_LATITUDE, locationBody.getLatitude());
                bodyObj.put(JSON_KEY_LONGITUDE, locationBody.getLongitude());
            } else if (type == HTMessage.Type.VOICE.ordinal()){
                HTMessageVoiceBody voiceBody = (HTMessageVoiceBody) dbMessage.getBody();
                bodyObj.put(JSON_KEY_LOCAL_PATH, voiceBody.getLocalPath());
                bodyObj.put(JSON_KEY_AUDIO_DURATION, voiceBody.getAudioDuration());
                bodyObj.put(JSON_KEY_FILE_NAME, voiceBody.getFileName());
                bodyObj.put(JSON_KEY_REMOTE_PATH, voiceBody.getRemotePath());
                bodyObj.put(JSON_KEY_SECRET, voiceBody.getSecret());
            } else if (type == HTMessage.Type.FILE.ordinal()){
                HTMessageFileBody fileBody = (HTMessageFileBody) dbMessage.getBody();
                bodyObj.put(JSON_KEY_LOCAL_PATH, fileBody .getLocalPath());
                bodyObj.put(JSON_KEY_FILE_NAME, fileBody .getFileName());
                bodyObj.put(JSON_KEY_FILE_SIZE, fileBody .getFileSize());
                bodyObj.put(JSON_KEY_REMOTE_PATH, fileBody .getRemotePath());
                bodyObj.put(JSON_KEY_SECRET, fileBody .getSecret());
                // FILE is the only type that fills ext, repeating the size and remote path. The
                // reader prefers these ext values over the body's when ext is present. For every
                // other type ext stays an empty object.
                extJson.put(JSON_KEY_FILE_SIZE, fileBody .getFileSize());
                extJson.put(JSON_KEY_REMOTE_PATH, fileBody.getRemotePath());
            }
            itemObj.put(JSON_KEY_BODY, bodyObj);
            itemObj.put(JSON_KEY_EXT, extJson);
            array.add(itemObj);
            return array.toJSONString();
        } catch (final Exception exception) {
            CrashHandler.getInstance().RecordException(exception);
        }
        return "";
    }

    /**
     * 将收藏信息转成消息
     * @param favInfo
     * @return
     */
    public static HTMessage convertCollectString2HTMessage(GetCollectionResponse.ResponseDataBean.FavInfo favInfo){
        // Rebuilds a message from a stored collection entry. Direction is always RECEIVE and
        // status is ACKED, whoever the sender was. The body is parsed from favInfo.getBody() as a
        // JSON object with the same keys the writer uses; an unlisted type gets no body.
        try {
            HTMessage htMessage = new HTMessage();
            htMessage.setMsgId(favInfo.getMsgGuid());
            htMessage.setTo("" + favInfo.getToUser());
            htMessage.setFrom("" + favInfo.getFromUser());
            htMessage.setLocalTime(System.currentTimeMillis());
            // Message time is stored as milliseconds in text: empty means now, and non-numeric
            // text throws NumberFormatException, which makes the method return null.
            long msgTime = TextUtils.isEmpty(favInfo.getMsgTime()) ? System.currentTimeMillis() : Long.parseLong(favInfo.getMsgTime());
            htMessage.setMsgTime(msgTime);
            htMessage.setDirect(HTMessage.Direct.RECEIVE.ordinal());
            htMessage.setChatType(favInfo.getChatType());
            htMessage.setStatus(HTMessage.Status.ACKED.ordinal());
            htMessage.setType(favInfo.getMsgType());
            try {
                String time = favInfo.getCreateTime();
                // Local time takes the entry's create time in the form yyyy-MM-dd HH:mm:ss. If
                // parsing fails, the exception is recorded and the current time set above stays.
                htMessage.setLocalTime(DateUtils.StringToDate(time, "yyyy-MM-dd HH:mm:ss").getTime());
            } catch (final Exception exception) {
                CrashHandler.getInstance().RecordException(exception);
            }

            if (favInfo.getMsgType() == HTMessage.Type.TEXT.ordinal()){
                JSONObject jsonObject = JSON.parseObject(favInfo.getBody());
                HTMessageTextBody txtBody = new HTMessageTextBody();
                txtBody.setContent(jsonObject.getString(JSON_KEY_TEXT_CONTENT));
                htMessage.setBody(txtBody);
            } else if (favInfo.getMsgType() == HTMessage.Type.IMAGE.ordinal()){
                JSONObject jsonObject = JSON.parseObject(favInfo.getBody());
                HTMessageImageBody imageBody = new HTMessageImageBody();
                imageBody.setLocalPath(jsonObject.getString(JSON_KEY_LOCAL_PATH));
                imageBody.setRemotePath(jsonObject.getString(JSON_KEY_REMOTE_PATH));
                imageBody.setSecret(jsonObject.getString(JSON_KEY_SECRET));
                imageBody.setThumbnailRemotePath(jsonObject.getString(JSON_KEY_THUMBNAIL_REMOTEPATH));
                imageBody.setThumbnailSecret(jsonObject.getString(JSON_KEY_THUMBNAIL_SECRET));
                imageBody.setFileSize(jsonObject.getLongValue(JSON_KEY_FILE_SIZE));
                imageBody.setFileName(jsonObject.getString(JSON_KEY_FILE_NAME));
                imageBody.setWidith(jsonObject.getIntValue(JSON_KEY_WIDTH));
                imageBody.setHeight(jsonObject.getIntValue(JSON_KEY_HEIGHT));
                htMessage.setBody(imageBody);
            } else if (favInfo.getMsgType() == HTMessage.Type.VIDEO.ordinal()){
                JSONObject jsonObject = JSON.parseObject(favInfo.getBody());
                HTMessageVideoBody videoBody = new HTMessageVideoBody();
                videoBody.setFileName(jsonObject.getString(JSON_KEY_FILE_NAME));
                videoBody.setLocalPath(jsonObject.getString(JSON_KEY_LOCAL_PATH));
                videoBody.setLocalPathThumbnail(jsonObject.getString(JSON_KEY_LOCALPATH_THUMBNAIL));
                videoBody.setThumbnailSecret(jsonObject.getString(JSON_KEY_THUMBNAIL_SECRET));
                videoBody.setVideoDuration(jsonObject.getIntValue(JSON_KEY_VIDEO_DURATION));
                videoBody.setRemotePath(jsonObject.getString(JSON_KEY_REMOTE_PATH));
                videoBody.setSecret(jsonObject.getString(JSON_KEY_SECRET));
                videoBody.setThumbnailRemotePath(jsonObject.getString(JSON_KEY_THUMBNAIL_REMOTEPATH));
                htMessage.setBody(videoBody);
            } else if (favInfo.getMsgType() == HTMessage.Type.LOCATION.ordinal()){
                JSONObject jsonObject = JSON.parseObject(favInfo.getBody());
                HTMessageLocationBody locationBody = new HTMessageLocationBody();
                locationBody.setAddress(jsonObject.getString(JSON_KEY_ADDRESS));
                locationBody.setLatitude(jsonObject.getDouble(JSON_KEY_LATITUDE));
                locationBody.setLongitude(jsonObject.getDouble(JSON_KEY_LONGITUDE));
                htMessage.setBody(locationBody);
            } else if (favInfo.getMsgType() == HTMessage.Type.VOICE.ordinal()){
                JSONObject jsonObject = JSON.parseObject(favInfo.getBody());
                HTMessageVoiceBody voiceBody = new HTMessageVoiceBody();
                voiceBody.setLocalPath(jsonObject.getString(JSON_KEY_LOCAL_PATH));
                voiceBody.setAudioDuration(jsonObject.getIntValue(JSON_KEY_AUDIO_DURATION));
                voiceBody.setFileName(jsonObject.getString(JSON_KEY_FILE_NAME));
                voiceBody.setRemotePath(jsonObject.getString(JSON_KEY_REMOTE_PATH));
                voiceBody.setSecret(jsonObject.getString(JSON_KEY_SECRET));
                htMessage.setBody(voiceBody);
            } else if (favInfo.getMsgType() == HTMessage.Type.FILE.ordinal()){
                JSONObject jsonObject = JSON.parseObject(favInfo.getBody());
                HTMessageFileBody fileBody = new HTMessageFileBody();
                fileBody.setLocalPath(jsonObject.getString(JSON_KEY_LOCAL_PATH));
                fileBody.setFileName(jsonObject.getString(JSON_KEY_FILE_NAME));
                fileBody.setFileSize(jsonObject.getIntValue(JSON_KEY_FILE_SIZE));
                fileBody.setRemotePath(jsonObject.getString(JSON_KEY_REMOTE_PATH));
                fileBody.setSecret(jsonObject.getString(JSON_KEY_SECRET));
                if (!TextUtils.isEmpty(favInfo.getExt())){
                    JSONObject jsonObject2 = JSON.parseObject(favInfo.getExt());
                    // When ext is given, its values replace the body's remote path and size; a key
                    // missing from ext still overwrites them, with null and 0.
                    fileBody.setRemotePath(jsonObject2.getString(JSON_KEY_REMOTE_PATH));
                    fileBody.setFileSize(jsonObject2.getIntValue(JSON_KEY_FILE_SIZE));
                }
                htMessage.setBody(fileBody);
            }

            return htMessage;
        } catch (final NumberFormatException exception) {
            CrashHandler.getInstance().RecordException(exception);
        }
        // Reached only after a NumberFormatException; other exceptions from the JSON parsing above
        // go to the caller instead.
        return null;
    }

    /**
     * 将领取红包消息转成通知文本
     * 您领取了zz的红包
     * zz领取了您的红包
     * @param grapRedOrBack
     * @return
     */
    public static HTMessage convertRedGet2Notify(HTMessage grapRedOrBack){
        // Rewrites the TEXT body of a red-packet grab message in place to "<taker>领取了<owner>的红包"
        // and returns the same message. The cast requires a TEXT body.
        HTMessageTextBody body = (HTMessageTextBody) grapRedOrBack.getBody();
        String content = body.getContent();
        String myUserId = HTApp.getInstance().getUserInfo().getUserId();
        // The defaults are the raw ids, which stay whenever no local user is found.
        String me = grapRedOrBack.getFrom();
        String him = grapRedOrBack.getTo();

        try {
            User fromUserInfo = HTClient.getInstance().getHtModel().getUserInfoInLocal(grapRedOrBack.getFrom());
            if (fromUserInfo != null) {
                me = fromUserInfo.getNick();
            }
            // Checked after the nick lookup, so the current user always reads as 您 and never as a
            // stored nick.
            if (grapRedOrBack.getFrom().equals(myUserId)) {
                me = "您";
            }
            String toUserId;
            // In a group chat the packet's owner comes from the userid attribute; in a single chat
            // the owner is the recipient. A missing userid makes equals throw, and the catch then
            // keeps the names found so far.
            if (grapRedOrBack.getChatType() == HTMessage.ChatType.GroupChat.ordinal()) {
                toUserId = grapRedOrBack.getStringAttribute("userid");
            } else {
                toUserId = grapRedOrBack.getTo();
            }
            if (toUserId.equals(myUserId)) {
                him = "您";
            } else {
                User toUserInfo = HTClient.getInstance().getHtModel().getUserInfoInLocal(toUserId);
                if (toUserInfo != null) {
                    him = toUserInfo.getNick();
                }
            }
            // A packet taken by its own sender reads 自己 even where 您 was already set. In a single
            // chat where the current user is both from and to, the text becomes 您领取了自己的红包.
            if(toUserId.equals(grapRedOrBack.getFrom())){
                him="自己";
            }
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }
        // 您领取了xx的红包
        content = me + "领取了" + him + "的红包";
        body.setContent(content);
        grapRedOrBack.setBody(body);
        return grapRedOrBack;
    }

    /**
     * 复制消息
     * @param htMessage
     * @return
     */
    public static HTMessage copyHTMessage(HTMessage htMessage){
        // Builds a new HTMessage with the same id, parties, times, direction, chat type, status,
        // type, body and ext. The attributes are passed as their JSON text, so the new message
        // gets them from that serialized form.
        HTMessage htMessage1 = new HTMessage();
        htMessage1.setMsgId(htMessage.getMsgId());
        htMessage1.setTo(htMessage.getTo());
        htMessage1.setFrom(htMessage.getFrom());
        htMessage1.setLocalTime(htMessage.getLocalTime());
        htMessage1.setMsgTime(htMessage.getMsgTime());
        htMessage1.setDirect(htMessage.getDirect());
        htMessage1.setChatType(htMessage.getChatType());
        htMessage1.setStatus(htMessage.getStatus());
        htMessage1.setType(htMessage.getType());
        htMessage1.setBody(htMessage.getBody());
        htMessage1.setExt(htMessage.getExt());
        htMessage1.setAttributes(htMessage.getAttributes().toJSONString());
        return htMessage1;
    }

    /**
     * 判断列表中是否含有该消息
     * @param list
     * @param message
     * @return
     */
    public static boolean checkMessgeExist(List<HTMessage> list, HTMessage message) {
        // Linear search by message id: it returns true at the first entry whose id equals the
        // message's id, and false for a null or empty list. Every entry's id must be non-null,
        // since equals is called on it.
        boolean isExist = false;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getMsgId().equals(message.getMsgId())) {
                    isExist = true;
                    break;
                } else {
                    isExist = false;
                }
            }
        } else {
            isExist = false;
        }
        return isExist;
    }

    // 创建一个假的文件
    public static File createFakeFile(String txt) {
        // Creates a file named txt directly in the temp folder and writes "1" into it. Because txt
        // is joined as a child name, deleteFakeFile with the same name removes that file.
        File ret = new File(HTPathUtils.getInstance().getLocalTempPath(), txt);
        FileUtil.createNewFile(ret);
        FileUtil.write(ret, "1");
        return ret;
    }

    // 删除一个假的文件
    public static void deleteFakeFile(String fileName) {
        // Resolves the name against the same temp folder that createFakeFile uses.
        File file = new File(HTPathUtils.getInstance().getLocalTempPath(), fileName);
        FileUtil.deleteFile(file);
    }

}
