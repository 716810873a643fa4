/*
 * Application subclass that sets up shared libraries and managers once in the main process, gives
 * static access to the app context, a main-thread handler and thread id, and tracks activities.
 * onCreate registers lifecycle callbacks that count started activities to keep a foreground flag
 * and, on a return to the foreground once modelFinished is true, ask HTClient for its model.
 * getAppName identifies the current process so library setup runs only in the main process,
 * leaving the handler null and the thread id 0 elsewhere. The list filled by saveActivity is
 * pruned by destroy callbacks and walked by finishActivities.
 */
package com.talmeno.lelewl;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.talmeno.lelewl.manager.LocalUserManager;
import com.talmeno.lelewl.manager.NotifierManager;
import com.talmeno.lelewl.manager.PreferenceManager;
import com.talmeno.lelewl.manager.SettingsManager;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xutils.x;

public class HTApp extends Application {
    /**
     * Not assigned anywhere in this class; while false the foreground transition skips the
     * HTClient model call.
     */
    public boolean modelFinished;
    /**
     * Created only in the main process, so it stays null in any other process of the app.
     */
    public Gson mGson;
    private static HTApp appInstance;
    private LocalUserInfo localUserInfo = null;
    /**
     * Holds strong references; entries leave only through onActivityDestroyed, so an activity that
     * is saved but never destroyed stays referenced.
     */
    private List<Activity> activities = new ArrayList();
    private boolean isForeground;
    private String TAG = HTApp.class.getSimpleName();
    private String thirdToken = "";
    /**
     * Count of started but not yet stopped activities; 0 means none is visible.
     */
    private int activityAount = 0;
    public static boolean isCalling = false;

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the transition from 0 to 1 marks a return to the foreground; later starts just
            // raise the count.
            if (activityAount == 0) {
                isForeground = true;
                if (modelFinished) {
                    // The returned model is not used here.
                    HTClient.getInstance().getHtModel();
                }
            }
            activityAount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Android starts the incoming activity before stopping the outgoing one, so switching
            // from A to B goes 1 to 2 then 2 to 1 and isForeground stays true.
            activityAount--;
            if (activityAount == 0) {
                isForeground = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // removeAll with a singleton list drops every occurrence, so an activity saved twice
            // is fully removed.
            activities.removeAll(Collections.singletonList(activity));
        }
    };
    /**
     * Static so they can be read without an HTApp reference; applicationContext is set in every
     * process, handler and mainThreadId only in the main one.
     */
    private static Context applicationContext;
    private static Handler handler;
    private static int mainThreadId;

    public static Context getContext() {
        return applicationContext;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    public static HTApp getInstance() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the process check, so foreground counting and destroy cleanup run in
        // every process of the app.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        appInstance = this;
        // Must precede getAppName below, which reads applicationContext statically.
        applicationContext = this;
        // attachBaseContext already ran MultiDex.install before onCreate; this is a second call.
        MultiDex.install(this);
        // Null or empty results fail the check below and skip all library setup.
        String package_name = getAppName(android.os.Process.myPid());
        // 只在主进程中初始化
        if (package_name != null && package_name.equalsIgnoreCase(getPackageName())) {
            // 初始化gson
            mGson = new Gson();
            /***
             * 初始化百度地图sdk
             */
            SDKInitializer.initialize(this);
            CrashHandler.getInstance().init(applicationContext);
            Fresco.initialize(applicationContext);
            x.Ext.init(this);
            x.Ext.setDebug(false);
            PreferenceManager.init(applicationContext);
            LocalUserManager.init(applicationContext);
            SettingsManager.init(applicationContext);
            NotifierManager.init(applicationContext);
            HTClientHelper.init(applicationContext);
            // Bound to the main looper, so posted runnables run on the UI thread whatever thread
            // posts them.
            handler = new Handler(Looper.getMainLooper());
            // onCreate runs on the main thread, so myTid here records the UI thread id.
            mainThreadId = android.os.Process.myTid();

            HTPathUtils.initStatic(applicationContext);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated environments, so this log line does not
        // appear on real devices.
        LogUtil.log(TAG, "程序终止");
    }


    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so secondary dex files are installed before any
        // other code in this class loads classes from them.
        super.attachBaseContext(base);
        //分包处理
        MultiDex.install(this);

    }

    public void setUserInfo(LocalUserInfo localUserInfo) {
        // Caches in memory and persists through LocalUserManager; passing null clears the cache,
        // so the next getUserInfo reloads from the manager.
        this.localUserInfo = localUserInfo;
        LocalUserManager.getInstance().setUserInfo(localUserInfo);
    }

    public LocalUserInfo getUserInfo() {
        // The manager is asked only while the cache is null, so a null answer from it is retried
        // on every call.
        if (localUserInfo == null) {
            localUserInfo = LocalUserManager.getInstance().getUserInfo();
        }
        return localUserInfo;
    }

    /**
     * Nothing prevents duplicates, and entries are removed when their activity is destroyed.
     */
    public void saveActivity(Activity activity) {
        if (activity != null) {
            activities.add(activity);

        }
    }

    public void finishActivities() {
        try {
            if (activities != null && activities.size() > 0) {
                // finish only requests destruction; onActivityDestroyed runs later, not inside
                // this loop, so indices stay valid.
                for (int i = 0; i < activities.size(); i++) {
                    Activity ac = activities.get(i);
                    // Skips activities already finishing so finish is not requested twice.
                    if (ac != null && !ac.isFinishing()) {
                        ac.finish();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, leaving activities after the failing one running.
            CrashHandler.getInstance().RecordException(e);
        }
    }

    /**
     * Returns the process name for pID: null when no listed process matches, "" when the process
     * list is null or iteration throws.
     */
    public static String getAppName(int pID) {
        String processName = "";
        ActivityManager am = (ActivityManager) applicationContext
                .getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        if (l != null) {
            try {
                Iterator i = l.iterator();
                PackageManager pm = applicationContext.getPackageManager();
                while (i.hasNext()) {
                    ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
                            .next());
                    try {
                        if (info.pid == pID) {
                            // Throws for a process name that is not an installed package, such as
                            // a ":remote" subprocess; the empty catch skips it, so such a process
                            // gets null. The label itself is discarded.
                            pm.getApplicationLabel(pm
                                    .getApplicationInfo(info.processName,
                                            PackageManager.GET_META_DATA));
                            processName = info.processName;
                            return processName;
                        }
                    } catch (Exception e) {
                    }
                }
                return null;
            } catch (Exception e) {
                CrashHandler.getInstance().RecordException(e);
                return "";
            }
        }
        return processName;
    }

    /**
     * Reads the system process list, unlike isForeground, which comes from lifecycle counting.
     */
    public static boolean isBackground( ) {
        ActivityManager activityManager = (ActivityManager) applicationContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the entry named exactly like the package counts; if none is found the method
            // returns false.
            if (appProcess.processName.equals(applicationContext.getPackageName())) {
                // Any importance other than IMPORTANCE_FOREGROUND, including visible or service
                // levels, counts as background.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    LogUtil.log(applicationContext.getPackageName(),"处于后台"
                            + appProcess.processName);
                    return true;
                } else {
                    LogUtil.log(applicationContext.getPackageName(),"处于前台"
                            + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * Builds but does not show the dialog; the caller must show and dismiss it, and since it is
     * not cancelable Back does not close it.
     */
    public Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);

        // 加载动画

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);

        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字

        // 使用ImageView显示动画

        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);

        // 设置布局
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;

    }

    /**
     * Unlike createLoadingDialog, this one is shown before returning, can be cancelled with Back
     * but not by touching outside, and uses a 0 to 100 horizontal scale that the caller advances
     * with setProgress.
     */
    public ProgressDialog createProgressDialog(Context context, String title) {
        ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(title);
        loadingDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置横向显示
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMax(100);
        loadingDialog.show();
        return loadingDialog;
    }

}
