/*
 * Splits registration between a screen that collects input and shows feedback, and a presenter
 * that does the work.
 */
package com.talmeno.lelewl.activity.register;

import android.content.Intent;

import com.talmeno.lelewl.activity.BasePresenter;
import com.talmeno.lelewl.activity.BaseView;

/**
 * 注册页面与其 Presenter 的约定
 */
public interface RegisterContract {

    interface Presenter extends BasePresenter {
        /**
         * The screen passes the phone number as username.
         */
        void registerInServer(String nick, String username, String pwd, String code);

        void result(int requestCode, int resultCode, Intent data);

        void sendSmsCode(String phone);
    }

    interface View extends BaseView<Presenter> {
        void showDialog();

        void cancelDialog();

        void clearCacheCode();

        void showToast(int resId);

        void showToast(String msg);

        void startTimeDown();

        /**
         * Path the camera capture is written to.
         */
        String getOriginImagePath();

        void showAvatar(String path);
    }
}
