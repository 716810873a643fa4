package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's video body: the video and its thumbnail are both
 * uploaded to the IM relay on send.
 */
public class EMVideoMessageBody extends EMNormalFileMessageBody {
    String localThumb;
    String thumbnailUrl;
    String thumbnailSecret;
    private int duration;

    EMVideoMessageBody(String localPath, String thumbPath, int duration) {
        super(localPath);
        this.localThumb = thumbPath;
        this.duration = duration;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getThumbnailSecret() {
        return thumbnailSecret;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    void write(JSONObject json) {
        super.write(json);
        json.put("thumbnailUrl", thumbnailUrl);
        json.put("thumbnailSecret", thumbnailSecret);
        json.put("duration", duration);
    }

    @Override
    void read(JSONObject json) {
        super.read(json);
        thumbnailUrl = json.getString("thumbnailUrl");
        thumbnailSecret = json.getString("thumbnailSecret");
        duration = json.getIntValue("duration");
    }
}
