/*
 * Process-wide disk cache in the ACache folder under the app cache directory: each key is hashed
 * with MD5Util into a file name, put writes the bitmap as PNG, and getAsBitmap decodes it back.
 * The Context passed to the first get call decides the directory; later contexts are ignored.
 */
package com.talmeno.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talmeno.lelewl.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 磁盘缓存（应用缓存目录下的 ACache）：按 key 存取图片，如视频缩略图。
 */
public class ACache {
    private static ACache instance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // Creates the folder, and any missing parents, if it does not exist yet.
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return instance;
    }

    public void put(String key, Bitmap value) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file(key));
            // PNG is lossless, so the quality argument of 100 has no effect.
            value.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 没有缓存时为 null */
    public Bitmap getAsBitmap(String key) {
        File file = file(key);
        // decodeFile also returns null when the file exists but cannot be decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    private File file(String key) {
        // The same key hashes to the same file name, so put and getAsBitmap meet at one file.
        return new File(cacheDir, MD5Util.getMD5String(key));
    }
}
