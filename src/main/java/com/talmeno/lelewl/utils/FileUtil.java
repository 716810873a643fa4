/*
 * File-system helpers for writing text, creating, copying and deleting files, and splitting names
 * from paths or URLs. Content URIs are resolved to paths through the media store. The write and
 * copy helpers close their streams through one shared quiet close.
 */
package com.talmeno.lelewl.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /** 写入文本（UTF-8），append 为 true 时追加到末尾 */
    public static void write(File file, String content, boolean append) {
        OutputStream out = null;
        try {
            // With append false the file is truncated first.
            out = new FileOutputStream(file, append);
            // An IOException is only printed, so the caller cannot tell that the write failed.
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public static void write(File file, String content) {
        write(file, content, false);
    }

    /** 先建好上级目录再建文件 */
    public static boolean createNewFile(File file) {
        try {
            // The result of mkdirs is ignored. createNewFile returns false when the file already
            // exists.
            file.getParentFile().mkdirs();
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** 删除文件，或连同内容删除整个目录 */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion. Children go first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    public static boolean isFileExist(String path) {
        // A null path counts as not existing.
        return path != null && new File(path).exists();
    }

    /** 目录里至少有一个文件或子目录 */
    public static boolean isDirtoryHasFile(String path) {
        // list returns null when the path is not a directory, which gives false.
        String[] names = new File(path).list();
        return names != null && names.length > 0;
    }

    /** 路径或网址最后一个 "/" 之后的部分（去掉 "?" 起的查询串），如 "http://h/a/b.jpg?x=1" 得 "b.jpg" */
    public static String getFileName(String pathOrUrl) {
        // With no '/', lastIndexOf gives -1, so the whole string is kept.
        String name = pathOrUrl.substring(pathOrUrl.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query >= 0 ? name.substring(0, query) : name;
    }

    /** 带扩展名的文件名 */
    public static String getFileNameWithEx(String path) {
        return getFileName(path);
    }

    /** 去掉扩展名，如 "a/b.jpg" 得 "b" */
    public static String getFileNameNoEx(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // The check is dot > 0 rather than >= 0, so a name like ".nomedia" is kept whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** 扩展名，带点，如 ".gif"；没有时为 "" */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // This uses the same dot > 0 rule, so ".nomedia" has no extension and "a.tar.gz" gives
        // ".gz".
        return dot > 0 ? name.substring(dot) : "";
    }

    /** 把 source 复制到 destPath（覆盖），需要时建好上级目录 */
    public static void copyFile(File source, String destPath) throws IOException {
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(dest);
        try {
            // The copy runs in 8 KB chunks, so large files are never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            close(in);
            close(out);
        }
    }

    public static Uri RealFilePath2Uri(File file) {
        return Uri.fromFile(file);
    }

    /** file:// 取路径；content:// 从媒体库查出文件路径，查不到为 null */
    public static String Uri2RealFilePath(Context context, Uri uri) {
        // Any scheme other than content, including a missing scheme, returns the URI path as is.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            // Only the first row's path is returned.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** 上传到七牛的文件名（key）：类型_用户id_时间_本地文件名，如 "avatar_42_1546300800000_a.png" */
    public static String generateQiNiuFileName(String userId, String type, String localFileName) {
        // The millisecond stamp makes names differ between calls made at different times for the
        // same local file.
        return type + "_" + userId + "_" + System.currentTimeMillis() + "_" + localFileName;
    }

    /**
     * Close errors are swallowed.
     */
    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
