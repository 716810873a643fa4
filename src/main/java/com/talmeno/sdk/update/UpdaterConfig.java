/*
 * Settings for one download, set only through the nested Builder, which writes straight into the
 * private fields of the one instance it creates. Defaults: download UI shown, roaming allowed,
 * mobile and Wi-Fi networks allowed, media scanning off. The Builder has no setters for the UI,
 * roaming and network fields, so their defaults always apply. Title and description are returned
 * as CharSequence.
 */
package com.talmeno.sdk.update;

import android.app.DownloadManager;
import android.content.Context;

/**
 * 一次下载的参数，由 Builder 构造
 */
public class UpdaterConfig {
    /**
     * The application context of whatever Context the Builder got, so the config does not hold on
     * to an Activity.
     */
    private Context context;
    private String title;
    private String description;
    private String fileUrl;
    private String downloadPath;
    private String filename;
    private String fileMD5;
    private boolean canMediaScanner;
    private boolean showDownloadUI = true;
    private boolean allowedOverRoaming = true;
    /**
     * Bit flags OR'd together, letting the download use either network type.
     */
    private int allowedNetworkTypes = DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI;

    public Context getContext() {
        return context;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFilename() {
        return filename;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public boolean isCanMediaScanner() {
        return canMediaScanner;
    }

    public boolean isShowDownloadUI() {
        return showDownloadUI;
    }

    public boolean isAllowedOverRoaming() {
        return allowedOverRoaming;
    }

    public int getAllowedNetworkTypes() {
        return allowedNetworkTypes;
    }

    public static class Builder {
        /**
         * Created once per Builder and changed in place; build returns this same object every
         * time, so setters called after build also change configs already returned.
         */
        private final UpdaterConfig config = new UpdaterConfig();

        public Builder(Context context) {
            config.context = context.getApplicationContext();
        }

        public Builder setTitle(String title) {
            config.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            config.description = description;
            return this;
        }

        public Builder setFileUrl(String fileUrl) {
            config.fileUrl = fileUrl;
            return this;
        }

        public Builder setCanMediaScanner(boolean canMediaScanner) {
            config.canMediaScanner = canMediaScanner;
            return this;
        }

        public Builder setDownloadPath(String downloadPath) {
            config.downloadPath = downloadPath;
            return this;
        }

        public Builder setFilename(String filename) {
            config.filename = filename;
            return this;
        }

        public Builder setFileMD5(String fileMD5) {
            config.fileMD5 = fileMD5;
            return this;
        }

        /**
         * No validation; fields that were never set stay null.
         */
        public UpdaterConfig build() {
            return config;
        }
    }
}
