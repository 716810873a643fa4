/*
 * Holds one chat message, both as a LiteOrm table row and as the in-memory model. Enum values are
 * stored by ordinal in int columns. The typed body is kept as JSON text in the body column, and
 * extra attributes are kept as JSON object text. The factory methods fill the common send fields
 * through createBaseMessage, set a Type and serialize a body of the matching class; getBody later
 * uses the stored type to choose that class again and parse the JSON back.
 */
package com.talmeno.sdk.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.utils.StringUtil;

/**
 * 说明：消息类
 */

@Table(HTMessage.TABLE_NAME)
public class HTMessage {
    /**
     * The int columns hold the ordinals of these enums, so reordering or inserting constants
     * changes the meaning of rows already stored; for example, SingleChat is 0 and GroupChat is 1.
     */
    public enum ChatType {
        SingleChat, GroupChat, ChatRoom
    }

    public enum Type {
        IMAGE, TEXT, VOICE, VIDEO, FILE, LOCATION
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE, ACKED, READ
    }

    public enum Direct {
        RECEIVE, SEND
    }

    /**
     * Table and column names used by the LiteOrm annotations below; changing one renames the
     * column that its field maps to.
     */
    public static final String TABLE_NAME = "message";

    public static final String COLUMN_MSGID = "msgid";
    public static final String COLUMN_MSGFROM = "msgfrom";
    public static final String COLUMN_MSGTO = "msgto";
    public static final String COLUMN_MSGTIME = "msgtime";
    public static final String COLUMN_CHATTYPE = "chattype";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_DIRECT = "direct";
    public static final String COLUMN_EXT = "ext";
    public static final String COLUMN_LOCALTIME = "localtime";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ATTRIBUTES = "attributes";

    @Column(COLUMN_TYPE)
    private int type;

    /**
     * The message id is the primary key and is assigned by the code rather than by the database,
     * so every message needs an id before it is saved; the factories use a random GUID.
     */
    @Column(COLUMN_MSGID)
    @PrimaryKey(AssignType.BY_MYSELF)
    private String msgId;

    @Column(COLUMN_MSGFROM)
    private String from;

    @Column(COLUMN_MSGTO)
    private String to;

    @Column(COLUMN_MSGTIME)
    private long msgTime;

    @Column(COLUMN_CHATTYPE)
    private int chatType;

    @Column(COLUMN_STATUS)
    private int status;

    /**
     * JSON text of the typed body written by setBody; its shape depends on type, so type and body
     * must be set together.
     */
    @Column(COLUMN_BODY)
    private String htMessageBody;

    @Column(COLUMN_DIRECT)
    private int direct;

    @Column(COLUMN_EXT)
    private String ext;//额外属性

    @Column(COLUMN_LOCALTIME)
    private long localTime;//本地时间

    /**
     * JSON object text for extra key/value attributes; it stays null until the first read or write
     * through getAttributes.
     */
    @Column(value = COLUMN_ATTRIBUTES)
    private String attributes;

    public static HTMessage createTextSendMessage(String to, String content) {
        HTMessage message = createBaseMessage(to);
        message.setType(Type.TEXT.ordinal());
        HTMessageTextBody body = new HTMessageTextBody();
        body.setContent(content);
        message.setBody(body);
        return message;
    }

    public static HTMessage createImageSendMessage(String to, String localPath, long size) {
        HTMessage message = createBaseMessage(to);
        message.setType(Type.IMAGE.ordinal());
        HTMessageImageBody body = new HTMessageImageBody();
        body.setLocalPath(localPath);
        body.setFileSize(size);
        // The file name is the part after the last '/': "/sdcard/pic/a.jpg" gives "a.jpg". A path
        // with no slash gives the whole path, because lastIndexOf returns -1. A null path throws
        // NullPointerException.
        body.setFileName(localPath.substring(localPath.lastIndexOf("/") + 1));
        message.setBody(body);
        return message;
    }

    public static HTMessage createLocationSendMessage(String to, double latitude, double longitude, String address, String filePath) {
        HTMessage message = createBaseMessage(to);
        message.setType(Type.LOCATION.ordinal());
        HTMessageLocationBody body = new HTMessageLocationBody();
        body.setLocalPath(filePath);
        body.setAddress(address);
        // The file name follows the same last-'/' rule, applied to filePath.
        body.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
        body.setLatitude(latitude);
        body.setLongitude(longitude);
        message.setBody(body);
        return message;
    }

    public static HTMessage createVoiceSendMessage(String to, String localPath, int audioDuration) {
        HTMessage message = createBaseMessage(to);
        message.setType(Type.VOICE.ordinal());
        HTMessageVoiceBody body = new HTMessageVoiceBody();
        body.setLocalPath(localPath);
        body.setAudioDuration(audioDuration);
        body.setFileName(localPath.substring(localPath.lastIndexOf("/") + 1));

        message.setBody(body);
        return message;
    }

    public static HTMessage createVideoSendMessage(String to, String localPath, String localPathThumbnail, int videoLength) {
        HTMessage message = createBaseMessage(to);
        message.setType(Type.VIDEO.ordinal());
        HTMessageVideoBody body = new HTMessageVideoBody();
        body.setFileName(localPath.substring(localPath.lastIndexOf("/") + 1));
        body.setLocalPath(localPath);
        body.setLocalPathThumbnail(localPathThumbnail);
        body.setVideoDuration(videoLength);
        message.setBody(body);
        return message;
    }

    public static HTMessage createFileSendMessage(String to, String filePath, long size) {
        HTMessage message = createBaseMessage(to);
        message.setType(Type.FILE.ordinal());
        HTMessageFileBody body = new HTMessageFileBody();
        body.setLocalPath(filePath);
        body.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
        body.setFileSize(size);
        message.setBody(body);
        return message;
    }

    /**
     * Local time and message time share one timestamp. The sender is the current user's id (the IM account), the
     * direction is SEND, the chat is single and the status is CREATE.
     */
    private static HTMessage createBaseMessage(String to) {
        HTMessage message = new HTMessage();
        message.setTo(to);
        long timenow = System.currentTimeMillis();
        message.setLocalTime(timenow);
        message.setMsgTime(timenow);
        message.setFrom(HTApp.getInstance().getUserInfo().getUserId());
        message.setMsgId(StringUtil.RandomGUID());
        message.setDirect(Direct.SEND.ordinal());
        message.setChatType(ChatType.SingleChat.ordinal());
        message.setStatus(Status.CREATE.ordinal());
        return message;
    }

    /**
     * Maps a Type to the body class that parses value as JSON; a null or unmatched type gives
     * null. The branches follow the same order as getBody.
     */
    private static HTMessageBody buildBody(Type type, String value) {
        if (type == Type.TEXT) {
            return new HTMessageTextBody(value);
        } else if (type == Type.IMAGE) {
            return new HTMessageImageBody(value);
        } else if (type == Type.VOICE) {
            return new HTMessageVoiceBody(value);
        } else if (type == Type.VIDEO) {
            return new HTMessageVideoBody(value);
        } else if (type == Type.LOCATION) {
            return new HTMessageLocationBody(value);
        } else if (type == Type.FILE) {
            return new HTMessageFileBody(value);
        }
        return null;
    }

    /**
     * Builds a new body object from the stored JSON on each call, choosing the class by comparing
     * type with each Type ordinal; an unknown type gives null. Changes to the returned object are
     * not stored until it is passed back to setBody.
     */
    public HTMessageBody getBody() {
        if (type == Type.TEXT.ordinal()) {
            return new HTMessageTextBody(htMessageBody);
        } else if (type == Type.IMAGE.ordinal()) {
            return new HTMessageImageBody(htMessageBody);
        } else if (type == Type.VOICE.ordinal()) {
            return new HTMessageVoiceBody(htMessageBody);
        } else if (type == Type.VIDEO.ordinal()) {
            return new HTMessageVideoBody(htMessageBody);
        } else if (type == Type.LOCATION.ordinal()) {
            return new HTMessageLocationBody(htMessageBody);
        } else if (type == Type.FILE.ordinal()) {
            return new HTMessageFileBody(htMessageBody);
        }
        return null;
    }

    public int getChatType() {
        return chatType;
    }

    public int getDirect() {
        return direct;
    }

    public String getExt() {
        return ext;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Reads from a fresh parse of attributes. An Integer is returned as it is, and a String is
     * parsed, so "42" gives 42. "4x" prints a stack trace and falls back to defaultValue. A
     * missing key or any other value type, such as Long, also gives defaultValue.
     */
    public int getIntAttribute(String key, int defaultValue) {
        if (this.getAttributes().containsKey(key) && this.getAttributes().get(key) instanceof Integer) {
            return this.getAttributes().getIntValue(key);
        } else if (this.getAttributes().containsKey(key) && this.getAttributes().get(key) instanceof String) {
            try {
                return Integer.parseInt((String) this.getAttributes().get(key));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the value only when it is stored as a String; a missing key or a number gives an
     * empty string, never null.
     */
    public String getStringAttribute(String key) {
        if (this.getAttributes().containsKey(key) && this.getAttributes().get(key) instanceof String) {
            return this.getAttributes().getString(key);
        }
        return "";
    }

    public long getLocalTime() {
        return localTime;
    }

    public String getTo() {
        return to;
    }

    public int getType() {
        return type;
    }

    /**
     * Picks the other side of the conversation: from for a received single chat, and to for a sent
     * message or any group chat. So a received group message gives to, not its sender.
     */
    public String getChatWith() {
        return (direct == Direct.RECEIVE.ordinal() && chatType != ChatType.GroupChat.ordinal()) ? from : to;
    }

    /**
     * Stores fastjson's serialization of the body, whose keys come from the body's getter names;
     * these must match the keys that the body's String constructor reads back.
     */
    public void setBody(HTMessageBody body) {
        this.htMessageBody = JSON.toJSONString(body);
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return msgId;
    }

    /**
     * 扩展属性
     */
    public void setAttribute(String key, String value) {
        // getAttributes returns a fresh parse, so the changed object must be serialized back into
        // attributes or the write is lost; the two JSON setters below keep the same
        // read-modify-write order.
        JSONObject json = this.getAttributes();
        json.put(key, value);
        this.attributes = json.toJSONString();
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    /**
     * Turns a null attributes field into the text of an empty JSON object and keeps it, so the
     * first read also writes the field. Each call parses the text again and returns a new object.
     */
    public JSONObject getAttributes() {
        if (this.attributes == null) {
            this.attributes = new JSONObject().toJSONString();//创建json对象
        }
        return JSON.parseObject(this.attributes);
    }

    /**
     * Returns the array only if the parsed value is a JSONArray; otherwise, including when the key
     * is missing, it returns null.
     */
    public JSONArray getJSONArrayAtrribute(String key) {
        if (this.getAttributes().containsKey(key) && this.getAttributes().get(key) instanceof JSONArray) {
            return this.getAttributes().getJSONArray(key);
        }
        return null;
    }

    /**
     * Returns the nested object only if the parsed value is a JSONObject; otherwise null.
     */
    public JSONObject getJSONObjectAtrribute(String key) {
        if (this.getAttributes().containsKey(key) && this.getAttributes().get(key) instanceof JSONObject) {
            return this.getAttributes().getJSONObject(key);
        }
        return null;
    }

    public void setJSONArrayAttribute(String key, JSONArray json) {
        JSONObject attrs = this.getAttributes();
        attrs.put(key, json);
        this.attributes = attrs.toJSONString();
    }

    public void setJSONObjectAtrribute(String key, JSONObject json) {
        JSONObject attrs = this.getAttributes();
        attrs.put(key, json);
        this.attributes = attrs.toJSONString();
    }
}
