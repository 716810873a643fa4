package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's chat manager: sends messages through the IM relay
 * (uploading a file body's local file first) and fetches attachments.
 */
public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Sends in the background; the message's status callback hears the result. */
    public void sendMessage(final EMMessage message) {
        // Unlike the SDK, the message is not kept in any local conversation, and onProgress is
        // never called while an attachment uploads; the status callback hears only onSuccess or
        // onError.
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                EMCallBack callBack = message.statusCallback;
                try {
                    if (message.getBody() instanceof EMNormalFileMessageBody) {
                        upload((EMNormalFileMessageBody) message.getBody());
                    }
                    JSONObject reply = client.call("send", "message", message.toJson().toJSONString());
                    message.setMsgTime(reply.getLongValue("msgTime"));
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                } catch (HyphenateException e) {
                    if (callBack != null) {
                        callBack.onError(e.getErrorCode(), e.getMessage());
                    }
                }
            }
        });
    }

    private void upload(EMNormalFileMessageBody body) throws HyphenateException {
        if (body instanceof EMImageMessageBody) {
            ((EMImageMessageBody) body).readSize();
        }
        JSONObject file = uploadFile(body.localUrl);
        body.remoteUrl = file.getString("url");
        body.secret = file.getString("secret");
        if (body instanceof EMVideoMessageBody) {
            EMVideoMessageBody video = (EMVideoMessageBody) body;
            JSONObject thumb = uploadFile(video.localThumb);
            video.thumbnailUrl = thumb.getString("url");
            video.thumbnailSecret = thumb.getString("secret");
        }
    }

    private JSONObject uploadFile(String path) throws HyphenateException {
        try {
            File file = new File(path);
            String url = EMClient.RELAY + "upload?token=" + URLEncoder.encode(client.token, "UTF-8")
                    + "&name=" + URLEncoder.encode(file.getName(), "UTF-8");
            return EMClient.request(url, Files.readAllBytes(file.toPath()), "application/octet-stream");
        } catch (IOException e) {
            throw new HyphenateException(EMClient.ERROR_NETWORK, e.toString());
        }
    }

    /** Fetches url into path with the given headers, reporting progress in percent. */
    public void downloadFile(final String url, final String path, final Map<String, String> headers, final EMCallBack callBack) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (conn.getResponseCode() != 200) {
                        callBack.onError(conn.getResponseCode(), "download failed: " + conn.getResponseCode());
                        return;
                    }
                    long total = conn.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                        byte[] chunk = new byte[8192];
                        for (int n; (n = in.read(chunk)) > 0; ) {
                            out.write(chunk, 0, n);
                            done += n;
                            if (total > 0) {
                                callBack.onProgress((int) (done * 100 / total), "");
                            }
                        }
                    }
                    callBack.onSuccess();
                } catch (IOException e) {
                    callBack.onError(EMClient.ERROR_NETWORK, e.toString());
                }
            }
        });
    }

    void onMessage(EMMessage message) {
        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : listeners) {
            if (message.getType() == EMMessage.Type.CMD) {
                listener.onCmdMessageReceived(messages);
            } else {
                listener.onMessageReceived(messages);
            }
        }
    }
}
