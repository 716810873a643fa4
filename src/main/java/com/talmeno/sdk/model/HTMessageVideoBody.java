/*
 * Body of a video message: file name, local path of the video and its thumbnail, remote paths and
 * secrets for both, and duration. It can be built empty by the sender, or rebuilt from the JSON
 * text that HTMessage.setBody stores.
 */
package com.talmeno.sdk.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class HTMessageVideoBody extends HTMessageBody {
    private String localPath;
    private String localPathThumbnail;
    private String remotePath;
    private String secret;
    private String fileName;
    /**
     * -1 is kept only by the no-arg constructor; the JSON constructor sets 0 when videoDuration is
     * missing, so the two paths differ when no duration is known.
     */
    private int videoDuration = -1;

    private String thumbnailRemotePath;
    private String thumbnailSecret;

    public HTMessageVideoBody() {

    }

    public HTMessageVideoBody(String value) {
        // Keys must match the getter names used when serializing; localPathThumbnail is the local
        // thumbnail file, and thumbnailRemotePath is the remote copy. A missing key leaves its
        // string null.
        JSONObject json = JSON.parseObject(value);
        this.setFileName(json.getString("fileName"));
        this.setLocalPath(json.getString("localPath"));
        this.setLocalPathThumbnail(json.getString("localPathThumbnail"));
        this.setRemotePath(json.getString("remotePath"));
        this.setSecret(json.getString("secret"));
        this.setThumbnailRemotePath(json.getString("thumbnailRemotePath"));
        this.setThumbnailSecret(json.getString("thumbnailSecret"));
        this.setVideoDuration(json.getIntValue("videoDuration"));
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPathThumbnail(String localPathThumbnail) {
        this.localPathThumbnail = localPathThumbnail;
    }

    public String getLocalPathThumbnail() {
        return localPathThumbnail;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setThumbnailRemotePath(String thumbnailRemotePath) {
        this.thumbnailRemotePath = thumbnailRemotePath;
    }

    public String getThumbnailRemotePath() {
        return thumbnailRemotePath;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getThumbnailSecret() {
        return thumbnailSecret;
    }

    public void setThumbnailSecret(String thumbnailSecret) {
        this.thumbnailSecret = thumbnailSecret;
    }
}
