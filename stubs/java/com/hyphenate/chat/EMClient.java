package com.hyphenate.chat;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's client, which can't be had here. Instead of the IM
 * cloud it talks plain HTTP to the IM relay of the stand-in backend (stubs/server ImRelay, host
 * im.relay.example, port 80, paths under /im/): login gives a session token, a background thread
 * long-polls /im/poll and hands each event (message, command, contact, group) to the registered
 * listeners on that thread. One client per process, as the SDK is.
 */
public class EMClient {
    static final String RELAY = "http://im.relay.example/im/";
    /** Error codes the stand-in reports. */
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_ATTRIBUTE = 500;
    public static final int ERROR_CONFLICT = 206;
    public static final int ERROR_USER_REMOVED = 207;

    private static EMClient instance = new EMClient();

    final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMCallManager callManager = new EMCallManager();
    volatile String currentUser;
    volatile String token;
    private volatile boolean connected;
    /** Where received attachments get their local path (the SDK's folder in the app's storage). */
    volatile File attachmentDir;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Test hook: a new client, as a new process would have (tests of one JVM share this class, so
     * the listeners of an app of an earlier test would otherwise still be called).
     */
    public static void resetForTest() {
        instance = new EMClient();
    }

    /** Takes the app's storage for received attachments; the options are those the relay behaves by. */
    public void init(Context context, EMOptions options) {
        attachmentDir = new File(context.getFilesDir(), "hyphenate");
        attachmentDir.mkdirs();
    }

    public void setDebugMode(boolean debug) {
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Whether a session is open (logged in and not logged out or pushed out since). */
    public boolean isLoggedInBefore() {
        return token != null;
    }

    public boolean isConnected() {
        return token != null && connected;
    }

    public void login(final String user, final String password, final EMCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = call("login", "user", user, "password", password);
                    currentUser = user;
                    token = reply.getString("token");
                    setConnected(true);
                    startPolling(token);
                    callBack.onSuccess();
                } catch (HyphenateException e) {
                    callBack.onError(e.getErrorCode(), e.getMessage());
                }
            }
        });
    }

    public void logout(boolean unbindToken, final EMCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call("logout");
                    token = null;
                    currentUser = null;
                    connected = false;
                    callBack.onSuccess();
                } catch (HyphenateException e) {
                    callBack.onError(e.getErrorCode(), e.getMessage());
                }
            }
        });
    }

    private void setConnected(boolean now) {
        if (connected == now) {
            return;
        }
        connected = now;
        for (EMConnectionListener listener : connectionListeners) {
            if (now) {
                listener.onConnected();
            } else {
                listener.onDisconnected(ERROR_NETWORK);
            }
        }
    }

    /** Polls until the session ends; a session replaced by a login elsewhere reports the conflict, a removed account its removal. */
    private void startPolling(final String session) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (session.equals(token)) {
                    try {
                        JSONObject reply = request(RELAY + "poll", form("token", session), "application/x-www-form-urlencoded");
                        int code = reply.getIntValue("code");
                        if (code == ERROR_CONFLICT || code == ERROR_USER_REMOVED) {
                            if (session.equals(token)) {
                                token = null;
                                connected = false;
                                for (EMConnectionListener listener : connectionListeners) {
                                    listener.onDisconnected(code);
                                }
                            }
                            return;
                        }
                        if (!session.equals(token)) {
                            return;
                        }
                        setConnected(true);
                        JSONArray events = reply.getJSONArray("events");
                        for (int i = 0; i < events.size(); i++) {
                            dispatch(events.getJSONObject(i));
                        }
                    } catch (IOException e) {
                        setConnected(false);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {
                            return;
                        }
                    }
                }
            }
        }, "EMClient-poll");
        thread.setDaemon(true);
        thread.start();
    }

    private void dispatch(JSONObject event) {
        String kind = event.getString("kind");
        if ("message".equals(kind)) {
            chatManager.onMessage(EMMessage.fromJson(event.getJSONObject("message")));
        } else if ("contact".equals(kind)) {
            contactManager.onEvent(event);
        } else if ("group".equals(kind)) {
            groupManager.onEvent(event);
        }
    }

    /** Calls a relay route with this session's token and the given name/value pairs. */
    JSONObject call(String route, String... pairs) throws HyphenateException {
        String[] all = new String[pairs.length + 2];
        all[0] = "token";
        all[1] = token;
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        try {
            JSONObject reply = request(RELAY + route, form(all), "application/x-www-form-urlencoded");
            if (reply.getIntValue("code") != 0) {
                throw new HyphenateException(reply.getIntValue("code"), reply.getString("error"));
            }
            return reply;
        } catch (IOException e) {
            throw new HyphenateException(ERROR_NETWORK, e.toString());
        }
    }

    static byte[] form(String... pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject request(String url, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        if (conn.getResponseCode() != 200) {
            throw new IOException("relay answered " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            return JSON.parseObject(new String(buf.toByteArray(), "UTF-8"));
        }
    }

    /** Runs a relay call off the caller's thread and reports to the callback. */
    void async(final EMCallBack callBack, final String route, final String... pairs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call(route, pairs);
                    callBack.onSuccess();
                } catch (HyphenateException e) {
                    callBack.onError(e.getErrorCode(), e.getMessage());
                }
            }
        });
    }

}
