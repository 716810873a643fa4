/*
 * Body of an image message: local and remote paths, secret, thumbnail remote path and secret, file
 * name, size and dimensions. It can be built empty by the sender, or rebuilt from the JSON text
 * that HTMessage.setBody stores.
 */
package com.talmeno.sdk.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class HTMessageImageBody extends HTMessageBody {
    private String localPath;
    private String remotePath;
    private String secret;

    private String thumbnailRemotePath;
    private String thumbnailSecret;

    private String fileName;
    private long fileSize;
    /**
     * The width is spelled widith in the field, its accessors and the JSON key. Serialization
     * takes the key from getWidith, so renaming only one of them would stop stored widths from
     * being read back.
     */
    private int widith;
    private int height;

    public HTMessageImageBody() {

    }

    public HTMessageImageBody(String value) {
        // Each key matches a getter name so that serialized bodies read back the same values.
        // Missing strings become null, and missing numbers become 0.
        JSONObject json = JSON.parseObject(value);
        this.setFileSize(json.getLongValue("fileSize"));
        this.setLocalPath(json.getString("localPath"));
        this.setFileName(json.getString("fileName"));
        this.setRemotePath(json.getString("remotePath"));
        this.setSecret(json.getString("secret"));
        this.setThumbnailRemotePath(json.getString("thumbnailRemotePath"));
        this.setThumbnailSecret(json.getString("thumbnailSecret"));
        this.setWidith(json.getIntValue("widith"));
        this.setHeight(json.getIntValue("height"));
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

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getThumbnailRemotePath() {
        return thumbnailRemotePath;
    }

    public void setThumbnailRemotePath(String thumbnailRemotePath) {
        this.thumbnailRemotePath = thumbnailRemotePath;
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

    public int getWidith() {
        return widith;
    }

    public void setWidith(int widith) {
        this.widith = widith;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
