/*
 * Presenter contract for an authorization screen covering teardown, success and error outcomes,
 * and forwarded activity results.
 */
package com.talmeno.lelewl.activity.auth;

import android.content.Intent;

import com.talmeno.lelewl.activity.BasePresenter;

public interface AuthBasePresenter  extends BasePresenter {

    void onDestory();

    void authResultSuccess();

    void authResultError();

    void OnActivityResult(int requestCode, int resultCode, Intent data);

}
