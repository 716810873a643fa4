/*
 * View contract for the about screen, which shows toasts from string resource ids.
 */
package com.talmeno.lelewl.activity.main.about;

import com.talmeno.lelewl.activity.BaseView;

public interface AboutUsView extends BaseView<AboutUsPresenter> {

    void showToast(int message);
}
