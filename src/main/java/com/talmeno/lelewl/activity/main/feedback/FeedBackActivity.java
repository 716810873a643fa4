/*
 * Collects feedback text and passes it to a presenter when the submit text in the title bar is
 * tapped; the presenter reports back through showToast and may finish the activity.
 */
package com.talmeno.lelewl.activity.main.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.utils.T;

/**
 * 帮助与反馈
 */
public class FeedBackActivity extends BaseActivity implements FeedBackView {

    private FeedBackPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(getString(R.string.help_feedback));
        // The constructor registers the presenter through setPresenter, so the field is set before
        // the submit listener can run.
        new FeedBackPresenter(this);
        EditText et_feedback = findViewById(R.id.et_feedback);
        // The text is trimmed here, so input made only of spaces reaches the presenter as empty
        // and is rejected there.
        showRightTextView(getString(R.string.submit), v -> presenter.sendFeedBack(et_feedback.getText().toString().trim()));
    }

    @Override
    protected void onDestroy() {
        // Detaching the view makes late network callbacks in the presenter skip their toasts.
        presenter.onDestory();
        super.onDestroy();
    }

    @Override
    public void showToast(int resId) {
        T.showShort(resId);
    }

    @Override
    public void setPresenter(FeedBackPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getBaseActivity() {
        return this;
    }
}
