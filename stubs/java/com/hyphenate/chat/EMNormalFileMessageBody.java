package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's file body, also the base of the image, voice and
 * video bodies. On send the local file is uploaded to the IM relay, which gives the remote URL and
 * secret; the receiver gets those (and a local path in the app's storage) and fetches the file
 * there with EMChatManager.downloadFile.
 */
public class EMNormalFileMessageBody extends EMMessageBody {
    String localUrl;
    String remoteUrl;
    String secret;
    String fileName;
    long fileSize;

    EMNormalFileMessageBody(String localPath) {
        File file = new File(localPath);
        this.localUrl = localPath;
        this.fileName = file.getName();
        this.fileSize = file.length();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return secret;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    void write(JSONObject json) {
        json.put("remoteUrl", remoteUrl);
        json.put("secret", secret);
        json.put("fileName", fileName);
        json.put("fileSize", fileSize);
    }

    @Override
    void read(JSONObject json) {
        remoteUrl = json.getString("remoteUrl");
        secret = json.getString("secret");
        fileName = json.getString("fileName");
        fileSize = json.getLongValue("fileSize");
    }
}
