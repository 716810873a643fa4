/*
 * Shows an app icon and name and reports web authorization success or failure, each with a
 * redirect URL.
 */
package com.talmeno.lelewl.activity.auth;

import com.talmeno.lelewl.activity.BaseView;

/**
 * 网页授权回调的的时候使用
 */

public interface AuthView extends BaseView<AuthPresenter> {
    void showAppIcon(String appUrl);
    void showAppName(String name);

    void authWebSuccess(String redirectUrl);

    void authWebFailed(String redirectUrl);
}
