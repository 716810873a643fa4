/*
 * Wraps the app's loading dialog in a dialog fragment and reports a back-key cancel to an optional
 * listener.
 */
package com.talmeno.lelewl.activity.redpackage.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.talmeno.lelewl.HTApp;

/**
 * 加载中对话框：显示一条提示文字，按返回键可取消，取消时通知 LoadingDialogListener。
 * 由 DialogDisplay.dialogLoading / dialogCloseLoading 打开和关闭。
 */
public class LoadingDialogFragment extends DialogFragment {

    private static final String KEY_MSG = "msg";

    /**
     * Held outside the arguments, so an instance the framework recreates reports no cancel.
     */
    private LoadingDialogListener mListener;

    public interface LoadingDialogListener {
        void onCancel();
    }

    public static LoadingDialogFragment newInstance(String msg, LoadingDialogListener listener) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MSG, msg);
        fragment.setArguments(args);
        fragment.mListener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are required here, so instances must come from newInstance.
        Dialog dialog = HTApp.getInstance().createLoadingDialog(getActivity(), getArguments().getString(KEY_MSG));
        // 返回键可取消，点外面不取消
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            // Fires only on a cancel; closing through dismissAllowingStateLoss does not call
            // onCancel, so the listener does not hear it.
            mListener.onCancel();
        }
    }
}
