/*
 * Presenter for the authorization screen. It reads appIcon, appName and redirectUrl from the
 * hosting activity's intent and reports the outcome to the view together with redirectUrl. The
 * constructor registers the presenter with the view, and start shows the requesting app.
 * OnActivityResult maps RESULT_OK to success and any other code to failure.
 */
package com.talmeno.lelewl.activity.auth;

import android.app.Activity;
import android.content.Intent;

/**
 * 网页授权：显示请求授权的应用（extra appIcon、appName），结果回调 redirectUrl
 */
public class AuthPresenter implements AuthBasePresenter {

    private AuthView authView;
    private final String redirectUrl;

    public AuthPresenter(AuthView authView) {
        this.authView = authView;
        authView.setPresenter(this);
        // Read once at construction, so the activity's intent must already carry redirectUrl by
        // then; a missing extra passes null to both outcomes.
        redirectUrl = authView.getBaseActivity().getIntent().getStringExtra("redirectUrl");
    }

    @Override
    public void start() {
        Intent intent = authView.getBaseActivity().getIntent();
        authView.showAppIcon(intent.getStringExtra("appIcon"));
        authView.showAppName(intent.getStringExtra("appName"));
    }

    @Override
    public void onDestory() {
        // Drops the view reference. The result methods go through the view, so they are meant to
        // run before this point.
        authView = null;
    }

    @Override
    public void authResultSuccess() {
        authView.authWebSuccess(redirectUrl);
    }

    @Override
    public void authResultError() {
        authView.authWebFailed(redirectUrl);
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK counts as success. RESULT_CANCELED and any other code take the error
        // path.
        if (resultCode == Activity.RESULT_OK) {
            authResultSuccess();
        } else {
            authResultError();
        }
    }
}
