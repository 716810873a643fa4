/*
 * View contract for the feedback screen, showing toasts by resource id.
 */
package com.talmeno.lelewl.activity.main.feedback;

import com.talmeno.lelewl.activity.BaseView;

public interface FeedBackView extends BaseView<FeedBackPresenter> {
    void showToast(int resId);
}
