/*
 * Checks the feedback text and posts it with the current user's id and token through HTHttpUtils.
 * The answer arrives asynchronously, so both callbacks first check that onDestory has not cleared
 * the view. A ResponseCode equal to HTAction.HTTP_CODE_SUCCESS shows thanks and closes the screen;
 * any other code, or a transport failure, shows the failure message.
 */
package com.talmeno.lelewl.activity.main.feedback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.HTConstant;
import com.talmeno.lelewl.R;
import com.talmeno.sdk.utils.Param;
import com.talmeno.sdk.utils.business.HTHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈：连同用户 id 与 token 提交到 HTConstant.URL_FEEDBACK
 */
public class FeedBackPresenter implements FeedBackBasePresenter {

    private FeedBackView feedBackView;

    public FeedBackPresenter(FeedBackView feedBackView) {
        this.feedBackView = feedBackView;
        feedBackView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void sendFeedBack(String feedback) {
        // Empty text never reaches the network; the feedback_empty toast is shown instead.
        if (TextUtils.isEmpty(feedback)) {
            feedBackView.showToast(R.string.feedback_empty);
            return;
        }
        List<Param> params = new ArrayList<>();
        // Both values come from the logged-in user's stored info and are read at submit time.
        params.add(new Param("userid", HTApp.getInstance().getUserInfo().getUserId()));
        params.add(new Param("tokenid", HTApp.getInstance().getUserInfo().getTokenid()));
        params.add(new Param("content", feedback));
        new HTHttpUtils(feedBackView.getBaseContext()).post(params, HTConstant.URL_FEEDBACK, new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject data) {
                // 界面已关闭时不再提示
                if (feedBackView == null) {
                    return;
                }
                // getIntValue yields 0 when the field is missing, which counts as failure unless
                // the success code is also 0.
                if (data.getIntValue("ResponseCode") == HTAction.HTTP_CODE_SUCCESS) {
                    feedBackView.showToast(R.string.feedback_thanks);
                    // The screen is finished only on success, so after a failure the typed text
                    // stays for another try.
                    feedBackView.getBaseActivity().finish();
                } else {
                    feedBackView.showToast(R.string.feedback_failed);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (feedBackView != null) {
                    feedBackView.showToast(R.string.feedback_failed);
                }
            }
        });
    }

    @Override
    public void onDestory() {
        feedBackView = null;
    }
}
