/*
 * Runs HttpAbstractTask requests on one shared OkHttpClient with 10 second connect and read
 * timeouts. execute fetches and parses on a cached thread pool and posts the parsed result to the
 * main thread; executeNow blocks the calling thread and returns the body or the fallback text. The
 * client's cookie jar reads and writes per-host cookie lists in the map HTModel exposes, and sends
 * no cookies when that map cannot be reached. Both execution paths share this client, so cookies
 * set by one request apply to later requests to the same host.
 */
package com.talmeno.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.base.config.DefaultConfig;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.client.HTModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 执行 HttpAbstractTask：execute 在线程池请求并在主线程回调，executeNow 同步返回应答文本
 */
public class TaskExecuter {
    private static final String TAG = "TaskExecuter";
    /**
     * Creates threads as needed and reuses idle ones, with no upper limit.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** 与 HTHttpUtils 共用 HTModel 中按主机保存的 cookie（如 PAY 的会话 cookie） */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Keyed by host alone: each response replaces that host's whole list, so all paths on
            // a host share the latest cookies.
            Map<String, List<Cookie>> store = cookieStore();
            if (store != null) {
                store.put(url.host(), cookies);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            Map<String, List<Cookie>> store = cookieStore();
            List<Cookie> stored = store == null ? null : store.get(url.host());
            // An empty list instead of null, since OkHttp expects a list to iterate.
            return stored == null ? new ArrayList<Cookie>() : stored;
        }
    })
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    public static void execute(final HttpAbstractTask<?> task, final HttpAbstractTask.OnResponseCallback callback) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Object response;
                try {
                    // executeNow catches its own network errors, so only parseResponse can throw
                    // here.
                    response = task.parseResponse(executeNow(task));
                } catch (RuntimeException e) {
                    LogUtil.log(TAG, "parse failed: " + e);
                    // A failed parse is replaced by parsing the fallback text, so the callback
                    // still gets a result.
                    response = task.parseResponse(DefaultConfig.HTTP_FALLBACK_RESPONSE);
                }
                // Copied to a final local so the inner Runnable can capture it.
                final Object result = response;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main looper and passes the task's tag, letting one callback
                        // tell its tasks apart.
                        callback.onResponse(task.getTag(), result);
                    }
                });
            }
        });
    }

    /**
     * 同步请求，失败时返回 DefaultConfig.HTTP_FALLBACK_RESPONSE，不会返回 null
     */
    public static String executeNow(HttpAbstractTask<?> task) {
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = CLIENT.newCall(task.buildRequest()).execute()) {
            String body = response.body() == null ? null : response.body().string();
            // A non-2xx status or an empty body falls through to the fallback, just as exceptions
            // do.
            if (response.isSuccessful() && body != null && body.length() > 0) {
                return body;
            }
            LogUtil.log(TAG, task.getUrl() + " -> HTTP " + response.code());
        } catch (Exception e) {
            LogUtil.log(TAG, task.getUrl() + " -> " + e);
        }
        return DefaultConfig.HTTP_FALLBACK_RESPONSE;
    }

    /**
     * 登录后 HTModel 的 cookie 存储；HTClient 未初始化或尚无 HTModel 时为 null
     */
    private static Map<String, List<Cookie>> cookieStore() {
        try {
            HTModel model = HTClient.getInstance().getHtModel();
            return model == null ? null : model.getCookieStore();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
