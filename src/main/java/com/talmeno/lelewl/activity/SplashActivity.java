/*
 * Splash screen that runs an optional cached advertisement and an automatic login in parallel, and
 * opens MainActivity only after both finish. The ad period is timed by an animation lasting
 * displaySecond seconds; its end, or a tap on skip, sets adFinished. Login runs on a thread pool,
 * and success sets loginFinished. Each of these posts MSG_CHECK_TO_MAIN to the handler, which
 * launches MainActivity once both flags are true. Missing network, missing stored credentials or a
 * failed login send the user to LoginActivity instead.
 */
package com.talmeno.lelewl.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.api.response.task.SplashAdvertiseResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.LoginActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.manager.PreferenceManager;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.lelewl.widget.ad.TasksCompletedView;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.NetWorkUtils;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.io.File;

public class SplashActivity extends Activity {
    private final String TAG = SplashActivity.class.getSimpleName();
    private RelativeLayout rootLayout;
    private TasksCompletedView mTasksView;
    private LinearLayout lvSkip;
    private AlphaAnimation animation;
    /**
     * Message codes handled by the handler below; the code that posts each one decides which
     * screen follows.
     */
    private final int MSG_LOGIN_FAILED = 1;
    private final int MSG_CHECK_TO_MAIN = 2;
    private final int MSG_TIMER_END = 3;
    private int mTotalProgress;
    private int mCurrentProgress;
    /**
     * Set from the login callback, the animation listener and the skip button, and read together
     * in the handler under a lock on the activity.
     */
    private boolean loginFinished = false;
    private boolean adFinished = false;
    /**
     * Default of 5 seconds. loadAd overwrites it with the cached ad's duration whenever ad info
     * exists, even when that ad is not shown.
     */
    private int displaySecond = 5;     //广告页面显示时长（秒）
    private String picUrl; //广告图片网址
    private String adHref; //广告超链接
    private boolean showAd = false;//是否显示广告
    /**
     * Built while the activity is constructed on the main thread, so every message runs on the UI
     * thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOGIN_FAILED:
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    SplashActivity.this.finish();
                    break;
                case MSG_CHECK_TO_MAIN:
                    synchronized (SplashActivity.this) {
                        // The skip button appears only after login succeeds while a shown ad is
                        // still running, so tapping it always leads straight to MainActivity.
                        if (!adFinished && loginFinished && showAd) {
                            lvSkip.setVisibility(View.VISIBLE);
                        }
                        if (adFinished && loginFinished) {
                            // Clearing loginFinished makes any later check message a no-op. For
                            // example, skip tapped and then the animation ending post two checks,
                            // and only the first starts MainActivity.
                            loginFinished = false;
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            SplashActivity.this.finish();
                        }
                    }

                    break;
                case MSG_TIMER_END:
                    lvSkip.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When HTApp reports the app as in the background, this goes straight to MainActivity with
        // no splash, ad or login.
        if (HTApp.getInstance().isBackground()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
        // initView runs loadAd, which must come before setDuration so that the animation uses the
        // ad's duration rather than the default.
        initView();
        // An opacity change from 1.0 to 1.0 alters nothing on screen; the animation acts only as a
        // timer whose end marks the ad period as over.
        animation = new AlphaAnimation(1.0f, 1.0f);
        animation.setDuration(displaySecond * 1000);
        rootLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                adFinished = true;
                handler.sendEmptyMessage(MSG_CHECK_TO_MAIN);
            }
        });

        // Login is started off the main thread; its results come back through the handler or
        // runOnUiThread.
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                startLogin();
            }
        });
    }

    private void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.splash_root);
        mTasksView = (TasksCompletedView) findViewById(R.id.mTasksView);
        lvSkip = (LinearLayout) findViewById(R.id.lvSkip);
        lvSkip.setVisibility(View.GONE);

        // A failure while loading the ad, such as unparsable cached JSON, is recorded, and the
        // splash continues with no ad and showAd possibly still unset.
        try {
            loadAd();
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }
    }

    /**
     * Reads the ad JSON cached in preferences. The ad is shown only when isShow is 1, the picture
     * URL reduces to a non-empty file name, and that file exists in the ad directory. Only then
     * are the background, countdown, click handlers and progress thread set up; otherwise showAd
     * is cleared, so the skip button never appears.
     */
    private void loadAd() {
        String adInfo = PreferenceManager.getInstance().getAdInfo();
        if (!TextUtils.isEmpty(adInfo)) {
            SplashAdvertiseResponse.ResponseDataBean.AdInfo pojo = JSON.parseObject(adInfo,
                    SplashAdvertiseResponse.ResponseDataBean.AdInfo.class);
            showAd = pojo.getIsShow() == 1;
            picUrl = pojo.getPicUrl();
            displaySecond = pojo.getDuration();
            adHref = pojo.getHref();

            if (showAd && !TextUtils.isEmpty(picUrl)) {
                picUrl = FileUtil.getFileName(picUrl);

                if (!TextUtils.isEmpty(picUrl)) {
                    File file = new File(HTPathUtils.getAdDir(), picUrl);
                    if (file.exists()) {
                        rootLayout.setBackground(Drawable.createFromPath(file.getPath()));

                        // The view's total is one more than mTotalProgress. With a duration of 5,
                        // the view total is 6 and the runnable below counts to 7.
                        mTasksView.setTotalProgress(displaySecond + 1); //秒
                        mTotalProgress = displaySecond;
                        mCurrentProgress = 0;

                        // Tapping the ad opens adHref with ACTION_VIEW only when a link was
                        // cached; the splash keeps running.
                        rootLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(adHref)) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(adHref);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                        });

                        lvSkip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Skipping only ends the ad period; MainActivity still waits for
                                // loginFinished.
                                adFinished = true;
                                handler.sendEmptyMessage(MSG_CHECK_TO_MAIN);
                            }
                        });

                        new Thread(new ProgressRunable()).start();
                    } else {
                        showAd = false;
                    }
                } else {
                    showAd = false;
                }
            }
        }
    }

    /**
     * Counts once per second on its own thread. With mTotalProgress 5, setProgress receives 1
     * through 7. MSG_TIMER_END is posted right after the sixth tick, when the count equals 6,
     * about six seconds in, and the loop ends once the count reaches 7.
     */
    class ProgressRunable implements Runnable {
        @Override
        public void run() {
            while (mCurrentProgress <= mTotalProgress + 1) {
                try {
                    mCurrentProgress = mCurrentProgress + 1;
                    mTasksView.setProgress(mCurrentProgress);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mCurrentProgress == mTotalProgress + 1) {
                    handler.sendEmptyMessage(MSG_TIMER_END); //定时器时间到，隐藏跳过按钮
                }
            }
        }
    }


    public void startLogin() {
        // With no network, the screen change and toast are posted to the UI thread, and no login
        // is attempted.
        if (!NetWorkUtils.isConnected(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    T.showShort("网络异常");
                    SplashActivity.this.finish();
                }
            });
        } else {
            LocalUserInfo userInfo = HTApp
                    .getInstance()
                    .getUserInfo();
            // Automatic login needs both a stored user id and a stored password; without them the
            // user goes to the login screen.
            if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId()) || TextUtils.isEmpty
                    (userInfo.getPassword())) {
                startActivity(new Intent(this, LoginActivity.class));

                finish();
            } else {
                loginServer(userInfo.getUserId(), userInfo
                        .getPassword(), new HTClient.HTCallBack() {

                    @Override
                    public void onSuccess() {
                        loginFinished = true;
                        handler.sendEmptyMessage(MSG_CHECK_TO_MAIN);
                    }

                    @Override
                    public void onError(String error) {
                        // Any login error leaves for LoginActivity at once, whatever state the ad
                        // is in.
                        handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    }

                    @Override
                    public void onTransObj(Object object) {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
            }
        }
    }


    /**
     * md5Str is sent as the password and, on success, stored back into the user info. Only
     * responses tagged ApiCode.LOGIN are handled. Codes -1 and -2 both report an incorrect
     * password, -3 a disabled account, and any other failure code a busy server. Each error shows
     * a toast and passes the same text to onError.
     */
    public void loginServer(final String userId, final String md5Str, final HTClient.HTCallBack
            callBack) {
        LoginApi api = new LoginApi(userId, md5Str);
        TaskExecuter.execute(api, new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int tag, Object obj) {
                if (tag == ApiCode.LOGIN) {
                    LoginResponse javabeanResponse = (LoginResponse) obj;
                    int responseCode = javabeanResponse.getResponseCode();
                    LoginResponse.ResponseDataBean body = javabeanResponse.getResponseData();
                    switch (responseCode) {
                        case HTAction.HTTP_CODE_SUCCESS:
                            LocalUserInfo userInfo = HTApp
                                    .getInstance().getUserInfo();
                            if (null == userInfo) {
                                // A new LocalUserInfo is created only when none is stored, with
                                // the server's user id turned into a String.
                                userInfo = new LocalUserInfo("" + body
                                        .getUserId());
                            }
                            userInfo.setPassword(md5Str);
                            userInfo.setAvatar(body.getFaceName());
                            userInfo.setNick(body.getNickName());
                            userInfo.setIsStu(body.getIsStu());
                            userInfo.setTokenid(body.getTokenId());
                            userInfo.setVersion(body.getVersion());
                            HTApp.getInstance().setUserInfo(userInfo);


                            // 初始化managers
                            HTClient.getInstance().initManagers();
                            callBack.onSuccess();
                            break;
                        case -1:
                            T.showShort(getResources().getString(R
                                    .string.Incorrect_password));
                            callBack.onError(getResources().getString(R
                                    .string.Incorrect_password));
                            break;
                        case -2:
                            T.showShort(getResources().getString(R
                                    .string.Incorrect_password));
                            callBack.onError(getResources().getString(R
                                    .string.Incorrect_password));
                            break;
                        case -3:
                            T.showShort(getResources().getString(R
                                    .string.Account_has_been_disabled));
                            callBack.onError(getResources().getString(R
                                    .string.Account_has_been_disabled));
                            break;
                        default:
                            T.showShort(getResources().getString(R
                                    .string.Server_busy));
                            callBack.onError(getResources().getString(R
                                    .string.Server_busy));
                            break;
                    }
                }
            }
        });
    }
}
