/*
 * Handles DownloadManager broadcasts for the update flow. When a finished download's id matches
 * the id read from UpdaterUtils, it resolves the local file through FileDownloadManager, copies it
 * into the HTPathUtils update directory and starts installation. A click on the download
 * notification opens the system downloads screen instead.
 */
package com.talmeno.sdk.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.io.File;
import java.io.IOException;

/**
 * 下载完成监听
 */

public class ApkInstallReceiver extends BroadcastReceiver {
    private final String TAG = ApkInstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            long localId = UpdaterUtils.getLocalDownloadId();
            // Completions of any other download carry a different id and are ignored here.
            if (downloadId == localId) {
                LogUtil.log(TAG, "download complete. downloadId is " + downloadId);
                /*apk成功下载信息*/
                String url = FileDownloadManager.get().getDownloadPath(HTApp.getContext(),
                        localId);
                // 下载失败或记录已被移除时没有本地路径
                if (url == null) {
                    return;
                }
                File apkFile = new File(url);
                if (apkFile.exists()) {
                    //安装新版本apk应用
                    try {
                        FileUtil.copyFile(apkFile, HTPathUtils.getInstance().
                                getLocalUpdatePath() + "/" + apkFile.getName());
                        // Installation uses the downloaded file itself, not the copy made above;
                        // if the copy throws IOException, installation is skipped.
                        UpdaterUtils.startInstall(HTApp.getContext(), apkFile);

                    } catch (IOException ioe) {
                    }
                }
            }
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            Intent pushNotificationIntent = new Intent();
            pushNotificationIntent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK is required because the activity is started from a receiver's context
            // rather than from an activity.
            pushNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pushNotificationIntent);
        }
    }

}
