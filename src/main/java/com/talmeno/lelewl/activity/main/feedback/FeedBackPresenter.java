package com.talmeno.lelewl.activity.main.feedback;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talmeno.lelewl.R;

/**
 * 意见反馈：后台没有反馈接口，交给邮件应用发出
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
        if (TextUtils.isEmpty(feedback)) {
            feedBackView.showToast(R.string.feedback_empty);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, feedBackView.getBaseContext().getString(R.string.help_feedback))
                .putExtra(Intent.EXTRA_TEXT, feedback);
        if (intent.resolveActivity(feedBackView.getBaseContext().getPackageManager()) == null) {
            feedBackView.showToast(R.string.feedback_no_mail);
            return;
        }
        feedBackView.getBaseActivity().startActivity(intent);
        feedBackView.showToast(R.string.feedback_thanks);
        feedBackView.getBaseActivity().finish();
    }

    @Override
    public void onDestory() {
        feedBackView = null;
    }
}
