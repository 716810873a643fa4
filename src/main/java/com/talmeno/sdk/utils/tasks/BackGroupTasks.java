/*
 * Runs the app's background startup jobs. A process-wide instance starts crash-log upload and
 * network refreshes (splash ad, shop login, sensitive words, blacklist); most of this work goes to
 * a shared thread pool, so startAllTasks returns before it finishes. Results come back through
 * response callbacks and land in preferences, in the model held by HTClient, or in caller-supplied
 * callbacks. A separate flow begins with loadLan, which requests a single location fix; the
 * location listener then uploads the user's profile with that point to the radar manager, and the
 * location client is stopped once that upload succeeds. Update checking and package download are
 * started separately by callers.
 */
package com.talmeno.sdk.utils.tasks;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.radar.RadarUploadInfo;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.network.me.SensitiveWordsApi;
import com.talmeno.api.network.shop.AutenLoginApi;
import com.talmeno.api.network.task.CheckUpdateApi;
import com.talmeno.api.network.task.SplashAdvertiseApi;
import com.talmeno.api.response.JavaResponse2;
import com.talmeno.api.response.UpdateInfoResponse;
import com.talmeno.api.response.me.SensitiveWordResponse;
import com.talmeno.api.response.task.SplashAdvertiseResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.manager.PreferenceManager;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.AppUtils;
import com.talmeno.lelewl.utils.DateUtils;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.lelewl.utils.UIUtils;
import com.talmeno.lelewl.utils.ZipUtil;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.update.Updater;
import com.talmeno.sdk.update.UpdaterConfig;
import com.talmeno.sdk.update.UpdaterUtils;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.business.HTPathUtils;
import com.talmeno.sdk.utils.qiniu.QiniuUploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.R;

/**
 * Holds the shared state of the location flow (location client, radar manager and last fix). The
 * instance is built lazily with HTApp's context on the first getInstance call.
 */
public class BackGroupTasks {

    private static String TAG = BackGroupTasks.class.getSimpleName();
    private Context appContext;
    private static BackGroupTasks instance;
    /**
     * Set to true only after startAllTasks has submitted every job without throwing, so it means
     * the jobs were started, not that they finished; Close resets it to false.
     */
    public static boolean done;

    // 位置服务
    private LocationClient mLocClient;
    private RadarSearchManager mManager;
    /**
     * Last position from the location listener, null until the first non-null fix arrives;
     * uploadOnceClick sends whatever value is here.
     */
    private LatLng pt = null;

    String mPermissionList[] = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private static final int BAIDU_READ_PHONE_STATE = 100;


    /**
     * Creates the instance on first use and returns the same one until Close clears it.
     */
    public static BackGroupTasks getInstance() {
        if (instance == null) {
            instance = new BackGroupTasks(HTApp.getContext());
        }
        return instance;
    }

    /**
     * Dropping the reference makes the next getInstance build a fresh object with new location
     * fields.
     */
    public void Close() {
        done = false;
        instance = null;
    }

    public BackGroupTasks(Context context) {
        this.appContext = context;
    }

    /**
     * Each call below only submits or registers work, so this order does not fix the order in
     * which the jobs complete. The catch covers submission and the synchronous part of
     * updateblackUsers, not exceptions thrown later on pool threads. If any call throws, done
     * stays unchanged.
     */
    public void startAllTasks() {
        try {
            uploadLocation();
            uploadCrashLogs();
            getZeroTime();
            updateAd();
            // Passes a null context and a callback that does nothing, so a successful shop login
            // has no visible effect here, while a failure still shows the toast.
            loginShop(null, new HTClient.LoginCallBack() {
                @Override
                public void onSuccess() {

                }
            });
            updateSensitiveWords();
            updateblackUsers();
            done = true;
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }
    }

    /**
     * 检查应用更新
     */
    public void checkUpdate(final UpdateCallBack callBack) {
        // The version lookup and request run on a pool thread. Each callback method is called from
        // the response callback of TaskExecuter.
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final int version = AppUtils.getPackageInfo(appContext).versionCode;
                    TaskExecuter.execute(new CheckUpdateApi(), new HttpAbstractTask.OnResponseCallback() {
                        @Override
                        public void onResponse(int type, Object o) {
                            UpdateInfoResponse response = (UpdateInfoResponse) o;
                            if (response.getResponseCode() == HTAction.HTTP_CODE_SUCCESS && response.getResponseData() != null) {
                                // The server version is cast to int and compared with the
                                // installed versionCode. For example, 12 against 11 calls
                                // youNeedToUpdate, but only if the download URL is non-empty; 11
                                // against 11 calls youAreNew. A newer version with an empty URL,
                                // or a non-success response, calls neither method.
                                if ((int) response.getResponseData().getVersion() > version) {
                                    if (!TextUtils.isEmpty(response.getResponseData().getDownloadUrl())) {
                                        callBack.youNeedToUpdate(response.getResponseData());
                                    }
                                } else {
                                    callBack.youAreNew();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    CrashHandler.getInstance().RecordException(e);
                }
            }
        });
    }

    /**
     * Receives the outcome of checkUpdate; a check calls at most one of these methods.
     */
    public interface UpdateCallBack {
        void youNeedToUpdate(UpdateInfoResponse.ResponseDataBean bean);

        void youAreNew();
    }

    /**
     * 下载更新
     *
     * @param bean
     */
    public void downLoadUpdate(UpdateInfoResponse.ResponseDataBean bean) {
        try {
            // The local file name is taken from the download URL, so a package downloaded earlier
            // from the same URL lands at the same path and can be reused.
            String filename = FileUtil.getFileName(bean.getDownloadUrl());
            String filepath = HTPathUtils.getInstance().getLocalUpdatePath() + "/" + filename;
            if (FileUtil.isFileExist(filepath)) {
                File file = new File(filepath);
                String md5 = MD5Util.getFileMD5(file);
                // The hashes are compared ignoring case. If the file exists and does not match, it
                // is deleted and downloaded again.
                if (md5.equalsIgnoreCase(bean.getMD5())) {
                    UpdaterUtils.startInstall(HTApp.getInstance(), file);
                } else if (file.delete()) {
                    // After a successful delete the file is gone, so the recursive call takes the
                    // download branch. If delete returns false, nothing is installed or
                    // downloaded.
                    downLoadUpdate(bean);
                }
            } else {
                // The expected MD5 is handed to the updater along with the target path and name.
                UpdaterConfig config = new UpdaterConfig.Builder(appContext)
                        .setTitle(UIUtils.getString(R.string.app_name))
                        .setDescription("下载升级")
                        .setFileUrl(bean.getDownloadUrl())
                        .setCanMediaScanner(true)
                        .setDownloadPath(filepath)
                        .setFilename(filename)
                        .setFileMD5(bean.getMD5())
                        .build();
                Updater.get().showLog(true).download(config);
            }
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }
    }

    public void uploadLocation() {
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Each call creates a new location client and listener. A scan span of 0 requests a single fix
     * instead of periodic updates, and results are in bd09ll coordinates.
     */
    public void loadLan() {
        mManager = RadarSearchManager.getInstance();

        mLocClient = new LocationClient(appContext);
        mLocClient.registerLocationListener(new BDLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void uploadOnceClick() {
        // The listener and user id are set before the request so that the upload result is
        // delivered to onGetUploadState and the data is stored under the current user.
        mManager.addNearbyInfoListener(new onGetUploadState());
        mManager.setUserID(HTApp.getInstance().getUserInfo().getUserId());


        RadarUploadInfo info = new RadarUploadInfo();

        LocalUserInfo userInfo = HTApp.getInstance().getUserInfo();

        // A null profile field becomes a single space, so the joined comment string always carries
        // all four fields in the same order.
        String nick = userInfo.getNick()==null?" ":userInfo.getNick();
        String avatar = userInfo.getAvatar()==null?" ":userInfo.getAvatar();
        String sign = userInfo.getSign()==null?" ":userInfo.getSign();
        String sex = userInfo.getSex()==null?" ":userInfo.getSex();

        // 附加信息：头像、昵称、签名、性别，以 "lsplitl" 分隔
        info.comments = avatar + "lsplitl"+nick + "lsplitl"+ sign + "lsplitl"+ sex;
        info.pt = pt;
        mManager.uploadInfoRequest(info);

    }

    //接收位置监听
    private class BDLocationListener implements com.baidu.location.BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // pt is stored for every non-null location, but only GPS or network fixes trigger an
            // upload; other location types keep the new point without sending it.
            if (location == null)
                return;
            pt = new LatLng(location.getLatitude(), location.getLongitude());
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                uploadOnceClick();
            }
        }
    }

    private class onGetUploadState implements RadarSearchListener {

        @Override
        public void onGetUploadState(RadarSearchError error) {
            if (error == RadarSearchError.RADAR_NO_ERROR) {
                // The location client is stopped only after a successful upload.
                mLocClient.stop();
            }
        }

        @Override
        public void onGetNearbyInfoList(RadarNearbyResult result, RadarSearchError error) {

        }

        @Override
        public void onGetClearInfoState(RadarSearchError error) {

        }
    }

    /**
     * 时间相关
     */
    public void getZeroTime() {
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 收集崩溃日志上传到七牛
     */
    public void uploadCrashLogs() {
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Returns early when the crash directory is missing or holds no files.
                String fromfilepath = HTPathUtils.getInstance().getLocalCrashPath().getAbsolutePath();
                if (!FileUtil.isFileExist(fromfilepath) || !FileUtil.isDirtoryHasFile(fromfilepath)) {
                    LogUtil.log(TAG, UIUtils.getString(com.talmeno.lelewl.R.string.tip_no_error_log));
                    return;
                }
                // The archive is named crash-<userId>-<current time>.zip and is written to the
                // temp directory, outside the folder being zipped.
                String compressfilename = "crash-" + HTApp.getInstance().getUserInfo().getUserId() + "-" + DateUtils.getNowTime() + ".zip";
                final String compressfilepath = HTPathUtils.getInstance().getLocalTempPath().getAbsolutePath() + "/" + compressfilename;
                try {
                    // A zip failure is logged and recorded, and the crash files stay in place.
                    ZipUtil.zipFolder(fromfilepath, compressfilepath);
                } catch (Exception e) {
                    LogUtil.log(TAG, UIUtils.getString(com.talmeno.lelewl.R.string.compress_failed));
                    CrashHandler.getInstance().RecordException(e);
                    return;
                }
                if (FileUtil.isFileExist(compressfilepath)) {
                    final String tofilepath = fromfilepath;
                    // On success both the archive and the crash directory are deleted. On failure
                    // both remain, so a later run zips and uploads them again.
                    QiniuUploadManager.getInstance().upload(compressfilename, compressfilepath, "", false, new QiniuUploadManager.OnUploadCallback() {
                        @Override
                        public void uploadResult(boolean isSuccess, String path) {
                            if (isSuccess) {
                                FileUtil.deleteFile(compressfilepath);
                                FileUtil.deleteFile(tofilepath);
                            }
                        }

                        @Override
                        public void thumbResult(boolean isGenerate, String path) {
                        }

                        @Override
                        public void onProgress(int percentage) {
                        }
                    });
                }
            }
        });
    }

    /**
     * 广告
     */
    public void updateAd() {
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                TaskExecuter.execute(new SplashAdvertiseApi(), new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int type, Object o) {
                        // Responses whose type is not the splash-ad code are ignored.
                        if (type == ApiCode.SPLASH_ADVERTISE) {
                            SplashAdvertiseResponse baseResponse = (SplashAdvertiseResponse) o;
                            // Only a success response with a non-empty list is used. The first ad
                            // is kept as JSON in preferences, and its picture is downloaded into
                            // the ad directory.
                            if (baseResponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS && baseResponse.getResponseData().getDataList() != null
                                    && !baseResponse.getResponseData().getDataList().isEmpty()) {
                                SplashAdvertiseResponse.ResponseDataBean.AdInfo adInfo = baseResponse.getResponseData().getDataList().get(0);
                                PreferenceManager.getInstance().setAdInfo(JSON.toJSONString(adInfo));
                                String picUrl = adInfo.getPicUrl();
                                if (!TextUtils.isEmpty(picUrl)) {
                                    File file = new File(HTPathUtils.getAdDir(), FileUtil.getFileName(picUrl));
                                    // The image is named after its URL, so an image that is
                                    // already on disk is not downloaded again.
                                    if (!file.exists()) {
                                        HTHttpUtils httpUtils = new HTHttpUtils(appContext);
                                        httpUtils.loadFileHasProgress(picUrl, file.getPath(), new HTHttpUtils.ProgressDownloadCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                LogUtil.log(TAG, "updateAd success");
                                            }

                                            @Override
                                            public void onProgress(int progress) {
                                                LogUtil.log(TAG, "updateAd onProgress:" + progress);
                                            }

                                            @Override
                                            public void onFailure() {
                                                LogUtil.log(TAG, "updateAd failure");
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 登陆商城
     *
     * @param context 上下文
     */
    public void loginShop(Context context, final HTClient.LoginCallBack callBack) {
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The user id is read on the pool thread when the task runs, not when loginShop is
                // called.
                String userid = HTApp.getInstance().getUserInfo().getUserId();
                TaskExecuter.execute(new AutenLoginApi(userid), new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int type, Object o) {
                        JavaResponse2 response = (JavaResponse2) o;
                        // Status 0 counts as success and calls the callback; any other status
                        // shows a short error toast and does not call the callback.
                        if (response.getStatus() == 0) {
                            callBack.onSuccess();
                        } else {
                            T.showShort("网络错误");
                        }
                    }
                });
            }
        });
    }

    /**
     * 更新敏感词
     */
    public void updateSensitiveWords() {
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The request carries the current user's id and token. The word map is rebuilt
                // only from a non-empty list, so a failed response or an empty list keeps the
                // existing map.
                TaskExecuter.execute(new SensitiveWordsApi(HTApp.getInstance().getUserInfo().getUserId(), HTApp.getInstance().getUserInfo().getTokenid()), new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int type, Object o) {
                        SensitiveWordResponse response = (SensitiveWordResponse) o;
                        if (response.getResponseCode() == HTAction.HTTP_CODE_SUCCESS && response.getResponseData() != null) {
                            List<String> list = response.getResponseData().getWords();
                            if (list != null && list.size() > 0) {
                                HTClient.getInstance().getHtModel().initsensitiveWordMap(list);
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * 更新黑名单
     */
    public void updateblackUsers() {
        // Unlike the other jobs, this does not use the thread pool; the contact manager call is
        // asynchronous and reports through the callback.
        try {
            final List<String> blackListFromServer = new ArrayList<>();
            EMClient.getInstance().contactManager().aysncGetBlackListFromServer(new EMValueCallBack<List<String>>() {
                @Override
                public void onSuccess(List<String> list) {
                    // A non-empty server list rebuilds the blacklist map; an empty or null list
                    // leaves it untouched.
                    if (list != null && list.size() > 0) {
                        blackListFromServer.addAll(list);
                        HTClient.getInstance().getHtModel().initBlackUserMap(blackListFromServer);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    // On error the map is rebuilt from the list, which is still empty at this
                    // point.
                    HTClient.getInstance().getHtModel().initBlackUserMap(blackListFromServer);
                }
            });
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }
    }

}
