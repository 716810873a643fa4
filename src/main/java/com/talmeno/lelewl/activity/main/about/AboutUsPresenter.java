/*
 * Turns actions on the about screen into intents and clipboard writes, and talks back only through
 * the AboutUsView it was given. Both launch methods share startOrToast, which starts an intent
 * only when some installed activity can handle it and otherwise shows a string resource as a
 * toast. After destory drops the view reference, no other method should be called.
 */
package com.talmeno.lelewl.activity.main.about;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.talmeno.lelewl.R;

/**
 * 关于我们：打开 QQ 会话、拨号、复制号码
 */
public class AboutUsPresenter implements AboutUsBasePresenter {

    private AboutUsView aboutUsView;

    public AboutUsPresenter(AboutUsView aboutUsView) {
        this.aboutUsView = aboutUsView;
        aboutUsView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void startQQ(String qq) {
        startOrToast(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)), R.string.qq_not_installed);
    }

    @Override
    public void startCall(String number) {
        // ACTION_DIAL opens a dialer with the number filled in and does not place the call.
        startOrToast(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)), R.string.can_not_call);
    }

    private void startOrToast(Intent intent, int failedRes) {
        // resolveActivity returns null when nothing installed handles the intent, for example on a
        // device without a dialer. In that case the failure toast is shown instead of calling
        // startActivity.
        if (intent.resolveActivity(aboutUsView.getBaseContext().getPackageManager()) != null) {
            aboutUsView.getBaseActivity().startActivity(intent);
        } else {
            aboutUsView.showToast(failedRes);
        }
    }

    @Override
    public void showCopyDialog(String number) {
        // The list has one entry, so the click handler ignores which and always copies.
        new AlertDialog.Builder(aboutUsView.getBaseActivity())
                .setItems(new String[]{aboutUsView.getBaseContext().getString(R.string.copy)}, (dialog, which) -> {
                    ClipboardManager clipboard = (ClipboardManager) aboutUsView.getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label is null, so only the number text goes onto the clipboard.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, number));
                    aboutUsView.showToast(R.string.copied);
                })
                .show();
    }

    @Override
    public void destory() {
        aboutUsView = null;
    }
}
