/*
 * Drives one chat, identified by toChatUserId and chatType. It keeps messageList, the list the
 * view's adapter shows, fills it from the local database one page at a time, and turns user
 * actions into outgoing messages. Every send goes through sendMessage, which appends the message,
 * stores it, hands it to the chat manager and, on the callback, swaps in or marks the result on
 * the UI thread. Incoming events (new, forwarded, withdrawn, cleared) edit the same list in place.
 * Picker screens are started from the view's fragment with request codes, and onResult sends their
 * data back into the send methods.
 */
package com.talmeno.lelewl.activity.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.activity.main.wallet.activitys.SubTransferAccountsActivity;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.collection.CollectMessageApi;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.HTConstant;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.camera.TakePhotoActivity;
import com.talmeno.lelewl.activity.chat.file.browser.FileBrowserActivity;
import com.talmeno.lelewl.activity.chat.easecall.VideoCallActivity;
import com.talmeno.lelewl.activity.chat.location.BaiduMapActivity;
import com.talmeno.lelewl.activity.chat.video.CaptureVideoActivity;
import com.talmeno.lelewl.activity.main.collection.FavoMainActivity;
import com.talmeno.lelewl.activity.redpackage.RedPacketDetailActivity;
import com.talmeno.lelewl.activity.redpackage.SendGroupEnvelopesActivity;
import com.talmeno.lelewl.activity.redpackage.SendSingleEnvelopesActivity;
import com.talmeno.lelewl.model.EmotionInfo;
import com.talmeno.lelewl.model.HTConversation;
import com.talmeno.lelewl.utils.CommonUtils;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.ImageUtils;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.manager.HTChatManager;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageImageBody;
import com.talmeno.sdk.model.HTMessageTextBody;
import com.talmeno.sdk.utils.ACache;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTMessageUtils;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 聊天界面的 presenter：消息列表（分页从本地库读取）、各类消息的发送与重发、删除、撤回、转发、收藏、表情，
 * 以及选图、拍摄、位置、文件、视频、红包、转账等界面的结果
 */
public class ChatPresenter implements ChatContract.Presenter {
    /**
     * Maximum number of messages fetched by each database load, whether the first load or a
     * scroll-up load.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Request codes for the picker screens. onResult switches on them, so each must be distinct
     * from the others.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_LOCAL = 2;
    private static final int REQUEST_CODE_MAP = 3;
    private static final int REQUEST_CODE_SELECT_VIDEO = 4;
    private static final int REQUEST_CODE_SELECT_FILE = 5;
    private static final int REQUEST_CODE_RED = 6;
    private static final int REQUEST_CODE_COLLECTION = 7;

    private final ChatContract.View view;
    /**
     * Id of the other user or of the group, depending on chatType. It is the recipient of every
     * send and the filter for incoming messages.
     */
    private final String toChatUserId;
    /**
     * Stamped on every outgoing message and compared with getChatType in onNewMessage.
     */
    private final int chatType;
    // 适配器持有这个列表，只能原地修改
    private final List<HTMessage> messageList = new ArrayList<>();

    public ChatPresenter(ChatContract.View view, String toChatUserId, int chatType) {
        this.view = view;
        this.toChatUserId = toChatUserId;
        this.chatType = chatType;
        // Registers with the view in the constructor, so the view has a presenter before start
        // runs.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // 打开会话即为已读
        HTConversation conversation = HTClient.getInstance().getConversationManager().getConversation(toChatUserId);
        if (conversation != null && conversation.getUnReadCount() > 0) {
            conversation.setUnReadCount(0);
            // Written only when there were unread messages, so opening a chat that is already read
            // causes no database write.
            HTDatabaseManager.getInstance().saveConversation(conversation);
        }
        // Cleared first, so calling start again reloads from scratch instead of prepending
        // duplicates.
        messageList.clear();
        // Long.MAX_VALUE is an open upper bound on time, so the first load takes the most recent
        // page.
        loadOlder(Long.MAX_VALUE);
        view.refreshListView();
    }

    /** 取 time 之前的一页，按时间正序放到列表最前；返回条数 */
    private int loadOlder(long time) {
        List<HTMessage> older = HTDatabaseManager.getInstance().loadMoreMsgFromDB(toChatUserId, time, PAGE_SIZE, chatType);
        // Reversed before insertion so the page reads oldest to newest: a page returned as [t9,
        // t8, t7] becomes [t7, t8, t9] and goes ahead of the existing [t10, t11].
        Collections.reverse(older);
        // Inserts at index 0 of the same list object instead of replacing it, because the adapter
        // holds this list.
        messageList.addAll(0, older);
        return older.size();
    }

    @Override
    public List<HTMessage> getMessageList() {
        return messageList;
    }

    @Override
    public void loadMoreMessages() {
        // Uses the oldest loaded message's time as the bound. With an empty list it falls back to
        // the newest page.
        long time = messageList.isEmpty() ? Long.MAX_VALUE : messageList.get(0).getMsgTime();
        // A page of zero messages means the history is used up, so the view is told that instead
        // of being refreshed.
        if (loadOlder(time) == 0) {
            view.showNoMoreMessage();
        } else {
            view.refreshListView();
        }
    }

    @Override
    public HTMessage getMessageById(String messageId) {
        // Linear scan comparing ids; returns the first match, or null when the id is not loaded.
        for (HTMessage message : messageList) {
            if (message.getMsgId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    private int indexOf(String messageId) {
        for (int i = 0; i < messageList.size(); i++) {
            if (messageList.get(i).getMsgId().equals(messageId)) {
                return i;
            }
        }
        // Returns -1 when the id is absent, and every caller checks index >= 0 before replacing an
        // entry.
        return -1;
    }

    private Activity activity() {
        return view.getBaseActivity();
    }

    private void runOnUi(Runnable runnable) {
        // When the view has no activity the update is dropped, not queued.
        if (activity() != null) {
            activity().runOnUiThread(runnable);
        }
    }

    /**
     * 加入列表、存库后发出；成功后换成 SDK 返回的消息（id 以 SDK 为准，撤回时双方用同一 id）
     */
    private void sendMessage(final HTMessage message) {
        // The chat type is set here so every way of creating a message shares the same value.
        message.setChatType(chatType);
        // Shown at once, before the network call, so the pending message appears immediately.
        messageList.add(message);
        view.refreshListView();
        // Stored before sending, so a failure can later update the same row by id.
        HTClient.getInstance().getMessageManager().saveMessage(message, false);
        // Every type except text is treated as an upload and drives the progress dialog.
        final boolean upload = message.getType() != HTMessage.Type.TEXT.ordinal();
        HTClient.getInstance().getHTChatManager().sendMessage(message, new HTChatManager.HTMessageCallBack() {
            @Override
            public void onSuccess(final HTMessage sent) {
                // The returned message may be a different object with a different id. It takes the
                // original local time and a success status before being saved.
                sent.setStatus(HTMessage.Status.SUCCESS.ordinal());
                sent.setLocalTime(message.getLocalTime());
                // If the chat manager assigned a new id, the row stored under the old id is
                // deleted so the database does not keep both copies.
                if (!sent.getMsgId().equals(message.getMsgId())) {
                    HTDatabaseManager.getInstance().deleteHTMessage(message.getMsgId());
                }
                HTClient.getInstance().getMessageManager().saveMessage(sent, false);
                runOnUi(new Runnable() {
                    public void run() {
                        // The index is looked up again by the original id on the UI thread,
                        // because older pages may have been prepended since sending. If the
                        // message was removed in the meantime, nothing is replaced.
                        int index = indexOf(message.getMsgId());
                        if (index >= 0) {
                            messageList.set(index, sent);
                        }
                        if (upload) {
                            // Reports 100 on both success and failure, so the dialog reaches its
                            // end value whatever the outcome.
                            view.refreshProgressDialog(100);
                        }
                        view.refreshListView();
                    }
                });
            }

            @Override
            public void onFailure(HTMessage failed) {
                // The original object stays in the list and is marked in place, so a refresh shows
                // it as failed and it can be passed to resendMessage.
                message.setStatus(HTMessage.Status.FAIL.ordinal());
                HTClient.getInstance().getMessageManager().updateMessageInDB(message);
                runOnUi(new Runnable() {
                    public void run() {
                        if (upload) {
                            view.refreshProgressDialog(100);
                        }
                        view.refreshListView();
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                // Only values below 100 are forwarded. 100 comes from onSuccess or onFailure, so
                // the dialog does not complete before the result is known.
                if (upload && progress < 100) {
                    runOnUi(new Runnable() {
                        public void run() {
                            view.refreshProgressDialog(progress);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void resendMessage(HTMessage message) {
        // Removes the old list entry and database row, then sends the same object again with fresh
        // times, so it reappears at the end of the list.
        messageList.remove(message);
        HTDatabaseManager.getInstance().deleteHTMessage(message.getMsgId());
        message.setStatus(HTMessage.Status.CREATE.ordinal());
        message.setMsgTime(System.currentTimeMillis());
        message.setLocalTime(System.currentTimeMillis());
        sendMessage(message);
    }

    @Override
    public void deleteMessage(HTMessage msg) {
        // Removes the message from both the database and the list. The list removal uses equals,
        // so msg should be an object taken from this list.
        HTDatabaseManager.getInstance().deleteHTMessage(msg.getMsgId());
        messageList.remove(msg);
        view.refreshListView();
    }

    @Override
    public void copyMessage(HTMessage msg) {
        ClipboardManager clipboard = (ClipboardManager) view.getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Valid only for text messages, because the body is cast to a text body.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, ((HTMessageTextBody) msg.getBody()).getContent()));
        T.showShort("已复制");
    }

    @Override
    public void sendTextMessage(String content) {
        // Whitespace-only input is ignored; content itself must not be null.
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        // The original, untrimmed content is what gets sent.
        sendMessage(HTMessage.createTextSendMessage(toChatUserId, content));
    }

    @Override
    public void sendVoiceMessage(String filePath, int length) {
        sendMessage(HTMessage.createVoiceSendMessage(toChatUserId, filePath, length));
    }

    @Override
    public void sendVideoMessage(String videoPath, String localThumb, int length) {
        sendMessage(HTMessage.createVideoSendMessage(toChatUserId, videoPath, localThumb, length));
    }

    private void sendImageMessage(String path) {
        // The size passed is the file's current length. File.length returns 0 for a file that does
        // not exist.
        sendMessage(HTMessage.createImageSendMessage(toChatUserId, path, new File(path).length()));
    }

    /**
     * 复制一条消息发到本会话：新的 id，接收方为本会话
     */
    @Override
    public void sendCopyMessage(String type, String localPath, HTMessage msg, String thumb) {
        // The copy gets a new id from StringUtil.get32UUID, so it is a new message rather than a
        // replacement. It is then re-addressed from the current user to this chat with fresh times
        // and CREATE status.
        HTMessage copy = HTMessageUtils.copyHTMessage(msg);
        copy.setMsgId(StringUtil.get32UUID());
        copy.setFrom(HTApp.getInstance().getUserInfo().getUserId());
        copy.setTo(toChatUserId);
        copy.setDirect(HTMessage.Direct.SEND.ordinal());
        copy.setStatus(HTMessage.Status.CREATE.ordinal());
        copy.setMsgTime(System.currentTimeMillis());
        copy.setLocalTime(System.currentTimeMillis());
        sendMessage(copy);
    }

    @Override
    public void withdrowMessage(HTMessage msg, int position) {
        JSONObject body = new JSONObject();
        // The revoke command carries only the action and the target message's id, and goes to this
        // chat with its chat type.
        body.put("action", "syscmd_message_revoke");
        body.put("msgId", msg.getMsgId());
        CmdMessage cmdMessage = new CmdMessage();
        cmdMessage.setTo(toChatUserId);
        cmdMessage.setChatType(chatType);
        cmdMessage.setBody(body.toJSONString());
        // 发出后由 HTChatManager 把本地消息换成撤回通知，并发出 action_message_withdrow
        HTClient.getInstance().getHTChatManager().sendCmdMessage(cmdMessage, new HTChatManager.HTMessageCallBack() {
            public void onSuccess(HTMessage message) {
            }

            public void onFailure(HTMessage message) {
                T.showShort("撤回失败");
            }

            public void onProgress(int progress) {
            }
        });
    }

    @Override
    public void onMessageWithdrow(String msgId) {
        // Replaces the list entry with whatever the database now holds under that id. Nothing
        // changes if the id is not loaded or no row exists.
        int index = indexOf(msgId);
        HTMessage notify = HTDatabaseManager.getInstance().getMessage(msgId);
        if (index >= 0 && notify != null) {
            messageList.set(index, notify);
            view.refreshListView();
        }
    }

    @Override
    public void onNewMessage(HTMessage message) {
        // Accepted only when the chat type and partner match and the id is not already in the
        // list, so a repeated delivery of the same id is ignored.
        if (message.getChatType() == chatType && toChatUserId.equals(message.getChatWith()) && indexOf(message.getMsgId()) < 0) {
            messageList.add(message);
            view.refreshListView();
        }
    }

    @Override
    public void onMeesageForward(HTMessage msg) {
        // Forwarded messages pass through the same filter as new ones.
        onNewMessage(msg);
    }

    @Override
    public void onMessageClear() {
        // Cleared in place, because the adapter holds this list.
        messageList.clear();
        view.refreshListView();
    }

    @Override
    public void forwordMessage(HTMessage msg) {
        HTMessageUtils.getForWordMessage(activity(), msg, chatType);
    }

    @Override
    public void collectMessage(HTMessage msg) {
        // The message is turned into a string and posted with the user's id and token. The toast
        // depends only on getting a non-null reply with the success code.
        String data = HTMessageUtils.convertHTMessage2CollectString(msg);
        TaskExecuter.execute(new CollectMessageApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(), data), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int taskId, Object response) {
                NodeResponse nodeResponse = (NodeResponse) response;
                T.showShort(nodeResponse != null && nodeResponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS ? "收藏成功" : "收藏失败");
            }
        });
    }

    @Override
    public void addToFavEmotion(HTMessage msg) {
        // Works only on image messages: the body is cast to an image body and its local file is
        // used.
        final String path = ((HTMessageImageBody) msg.getBody()).getLocalPath();
        HTClient.getInstance().getHTChatManager().addToFavEmotion(path, new HTClient.HTCallBack() {
            public void onSuccess() {
            }

            public void onError(String message) {
                T.showShort(message);
            }

            public void onProgress(int progress) {
            }

            // Receives a file name as a String. The local image is copied under that name into the
            // emotion folder and then recorded with type "fav". If the copy fails, a toast is
            // shown and no database record is written.
            public void onTransObj(Object obj) {
                String md5Name = (String) obj;
                try {
                    FileUtil.copyFile(new File(path), HTPathUtils.getInstance().getLocalEmotionPath().getAbsolutePath() + "/" + md5Name);
                } catch (IOException e) {
                    T.showShort(R.string.File_does_not_exist);
                    return;
                }
                EmotionInfo emotionInfo = new EmotionInfo();
                emotionInfo.setId(FileUtil.getFileNameNoEx(md5Name));
                emotionInfo.setFileName(md5Name);
                emotionInfo.setDescription("");
                // "fav" is the same type value deleteFavEmotion passes, which ties these records
                // to that delete.
                emotionInfo.setType("fav");
                HTDatabaseManager.getInstance().saveEmotion(emotionInfo);
                T.showShort("已添加到表情");
            }
        });
    }

    /**
     * 收藏的表情已在服务器上：作为 emotion 图片发出，附上远程地址
     */
    @Override
    public void sendFavEmotion(EmotionInfo emotionInfo) {
        // Reads from the same emotion folder that addToFavEmotion copies into.
        String localPath = HTPathUtils.getInstance().getLocalEmotionPath().getAbsolutePath() + "/" + emotionInfo.getFileName();
        HTMessage message = HTMessage.createImageSendMessage(toChatUserId, localPath, new File(localPath).length());
        message.setAttribute("emotion", "1");
        // The remote path is REMOTE_HOST followed by the file name, so the local file name must
        // match the server's copy.
        message.setAttribute("remotePath", HTConstant.REMOTE_HOST + emotionInfo.getFileName());
        sendMessage(message);
    }

    @Override
    public void deleteFavEmotion(EmotionInfo emotionInfo) {
        HTDatabaseManager.getInstance().deleteEmotion(emotionInfo.getId(), "fav");
    }

    @Override
    public void onEditTextLongClick() {
        final HTMessage cachedMsg = HTClient.getInstance().getHtModel().cachedMsg;
        // Needs both a cached message and a ChatFragment view; otherwise the long click does
        // nothing.
        if (cachedMsg == null || !(view instanceof ChatFragment)) {
            return;
        }
        // An image passes its local path as the thumbnail and "image" as the type. Anything else
        // passes null and an empty type.
        final String thumb = cachedMsg.getType() == HTMessage.Type.IMAGE.ordinal()
                ? ((HTMessageImageBody) cachedMsg.getBody()).getLocalPath() : null;
        ((ChatFragment) view).showCopyContent(thumb != null ? "image" : "", thumb, cachedMsg, thumb);
    }

    // ------------------------------------------------------------------ 选择界面

    private void startForResult(Intent intent, int requestCode) {
        // Started from the fragment, so Android delivers the result to the fragment's
        // onActivityResult rather than the activity's.
        view.getFragment().startActivityForResult(intent, requestCode);
    }

    @Override
    public void selectPicFromLocal() {
        // Allows up to 9 photos, with no camera tile, no GIFs and previews on. The selection
        // returns under REQUEST_CODE_LOCAL.
        PhotoPicker.builder().setPhotoCount(9).setShowCamera(false).setShowGif(false).setPreviewEnabled(true)
                .start(view.getBaseContext(), view.getFragment(), REQUEST_CODE_LOCAL);
    }

    @Override
    public void selectPicFromCamera() {
        // Camera capture needs external storage, so without an SD card it shows a toast and starts
        // nothing.
        if (!CommonUtils.isSdcardExist()) {
            T.showShort(R.string.sd_card_does_not_exist);
            return;
        }
        startForResult(new Intent(view.getBaseContext(), TakePhotoActivity.class), REQUEST_CODE_CAMERA);
    }

    @Override
    public void selectFile() {
        startForResult(new Intent(view.getBaseContext(), FileBrowserActivity.class), REQUEST_CODE_SELECT_FILE);
    }

    @Override
    public void selectLocation() {
        startForResult(new Intent(view.getBaseContext(), BaiduMapActivity.class), REQUEST_CODE_MAP);
    }

    @Override
    public void selectVideo() {
        // The file is named by the current time in milliseconds plus ".mp4" under the video
        // folder, so each capture gets a new file.
        String path = HTPathUtils.getInstance().getLocalVideoPath().getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp4";
        startForResult(new Intent(view.getBaseContext(), CaptureVideoActivity.class).putExtra("EXTRA_DATA_FILE_NAME", path), REQUEST_CODE_SELECT_VIDEO);
    }

    @Override
    public void selectCall() {
        // Started directly, not for a result, with is_coming_call false and the partner's id.
        view.getBaseContext().startActivity(new Intent(view.getBaseContext(), VideoCallActivity.class)
                .putExtra("userId", toChatUserId).putExtra("is_coming_call", false));
    }

    @Override
    public void startCollectionChoose() {
        // Passes TYPE 1 to the collection screen. The pick comes back as a msgId under
        // REQUEST_CODE_COLLECTION.
        startForResult(new Intent(view.getBaseContext(), FavoMainActivity.class)
                .putExtra("TYPE", 1), REQUEST_CODE_COLLECTION);
    }

    @Override
    public void startRedPackageUI() {
        // A single chat passes the partner as userId. Any other chat type passes the same id as
        // groupId to the group screen.
        if (chatType == HTMessage.ChatType.SingleChat.ordinal()) {
            startForResult(new Intent(view.getBaseContext(), SendSingleEnvelopesActivity.class)
                    .putExtra("userId", toChatUserId), REQUEST_CODE_RED);
        } else {
            startForResult(new Intent(view.getBaseContext(), SendGroupEnvelopesActivity.class)
                    .putExtra("groupId", toChatUserId), REQUEST_CODE_RED);
        }
    }

    /**
     * redId、redType 来自红包气泡（消息属性 id、type）
     */
    @Override
    public void openRedMessage(HTMessage message, String redId, int redType) {
        // Only the sender's id and the packet id are passed to the details screen.
        view.getBaseContext().startActivity(new Intent(view.getBaseContext(), RedPacketDetailActivity.class)
                .putExtra("fromUserid", message.getFrom()).putExtra("rid", redId));
    }

    @Override
    public void startTransferUI() {
        // Started directly, not for a result, with TYPE 1 and the partner as receiver.
        view.getBaseContext().startActivity(new Intent(view.getBaseContext(), SubTransferAccountsActivity.class)
                .putExtra("TYPE", 1).putExtra("RECEIVER_USERID", toChatUserId));
    }

    /** 红包消息：{id, message, isavg, type} */
    private void sendRedMessage(JSONObject red) {
        // The text body gives a readable label plus the note. The attributes carry the packet
        // fields as strings read from the JSON.
        HTMessage message = HTMessage.createTextSendMessage(toChatUserId, "[红包]" + red.getString("message"));
        message.setAttribute("action", "10001");
        message.setAttribute("id", red.getString("id"));
        message.setAttribute("message", red.getString("message"));
        message.setAttribute("type", red.getString("type"));
        message.setAttribute("isavg", red.getString("isavg"));
        sendMessage(message);
    }

    /** 转账消息：{money, id, type, message} */
    @Override
    public void sendTransferAccountsMessage(JSONObject transJson) {
        // Same pattern as the red packet: the label shows the amount, and the attributes copy
        // every field as a string.
        HTMessage message = HTMessage.createTextSendMessage(toChatUserId, "[转账]" + transJson.getString("money"));
        message.setAttribute("action", "10002");
        message.setAttribute("id", transJson.getString("id"));
        message.setAttribute("type", transJson.getString("type"));
        message.setAttribute("money", transJson.getString("money"));
        message.setAttribute("message", transJson.getString("message"));
        sendMessage(message);
    }

    /**
     * 领取红包后告诉发红包的人：{id, userid}；本地显示为通知
     */
    @Override
    public void sendRedOpenMessage(JSONObject jsonObject) {
        HTMessage message = HTMessage.createTextSendMessage(toChatUserId, "领取了红包");
        message.setAttribute("action", "10005");
        message.setAttribute("id", jsonObject.getString("id"));
        message.setAttribute("userid", jsonObject.getString("userid"));
        // The chat type is set before the conversion so convertRedGet2Notify sees it; sendMessage
        // later sets the same value again.
        message.setChatType(chatType);
        HTMessageUtils.convertRedGet2Notify(message);
        sendMessage(message);
    }

    // ------------------------------------------------------------------ 结果

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, or one without data, is ignored for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_LOCAL:
                ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                if (photos != null) {
                    for (String photo : photos) {
                        // Each selected photo is compressed and sent as its own image message.
                        compressAndSend(photo);
                    }
                }
                break;
            case REQUEST_CODE_CAMERA:
                String path = data.getStringExtra("path");
                // take_photo defaults to true, so a missing flag is treated as a photo.
                if (data.getBooleanExtra("take_photo", true)) {
                    compressAndSend(path);
                } else {
                    String thumbPath = data.getStringExtra("thumbPath");
                    // Falls back to a frame grabbed from the video when no thumbnail path came
                    // back. The duration defaults to 0.
                    sendVideoMessage(path, TextUtils.isEmpty(thumbPath) ? videoThumb(path) : thumbPath, data.getIntExtra("dur", 0));
                }
                break;
            case REQUEST_CODE_SELECT_VIDEO:
                String videoPath = data.getStringExtra("path");
                sendVideoMessage(videoPath, videoThumb(videoPath), data.getIntExtra("dur", 0));
                break;
            case REQUEST_CODE_MAP:
                String address = data.getStringExtra("address");
                String thumbnailPath = data.getStringExtra("thumbnailPath");
                // A location needs an address and an existing thumbnail file; otherwise a toast is
                // shown and no message is sent.
                if (TextUtils.isEmpty(address) || thumbnailPath == null || !new File(thumbnailPath).exists()) {
                    T.showShort(R.string.unable_to_get_loaction);
                    return;
                }
                // Latitude and longitude default to 0 when the extras are missing.
                sendMessage(HTMessage.createLocationSendMessage(toChatUserId, data.getDoubleExtra("latitude", 0),
                        data.getDoubleExtra("longitude", 0), address, thumbnailPath));
                break;
            case REQUEST_CODE_SELECT_FILE:
                sendFile(data.getStringExtra("EXTRA_DATA_PATH"));
                break;
            case REQUEST_CODE_RED:
                // The red packet screen returns its result as a JSON string under the key data.
                sendRedMessage(JSONObject.parseObject(data.getStringExtra("data")));
                break;
            case REQUEST_CODE_COLLECTION:
                HTMessage cachedMsg = HTClient.getInstance().getHtModel().cachedMsg;
                // Sends the cached message only if it is the one picked, compared by id.
                if (cachedMsg != null && cachedMsg.getMsgId().equals(data.getStringExtra("msgId"))) {
                    sendCopyMessage(null, null, cachedMsg, null);
                }
                break;
        }
    }

    private void compressAndSend(String path) {
        // Compresses at Luban.THIRD_GEAR and sends the compressed file, not the original. On error
        // a toast is shown and that photo is skipped.
        Luban.get(view.getBaseContext()).load(new File(path)).putGear(Luban.THIRD_GEAR).setCompressListener(new OnCompressListener() {
            public void onStart() {
            }

            public void onSuccess(File file) {
                sendImageMessage(file.getAbsolutePath());
            }

            public void onError(Throwable e) {
                T.showShort(R.string.File_does_not_exist);
            }
        }).launch();
    }

    /** 视频第一帧存为缩略图并放入缓存 */
    private String videoThumb(String videoPath) {
        // The thumbnail is named by the current time in milliseconds, so repeated calls do not
        // overwrite earlier thumbnails.
        File thumb = new File(HTPathUtils.getInstance().getLocalThumbPath(), "th_video" + System.currentTimeMillis() + ".png");
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        // A null bitmap means no frame could be read, and the caller then receives a null
        // thumbnail path.
        if (bitmap == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            return null;
        }
        // Caches a scaled decode of the saved PNG, keyed by its absolute path.
        ACache.get(view.getBaseContext()).put(thumb.getAbsolutePath(), ImageUtils.decodeScaleImage(thumb.getAbsolutePath()));
        return thumb.getAbsolutePath();
    }

    /** 文件：路径或 file:// 地址，不超过 10M */
    private void sendFile(String fPath) {
        String filePath = fPath != null && fPath.startsWith("file:") ? Uri.parse(fPath).getPath() : fPath;
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.exists()) {
            T.showShort(R.string.File_does_not_exist);
            return;
        }
        // 10 * 1024 * 1024 = 10,485,760 bytes. A file of exactly that size is allowed; one byte
        // more is refused.
        if (file.length() > 10 * 1024 * 1024) {
            T.showShort(R.string.The_file_is_not_greater_than_10_m);
            return;
        }
        sendMessage(HTMessage.createFileSendMessage(toChatUserId, filePath, file.length()));
    }
}
