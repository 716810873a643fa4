/*
 * Logs the current user into the Hyphenate (EMClient) chat SDK, reports progress and outcome to
 * the UI as "ui_hx_login" events, and logs out. login first logs out any earlier session and then
 * logs in with the user's id, and every success, progress or error goes through the shared
 * emLoginCallback. That callback retries login on error and reports failure only after the third
 * consecutive error, resetting the counter on success or on final failure. logout ends any active
 * call through the call manager before signing out and hands the result to the caller's
 * HTCallBack.
 */
package com.talmeno.sdk.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.SocketMessageEvent;
import com.talmeno.sdk.eventbus.UIMessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HTLoginManager {
    private static final String TAG = HTLoginManager.class.getSimpleName();

    private Context context;
    /**
     * Consecutive login errors, zeroed on success and after a failure has been reported.
     */
    private int reConnectCount = 0;
    private HTClient.HTCallBack htlogoutCallBack;

    /**
     * Time in milliseconds of the last successful login, 0 before one and after logout; read by
     * isLoginShort.
     */
    public long loginTime = 0;

    public HTLoginManager(Context context){
        this.context = context;
    }

    private EMCallBack emLoginCallback = new EMCallBack() {

        @Override
        public void onSuccess() {
            LogUtil.log(TAG,"login success");
            JSONObject josn = new JSONObject();
            josn.put("action",HTAction.HX_LOGIN_SUCCESS);
            EventBusUtil.sendEvent(new UIMessageEvent("ui_hx_login",josn));
            loginTime = System.currentTimeMillis();
            reConnectCount = 0;
        }

        @Override
        public void onProgress(int action, String content) {
            JSONObject josn = new JSONObject();
            josn.put("action",HTAction.HX_LOGIN_PROGRESS);
            // The numeric progress code is sent under the "content" key.
            josn.put("content",action);
            EventBusUtil.sendEvent(new UIMessageEvent("ui_hx_login",josn));
        }

        @Override
        public void onError(int action, final String content) {
            // Trace: the first error makes 1 and retries, the second makes 2 and retries, the
            // third makes 3, which is above 2, so HX_LOGIN_FAILED goes out with the SDK message
            // and the count returns to 0 for the next attempt.
            reConnectCount++;
            if(reConnectCount>2){
                LogUtil.log(TAG,"ease login fail :"+content);
                JSONObject josn = new JSONObject();
                josn.put("action",HTAction.HX_LOGIN_FAILED);
                josn.put("content",content);
                EventBusUtil.sendEvent(new UIMessageEvent("ui_hx_login",josn));
                reConnectCount = 0;
            }else{
                // Retrying through login rather than EMLogin repeats the user lookup and the
                // earlier-session check.
                login();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRevMessages(SocketMessageEvent response) {

    }

    /*
        登录环信
     */
    public void login() {
        try {
            final String userid = HTApp.getInstance().getUserInfo().getUserId();
            // An earlier session is logged out first so the new login does not run on top of it; a
            // logout error is passed to emLoginCallback and counts as a login error.
            if (EMClient.getInstance().isLoggedInBefore()) {
                EMClient.getInstance().logout(true, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        EMLogin(userid,"EASEMOB_PASSWORD_PLACEHOLDER");
                    }
                    @Override
                    public void onProgress(int i, String s) {

                    }
                    @Override
                    public void onError(int i, String s) {
                        emLoginCallback.onError(i, s);
                    }
                });

            } else {
                EMLogin(userid,"EASEMOB_PASSWORD_PLACEHOLDER");
            }
        } catch (Exception e) {
            // Any exception here, such as missing user info, is recorded and then treated as a
            // login error, so it also takes part in the retry count.
            CrashHandler.getInstance().RecordException(e);
            emLoginCallback.onError(0, "用户信息为空");
        }
    }

    private void EMLogin(String userName,String pwd){
        EMClient.getInstance().login(userName, pwd, emLoginCallback);
    }

    public boolean isLoggedIn(){
        return EMClient.getInstance().isLoggedInBefore();
    }


    public void logout(final int type, HTClient.HTCallBack callBack) {
        // Kept in a field because the SDK reports the logout result asynchronously.
        htlogoutCallBack = callBack;
        // A connected or accepted call is ended before signing out.
        HTClient.getInstance().getHTCallManager().endCall();
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                loginTime = 0 ;
                // Only type 0 resets HTClient on success, while on error the client is reset
                // whatever the type.
                if (type == 0) {
                    HTClient.getInstance().reset();
                }
                if(htlogoutCallBack != null){
                    htlogoutCallBack.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                HTClient.getInstance().reset();
                if(htlogoutCallBack != null){
                    htlogoutCallBack.onError(message);
                }
            }
        });
    }

    /**
     * True within 10 seconds of the last successful login; with loginTime at 0 the difference is
     * the whole clock value, so it returns false.
     */
    public boolean isLoginShort(){
        return (System.currentTimeMillis() - loginTime < 10*1000);
    }

}
