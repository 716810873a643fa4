/*
 * Edits one text field of the profile, chosen by the type extra and prefilled from the default
 * extra. The presenter reads the type and the trimmed input back through this view, and the save
 * button triggers it. A success message closes the screen, while a failure only shows a toast so
 * the user can retry.
 */
package com.talmeno.lelewl.activity.main.profile.info.update;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.utils.T;

/**
 * 修改一项资料：extra type（0 昵称、1 迷信号、2 签名）与 default（原来的值）
 */
public class UpdateProfileActivity extends BaseActivity implements UpdateProfileView {

    private UpdateProfilePrestener presenter;
    private EditText et_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        et_info = findViewById(R.id.et_info);
        et_info.setText(getDefultString());
        // The constructor must call setPresenter, since the next line uses the field.
        new UpdateProfilePrestener(this);
        setTitle(presenter.getTitle(getType()));
        showRightTextView(getString(R.string.save), v -> presenter.update());
    }

    @Override
    protected void onDestroy() {
        presenter.onDestory();
        super.onDestroy();
    }

    @Override
    public void setPresenter(UpdateProfilePrestener presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getBaseActivity() {
        return this;
    }

    @Override
    public int getType() {
        // A missing type falls back to 0, the nick.
        return getIntent().getIntExtra("type", 0);
    }

    @Override
    public String getInputString() {
        // Trimmed, so input made only of spaces becomes empty.
        return et_info.getText().toString().trim();
    }

    @Override
    public String getDefultString() {
        return getIntent().getStringExtra("default");
    }

    @Override
    public void onUpdateFailed(String message) {
        T.showShort(message);
    }

    @Override
    public void onUpdateSuccess(String message) {
        T.showShort(message);
        finish();
    }
}
