/*
 * Shows and hides dialog fragments through one shared instance. dialogLoading first closes any
 * loading dialog in the given activity and then remembers the new one, so at most one loading
 * dialog is tracked. dialogCloseLoading closes that one and also any fragment left under the
 * loading tag.
 */
package com.talmeno.lelewl.activity.redpackage.Dialog;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * 对话框显示工具：加载中对话框（同一时间一个）和左右两个按钮的提示对话框。
 */
public class DialogDisplay {

    private static final String TAG_LOADING = "dialog_loading";
    private static final String TAG_LEFT_AND_RIGHT = "dialog_left_and_right";

    private static DialogDisplay instance;

    /** 当前的加载对话框；刚提交、尚未加到界面时也能关闭 */
    private LoadingDialogFragment loading;

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls cannot create
     * two.
     */
    public static synchronized DialogDisplay getInstance() {
        if (instance == null) {
            instance = new DialogDisplay();
        }
        return instance;
    }

    public void dialogLoading(FragmentActivity activity, String msg) {
        dialogLoading(activity, msg, null);
    }

    public void dialogLoading(FragmentActivity activity, String msg, LoadingDialogFragment.LoadingDialogListener listener) {
        dialogCloseLoading(activity);
        loading = LoadingDialogFragment.newInstance(msg, listener);
        // A state-loss commit lets this run after the activity has saved its state without
        // throwing.
        activity.getSupportFragmentManager().beginTransaction().add(loading, TAG_LOADING).commitAllowingStateLoss();
    }

    /** 关闭加载对话框；没有打开的或已关闭的不做任何事 */
    public void dialogCloseLoading(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // Only a dialog added through this activity's manager is dismissed and forgotten; one from
        // another activity stays referenced.
        if (loading != null && loading.getFragmentManager() == manager) {
            loading.dismissAllowingStateLoss();
            loading = null;
        }
        Fragment shown = manager.findFragmentByTag(TAG_LOADING);
        if (shown instanceof LoadingDialogFragment) {
            ((LoadingDialogFragment) shown).dismissAllowingStateLoss();
        }
    }

    /**
     * context must be a FragmentActivity or the cast throws; the fragment is returned so the
     * caller can dismiss it.
     */
    public InputPwdErrorDialogFragment dialogLeftAndRight(Context context, String msg, String left, String right,
                                                          InputPwdErrorDialogFragment.InputPwdErrorListener listener) {
        InputPwdErrorDialogFragment fragment = InputPwdErrorDialogFragment.newInstance(msg, left, right, listener);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG_LEFT_AND_RIGHT).commitAllowingStateLoss();
        return fragment;
    }
}
