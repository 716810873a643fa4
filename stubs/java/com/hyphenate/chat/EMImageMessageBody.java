package com.hyphenate.chat;

import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's image body: the size is read from the image on send;
 * the thumbnail is the image itself.
 */
public class EMImageMessageBody extends EMNormalFileMessageBody {
    private int width;
    private int height;

    EMImageMessageBody(String localPath) {
        super(localPath);
    }

    /** Reads the image's size from its file (on send, before the upload). */
    void readSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localUrl, options);
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
    }

    public String getThumbnailUrl() {
        return remoteUrl;
    }

    public String getThumbnailSecret() {
        return secret;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    void write(JSONObject json) {
        super.write(json);
        json.put("width", width);
        json.put("height", height);
    }

    @Override
    void read(JSONObject json) {
        super.read(json);
        width = json.getIntValue("width");
        height = json.getIntValue("height");
    }
}
