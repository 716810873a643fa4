/*
 * Pairs the profile view and presenter: the view exposes its activity, its context and a repaint
 * from user info, while the presenter adds nothing to BasePresenter.
 */
package com.talmeno.lelewl.activity.main.profile;

import android.app.Activity;
import android.content.Context;

import com.talmeno.lelewl.activity.BasePresenter;
import com.talmeno.lelewl.activity.BaseView;
import com.talmeno.lelewl.model.LocalUserInfo;

public interface MeContract {


    interface View extends BaseView<Presenter> {
        Activity getBaseActivity();

        Context getBaseContext();

        void updateInfoUI(LocalUserInfo info);
    }

    interface Presenter extends BasePresenter {

    }
}
