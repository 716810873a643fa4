/*
 * Opens a local file in whichever installed app handles its MIME type, with a toast when none can.
 */
package com.talmeno.lelewl.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.talmeno.lelewl.R;

import java.io.File;
import java.util.Locale;

/**
 * 用系统中能处理该类型的应用打开文件
 */
public class OpenFileUtils {

    public static void openFile(File file, Context context) {
        // Lower-casing lets "PDF" and "pdf" find the same type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            T.showShort(R.string.no_app_to_open_file);
        }
    }
}
