/*
 * Declares what a notice screen offers its presenter: redraw the list, show a toast, stop
 * refreshing.
 */
package com.talmeno.lelewl.activity.main.notice;

import com.talmeno.lelewl.activity.BaseView;

public interface AllNoticeView extends BaseView<AllNoticePresenter> {

    void RefreshList();

    void showToast(final String message);

    void cancleRefresh();
}
