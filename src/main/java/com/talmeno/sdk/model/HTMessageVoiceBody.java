/*
 * Body of a voice message: file name, local and remote paths, secret and duration. It can be built
 * empty by the sender, or rebuilt from the JSON text that HTMessage.setBody stores.
 */
package com.talmeno.sdk.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class HTMessageVoiceBody extends HTMessageBody {
    private String localPath;
    private String remotePath;
    private String secret;
    private String fileName;
    /**
     * -1 is kept only by the no-arg constructor; the JSON constructor sets 0 when audioDuration is
     * missing.
     */
    private int audioDuration = -1;

    public HTMessageVoiceBody() {

    }

    public HTMessageVoiceBody(String value) {
        // Keys must match the getter names used when serializing; a missing string key leaves its
        // field null.
        JSONObject json = JSON.parseObject(value);
        this.setFileName(json.getString("fileName"));
        this.setLocalPath(json.getString("localPath"));
        this.setRemotePath(json.getString("remotePath"));
        this.setSecret(json.getString("secret"));
        this.setAudioDuration(json.getIntValue("audioDuration"));
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public int getAudioDuration() {
        return audioDuration;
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
}
