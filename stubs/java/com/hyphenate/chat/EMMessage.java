package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's message. A message is created on the sending side
 * (direction SEND, from = the logged-in account) and travels through the IM relay as JSON; the
 * receiver gets it back with direction RECEIVE and the relay's time (an attachment with a local path
 * in the app's storage, set by EMClient.init). Attributes keep their type:
 * one set as a string is read back by getStringAttribute, getIntAttribute gives the default for it.
 */
public class EMMessage {

    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    private String msgId = UUID.randomUUID().toString().replace("-", "");
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private Direct direct = Direct.SEND;
    private EMMessageBody body;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    EMCallBack statusCallback;

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.from = EMClient.getInstance().currentUser;
        return message;
    }

    private static EMMessage create(Type type, String to, EMMessageBody body) {
        EMMessage message = createSendMessage(type);
        message.to = to;
        message.body = body;
        return message;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return create(Type.TXT, to, new EMTextMessageBody(text));
    }

    /**
     * The original flag is ignored, so the image file is always uploaded as it is, whereas the SDK
     * may compress the image when original is false.
     */
    public static EMMessage createImageSendMessage(String path, boolean original, String to) {
        return create(Type.IMAGE, to, new EMImageMessageBody(path));
    }

    public static EMMessage createVoiceSendMessage(String path, int seconds, String to) {
        return create(Type.VOICE, to, new EMVoiceMessageBody(path, seconds));
    }

    public static EMMessage createVideoSendMessage(String path, String thumbPath, int seconds, String to) {
        return create(Type.VIDEO, to, new EMVideoMessageBody(path, thumbPath, seconds));
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        return create(Type.LOCATION, to, new EMLocationMessageBody(address, latitude, longitude));
    }

    public static EMMessage createFileSendMessage(String path, String to) {
        return create(Type.FILE, to, new EMNormalFileMessageBody(path));
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    /**
     * Only the String form exists here, while the SDK also has setAttribute overloads for int,
     * boolean, long and JSON values; so getIntAttribute finds an Integer only when one came in
     * through fromJson.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public Direct direct() {
        return direct;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public String getStringAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (!(value instanceof String)) {
            throw new HyphenateException(EMClient.ERROR_ATTRIBUTE, "attribute " + key + " not found");
        }
        return (String) value;
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /** The form the relay carries. */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("msgId", msgId);
        json.put("from", from);
        json.put("to", to);
        json.put("type", type.name());
        json.put("chatType", chatType.name());
        json.put("attributes", new JSONObject(attributes));
        JSONObject bodyJson = new JSONObject();
        if (body != null) {
            body.write(bodyJson);
        }
        json.put("body", bodyJson);
        return json;
    }

    /** A message as the receiver sees it. */
    static EMMessage fromJson(JSONObject json) {
        EMMessage message = new EMMessage(Type.valueOf(json.getString("type")));
        message.msgId = json.getString("msgId");
        message.from = json.getString("from");
        message.to = json.getString("to");
        message.msgTime = json.getLongValue("msgTime");
        message.chatType = ChatType.valueOf(json.getString("chatType"));
        message.direct = Direct.RECEIVE;
        message.attributes.putAll(json.getJSONObject("attributes"));
        JSONObject bodyJson = json.getJSONObject("body");
        switch (message.type) {
            case TXT:
                message.body = new EMTextMessageBody(null);
                break;
            case CMD:
                message.body = new EMCmdMessageBody(null);
                break;
            case LOCATION:
                message.body = new EMLocationMessageBody(null, 0, 0);
                break;
            case IMAGE:
                message.body = new EMImageMessageBody("");
                break;
            case VOICE:
                message.body = new EMVoiceMessageBody("", 0);
                break;
            case VIDEO:
                message.body = new EMVideoMessageBody("", "", 0);
                break;
            default:
                message.body = new EMNormalFileMessageBody("");
        }
        message.body.read(bodyJson);
        if (message.body instanceof EMNormalFileMessageBody) {
            // a received attachment gets a local path in the app's storage, where downloadFile lands it
            ((EMNormalFileMessageBody) message.body).localUrl = new File(EMClient.getInstance().attachmentDir, message.msgId).getPath();
        }
        if (message.body instanceof EMVideoMessageBody) {
            ((EMVideoMessageBody) message.body).localThumb = new File(EMClient.getInstance().attachmentDir, "th_" + message.msgId).getPath();
        }
        return message;
    }
}
