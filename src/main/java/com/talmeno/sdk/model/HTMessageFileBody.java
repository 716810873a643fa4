/*
 * Body of a file message: local and remote paths, name, size and secret. It can be built empty by
 * the sender, or rebuilt from the JSON text that HTMessage.setBody stores.
 */
package com.talmeno.sdk.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 说明：文件消息
 */
public class HTMessageFileBody extends HTMessageBody {
    private String localPath;
    private String remotePath;
    private String fileName;
    /**
     * Stays 0 until a size is set, and the JSON constructor also gives 0 when fileSize is missing.
     */
    private long fileSize = 0;
    private String secret;

    public HTMessageFileBody() {

    }

    public HTMessageFileBody(String value) {
        // The keys read here must match the getter names used when the body was serialized. A
        // missing key leaves its string null.
        JSONObject json = JSON.parseObject(value);
        this.setFileName(json.getString("fileName"));
        this.setLocalPath(json.getString("localPath"));
        this.setRemotePath(json.getString("remotePath"));
        this.setSecret(json.getString("secret"));
        this.setFileSize(json.getIntValue("fileSize"));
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

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
