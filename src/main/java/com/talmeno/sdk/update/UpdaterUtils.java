/*
 * Keeps the current download id in a private SharedPreferences file named updater and launches the
 * system installer for a downloaded apk file.
 */
package com.talmeno.sdk.update;

import android.content.Context;
import android.content.Intent;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.utils.FileUtil;

import java.io.File;

/**
 * 记住当前下载 id，安装下载好的 apk
 */
public class UpdaterUtils {
    private static final String PREFS = "updater";
    private static final String KEY_DOWNLOAD_ID = "downloadId";

    public static long getLocalDownloadId() {
        // -1 when no id has been saved.
        return HTApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_DOWNLOAD_ID, -1L);
    }

    public static void saveDownloadId(long id) {
        // apply updates the in-memory value at once and writes to disk in the background.
        HTApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_DOWNLOAD_ID, id).apply();
    }

    public static void startInstall(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This MIME type makes the system route the intent to the package installer.
        intent.setDataAndType(FileUtil.RealFilePath2Uri(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-Activity context, and the read grant lets the
        // installer open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
