/*
 * Looks up this app's own PackageInfo, returning null instead of throwing when the package manager
 * cannot find it.
 */
package com.talmeno.lelewl.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {

    /** 本应用的包信息（版本号等），取不到时为 null */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 requests only the basic record, such as version name and code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
