/*
 * Presenter contract for the profile screen: receiver registration, teardown, activity-result
 * forwarding, and photo and sex dialogs.
 */
package com.talmeno.lelewl.activity.main.profile.info.profile;

import android.content.Intent;

import com.talmeno.lelewl.activity.BasePresenter;

public interface ProfileBasePrester extends BasePresenter {
    void resgisteRecivier();

    void onDestory();

    void result(int requestCode, int resultcode, Intent data);

    /*personal*/
    void showPhotoDialog();

    void showSexDialog();

}
