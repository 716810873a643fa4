/*
 * Keeps one LocalUserInfo in the private "userInfo" SharedPreferences file as a JSON string under
 * a single key. init must be called with a Context before getInstance. The preferences and one
 * shared editor live in static fields. setUserInfo serializes with fastjson and commits.
 * getUserInfo parses the stored string back, or returns null when nothing has been saved yet.
 */
package com.talmeno.lelewl.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.sdk.app.CrashHandler;

/**
 * 用于本地用户存储信息的管理
 */
public class LocalUserManager {

    private static LocalUserManager instance;
    private static SharedPreferences mSharedPreferences;
    public static final String PREFERENCE_NAME = "userInfo";
    private static SharedPreferences.Editor editor;
    private static Context context;

    private String SHARED_KEY_USER_INFO = "shared_key_user_info";
    /**
     * 初始化.
     */
    private LocalUserManager(Context context) {
        LocalUserManager.context = context;
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Synchronized so concurrent first calls build a single instance; a Context passed on any
     * later call is ignored.
     */
    public synchronized static void init(Context context) {
        if (null == instance) {
            instance = new LocalUserManager(context);
        }
    }

    public synchronized static LocalUserManager getInstance() {
        Log.d("CurrentUserManager---->", context.getPackageName());
        // An uninitialized manager is only recorded through CrashHandler, not thrown, so callers
        // receive null.
        if (instance == null) {
            CrashHandler.getInstance().RecordException(new RuntimeException("please init first!"));
        }
        return instance;
    }


    public void setUserInfo(LocalUserInfo info) {
        String infoStr = "";
        if ("" != null) {
            try {
                infoStr = JSON.toJSONString(info);
            } catch (JSONException e) {
                // serialization failed: store an empty value
            }
        }
        editor.putString(SHARED_KEY_USER_INFO, infoStr);
        // commit writes synchronously before returning, so a following getUserInfo sees the new
        // value.
        editor.commit();
    }


    public LocalUserInfo getUserInfo() {
        LocalUserInfo info = null;
        // A null default separates "never saved" from a stored value.
        String str = mSharedPreferences.getString(SHARED_KEY_USER_INFO, null);
        if(str !=null ) {
            info = JSON.parseObject(str,LocalUserInfo.class);
        }
        return info;
    }

}
