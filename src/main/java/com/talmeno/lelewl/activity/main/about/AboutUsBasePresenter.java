/*
 * Presenter contract for the about screen: opening QQ, placing calls, copying numbers, and
 * teardown.
 */
package com.talmeno.lelewl.activity.main.about;

import com.talmeno.lelewl.activity.BasePresenter;

public interface AboutUsBasePresenter extends BasePresenter{
    void startQQ(String qq);

    void startCall(String number);

    void showCopyDialog(String number);

    void destory();
}
