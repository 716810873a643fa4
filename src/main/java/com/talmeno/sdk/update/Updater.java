/*
 * Lazily created singleton that passes an UpdaterConfig to FileDownloadManager and returns the
 * download id it gets back, logging the URL and id when showLog was set to true.
 */
package com.talmeno.sdk.update;

import com.talmeno.lelewl.utils.LogUtil;

/**
 * 用系统 DownloadManager 下载更新包，完成后由 ApkInstallReceiver 安装
 */
public class Updater {
    private static Updater instance;
    private boolean showLog;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized Updater get() {
        if (instance == null) {
            instance = new Updater();
        }
        return instance;
    }

    /**
     * Returns this so the call can be chained before download.
     */
    public Updater showLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public long download(UpdaterConfig config) {
        long id = FileDownloadManager.get().startDownload(config);
        if (showLog) {
            LogUtil.log("Updater", "download " + config.getFileUrl() + " id=" + id);
        }
        return id;
    }
}
