/*
 * Lays out the app's directories on external storage: an app directory, an ad directory, and
 * per-user folders for avatars, images, voice, video, files, database, crash logs, thumbnails,
 * temp files and emotions. Each getter creates its folder the first time it is asked for and then
 * returns the cached File. A single instance, replaced by init, holds the user id that names the
 * per-user root. initStatic must run before the first getAppDir call, because that call reads
 * appSavePath when it builds the directory.
 */
package com.talmeno.sdk.utils.business;

import android.content.Context;
import android.os.Environment;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.utils.CommonUtils;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;

import java.io.File;

public class HTPathUtils {

	private static HTPathUtils instance;


	private Context appContext;
	private String userid = "0";

	private File userBaseDir = null;
	private File avatarPath = null;
	private File imagePath = null;
	private File voicePath = null;
	private File videoPath = null;
	private File filePath = null;
	private File databasePath = null;
	private File crashPath = null;
	private File updatePath = null;
	private File thumbPath = null;
	private File tempPath = null;
	private File emotionPath = null;

	private String localAvatarSavePath = "Avatar";
	private String localPicSavePath = "Pics";
	private String localVoiceSavePath = "AAC";
	private String localVideoSavePath = "Video";
	private String localOfflineFiles = "OffLineFiles";
	//数据库保存
	private String localDataBasePath = "DataBase";
	//崩溃日誌
	private String localCrashSavePath = "Crash";
	//升级文件
	private String localUpdateApkSavePath = "Update";
	//缩略图保存
	private String localThumbPicSavePath = "Thumb";
	//临时文件
	private String localTempSavePath = "Temp";

	private String localEmotionSavePath = "Emotion";

	/**
	 * Set by initStatic to "Android/data/" plus the package name, relative to the external storage
	 * root.
	 */
	private static String appSavePath = "";

	private static File appDir;

	private static String adSavePath = "Ad";
	
	private static File adDir;

	/**
	 * When no SD card is present this only shows a toast. The object is still built and returned,
	 * and its getters still try to create folders.
	 */
	public HTPathUtils(Context context, String userid){
		appContext = context;
		this.userid = userid;
		if (!CommonUtils.isSdcardExist()) {
			T.showShort(R.string.sd_card_does_not_exist);
			return;
		}
	}

	/**
	 * Lazily builds the instance from the app context and the logged-in user's id. Any exception
	 * is swallowed, so this can return null, for example when no user info is available yet.
	 */
	public static synchronized HTPathUtils getInstance(){
		synchronized (HTDatabaseManager.class) {
			if (instance == null) {
				try {
					init(HTApp.getContext(), HTApp.getInstance().getUserInfo().getUserId());	
				} catch (Exception e) {
				}			
			}
			return instance;
		}
	}

	/**
	 * Each call replaces the instance, so calling it with a new user id switches every per-user
	 * path and drops the old cached folders.
	 */
	public static synchronized void init(Context context, String userid){
		synchronized (HTPathUtils.class) {
			instance = new HTPathUtils(context, userid);
		}
	}

	public static synchronized void initStatic(Context context){
		appSavePath = "Android/data/" + context.getPackageName();
	}

	/**
	 * The result is cached only when the directory had to be created. An existing directory is
	 * returned without caching, so later calls check the disk again.
	 */
	public static File getAppDir(){
		if (appDir == null) {
			File appDir = new File(Environment.getExternalStorageDirectory(), appSavePath);
			
			if (appDir.exists()) {
				return appDir;
			} else {
				appDir.mkdirs();
				HTPathUtils.appDir = appDir;
			}
		}
		return appDir;
	}

	/**
	 * Uses the same caching rule as getAppDir, under the app directory.
	 */
	public static File getAdDir(){
		if (adDir == null) {
			File adDir = new File(getAppDir(), adSavePath);
			
			if (adDir.exists()) {
				return adDir;
			} else {
				adDir.mkdirs();
				HTPathUtils.adDir = adDir;
			}
		}
		return adDir;
	}
	
	/**
	 * Root of the per-user folders. For user id "42" every folder below sits under the app
	 * directory's "42" folder, for example "42/Avatar".
	 */
	public  File getLocalUserBasePath() {
		if (userBaseDir == null){
			File userBaseDir = new File(getAppDir(), userid);
			if (!userBaseDir.exists()) {
				userBaseDir.mkdirs();
			}
			this.userBaseDir = userBaseDir;	
		}
		return userBaseDir;
	}
	
	public  File getLocalAvatarPath() {
		if (avatarPath == null){
			File avatarDir = new File(getLocalUserBasePath(), localAvatarSavePath);
			if (!avatarDir.exists()) {
				avatarDir.mkdirs();
			}
			avatarPath = avatarDir;	
		}
		return avatarPath;
	}
	
	public  File getLocalImagePath() {
		if (imagePath == null){
			File picDir = new File(getLocalUserBasePath(), localPicSavePath);
			if (!picDir.exists()) {
				picDir.mkdirs();
			}
			imagePath = picDir;	
		}
		return imagePath;
	}
	
	public  File getLocalVoicePath() {
		if (voicePath == null){
			File voiceDir = new File(getLocalUserBasePath(), localVoiceSavePath);
			if (!voiceDir.exists()) {
				voiceDir.mkdirs();
			}
			voicePath = voiceDir;	
		}
		return voicePath;
	}

	public  File getLocalVideoPath() {
		if (videoPath == null){
			File videoDir = new File(getLocalUserBasePath(), localVideoSavePath);
			if (!videoDir.exists()) {
				videoDir.mkdirs();
			}
			videoPath = videoDir;	
		}
		return videoPath;
	}

	public  File getLocalFilePath() {
		if (filePath == null){
			File fileDir = new File(getLocalUserBasePath(), localOfflineFiles);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			filePath = fileDir;
		}
		return filePath;
	}

	public  File getLocalDatabasePath() {
		if (databasePath == null){
			File databaseDir = new File(getLocalUserBasePath(), localDataBasePath);
			if (!databaseDir.exists()) {
				databaseDir.mkdirs();
			}
			databasePath = databaseDir;
		}
		return databasePath;
	}

	public  File getLocalCrashPath() {
		if (crashPath == null){
			File crashDir = new File(getLocalUserBasePath(), localCrashSavePath);
			if (!crashDir.exists()) {
				crashDir.mkdirs();
			}
			crashPath = crashDir;
		}
		return crashPath;
	}

	/**
	 * Unlike the other folders, Update sits directly under the app directory, so it is shared by
	 * all users.
	 */
	public  File getLocalUpdatePath() {
		if (updatePath == null){
			File updateDir = new File(getAppDir(), localUpdateApkSavePath);
			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			updatePath = updateDir;
		}
		return updatePath;
	}

	public File getLocalThumbPath() {
		if (thumbPath == null){
			File thumbDir = new File(getLocalUserBasePath(), localThumbPicSavePath);
			if (!thumbDir.exists()) {
				thumbDir.mkdirs();
			}
			thumbPath = thumbDir;
		}
		return thumbPath;
	}

	public File getLocalTempPath() {
		if (tempPath == null){
			File thumbDir = new File(getLocalUserBasePath(), localTempSavePath);
			if (!thumbDir.exists()) {
				thumbDir.mkdirs();
			}
			tempPath = thumbDir;
		}
		return tempPath;
	}

	public File getLocalEmotionPath() {
		if (emotionPath == null){
			File emotionDir = new File(getLocalUserBasePath(), localEmotionSavePath);
			if (!emotionDir.exists()) {
				emotionDir.mkdirs();
			}
			emotionPath = emotionDir;
		}
		return emotionPath;
	}

}
