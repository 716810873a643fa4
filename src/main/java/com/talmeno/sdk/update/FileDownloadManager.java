/*
 * Wraps the Android DownloadManager for update downloads. startDownload builds a request from
 * UpdaterConfig, enqueues it into the app's external Downloads directory and saves the returned id
 * through UpdaterUtils. The query methods later look that id up to return its local path, content
 * Uri or status. A single lazily created instance holds the DownloadManager service, and every
 * call reuses it.
 */
package com.talmeno.sdk.update;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

/**
 * 文件下载管理
 */
class FileDownloadManager {
    private DownloadManager mDownloadManager;
    private static FileDownloadManager instance;

    private FileDownloadManager() {
    }

    static FileDownloadManager get() {
        if (instance == null) {
            instance = new FileDownloadManager();
        }
        return instance;
    }

    /**
     * The service is cached from the application context on first use, so later calls ignore the
     * context they pass in.
     */
    public DownloadManager getDM(Context context) {
        if (mDownloadManager == null) {
            mDownloadManager = ((DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE));
        }
        return mDownloadManager;
    }

    /**
     * 发起下载
     *
     * @return 当前的下载id
     */
    long startDownload(UpdaterConfig updaterConfig) {
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(updaterConfig.getFileUrl()));
        request.setAllowedNetworkTypes(updaterConfig.getAllowedNetworkTypes());
        // 设置漫游状态下是否可以下载空中下载
        request.setAllowedOverRoaming(updaterConfig.isAllowedOverRoaming());
        //设置是否允许媒体器扫描
        if (updaterConfig.isCanMediaScanner()) {
            request.allowScanningByMediaScanner();
        }
        // 设置下载中及下载完成后通知栏的提示消息
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(updaterConfig.isShowDownloadUI());

        // 设置下载的路径
        request.setDestinationInExternalFilesDir(updaterConfig.getContext(),
                Environment.DIRECTORY_DOWNLOADS, updaterConfig.getFilename());
        request.setTitle(updaterConfig.getTitle());
        request.setDescription(updaterConfig.getDescription());
        long downloadId = getDM(updaterConfig.getContext()).enqueue(request);
        // The id is saved through UpdaterUtils, whose getLocalDownloadId value the completion
        // receiver compares against.
        UpdaterUtils.saveDownloadId(downloadId);
        return downloadId;
    }

    /**
     * 根据下载id获取文件路径
     *
     * @param downloadId
     */
    public String getDownloadPath(Context context, long downloadId) {

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = getDM(context).query(query);
        if (cursor != null) {
            try {
                // An empty cursor means DownloadManager has no row for the id, so null is
                // returned; the finally block closes the cursor on every path.
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow
                            (DownloadManager.COLUMN_LOCAL_URI));
                    if (path != null && path.startsWith("file:///")) {
                        path = path.substring(7, path.length());
                    }
                    return path;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 根据下载id获取URI
     *
     * @param downloadId
     */
    public Uri getDownloadUri(Context context, long downloadId) {
        return getDM(context).getUriForDownloadedFile(downloadId);
    }

    /**
     * 根据下载id查询下载状态
     *
     * @param downloadId
     */
    public int getDownloadStatus(Context context, long downloadId) {

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = getDM(context).query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The value is one of the DownloadManager STATUS_ constants; the -1 below
                    // means no row matched the id.
                    return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }

}
