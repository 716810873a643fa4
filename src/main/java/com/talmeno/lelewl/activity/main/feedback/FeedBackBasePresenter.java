/*
 * Presenter contract for sending feedback text, plus an onDestory teardown hook.
 */
package com.talmeno.lelewl.activity.main.feedback;

import com.talmeno.lelewl.activity.BasePresenter;

public interface FeedBackBasePresenter extends BasePresenter {

    void sendFeedBack(String feedback);

    void onDestory();
}
