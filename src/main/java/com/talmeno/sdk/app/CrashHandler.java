/*
 * Installs a process-wide handler for uncaught exceptions that writes a report to an hourly text
 * file on external storage and then ends the process. The report holds the app version, the
 * Android release and model, the exception message and its stack frames. init must run first:
 * until it stores a Context, RecordException and RecordText return false and write nothing.
 * Callers can also use the same writer directly to log caught exceptions or plain text.
 */
package com.talmeno.sdk.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 
 * <ul>
 * 崩溃日志记录
 * </ul>
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final String TAG = CrashHandler.class.getSimpleName();
	private static CrashHandler instance;
	private Context mContext;
	/**
	 * Handler that was installed before init, kept so that crashes which are not recorded can
	 * still reach it.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
		
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		this.mContext = context;
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The previous handler is read before this one replaces it; in the other order this
		// handler would save itself as its own fallback.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// RecordException is false only for a null exception or before init, and then the earlier
		// handler gets the crash. Otherwise, or when there is no earlier handler, the process
		// exits with status 1.
		if (!RecordException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex); // 未记录时交给系统默认处理
		} else {
			System.exit(1); // kill off the crashed app
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	/**
	 * Appends to one file per clock hour, so all reports from the same hour share a file, each
	 * prefixed by its full timestamp. Nothing is written unless external storage is mounted, and
	 * write errors are dropped.
	 */
	private void save2File(String content) {
		// 以当前时间创建log文件文件名格式2016-01-01-12.txt
		SimpleDateFormat simpleDateFormat_file = new SimpleDateFormat("yyyy-MM-dd-HH");
		SimpleDateFormat simpleDateFormat_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 时间格式化
		String tempName = "crash-" + simpleDateFormat_file.format(System.currentTimeMillis()) + ".txt";

		// 只有存储卡可用时才写入
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File file = HTPathUtils.getInstance().getLocalCrashPath();
				if (!file.exists()) {
					file.mkdir();
				}
				File logFile = new File(file, tempName);
				FileUtil.write(logFile, simpleDateFormat_time.format(System.currentTimeMillis()) + "--" + content + "\n\n", true);
			} catch (Exception e) {
				// 写入失败时忽略
			}
		}

	}
	private String getCrashReport(Context context, Throwable ex) {
		// Only the top-level exception's frames are listed; causes are not followed.
		PackageInfo packageInfo = getPackageInfo(context);
		StringBuffer exceptionStr = new StringBuffer();
		exceptionStr.append("Version: " + packageInfo.versionName + "(" +  packageInfo.versionCode + ")\n");
		exceptionStr.append("Android: " + android.os.Build.VERSION.RELEASE + "(" + android.os.Build.MODEL + ")\n");
		exceptionStr.append("Exception: " + ex.getMessage() + "\n");
		StackTraceElement[] elements = ex.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			exceptionStr.append(elements[i].toString() + "\n");
		}
		return exceptionStr.toString();
	}

	private PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.log(TAG, "getPackageInfo err = "+e.getMessage());
		}
		// On lookup failure an empty PackageInfo is used, so the report shows a null version name
		// and code 0 instead of failing.
		if (null == pi) {
			pi = new PackageInfo();
		}
		return pi;
	}

	/**
	 * 记录已捕获的异常
	 */
	public boolean RecordException(Throwable ex) {
		if (ex == null || this.mContext == null)
			return false;
		try {
			save2File("已捕获的(RecordException):\n" + getCrashReport(this.mContext, ex));
		} catch (Exception e) {
			LogUtil.log(TAG, "RecordException error");
		}
		// True once a write was attempted, even if it failed.
		return true;
	}

	/**
	 * 纯文本
	 */
	public boolean RecordText(String info){
		if (this.mContext == null) {
			return false;
		}
		PackageInfo packageInfo = getPackageInfo(this.mContext);
		StringBuffer exceptionStr = new StringBuffer();
		exceptionStr.append("Version: " + packageInfo.versionName + "(" +  packageInfo.versionCode + ")\n");
		exceptionStr.append("Android: " + android.os.Build.VERSION.RELEASE + "(" + android.os.Build.MODEL + ")\n");
		// The caller's text comes first, followed by two spaces and then the version and device
		// lines.
		info += "  " + exceptionStr.toString();
		try {
			save2File(info);
		} catch (Exception e) {
			LogUtil.log(TAG, "RecordText error");
		}
		return true;
	}
}
