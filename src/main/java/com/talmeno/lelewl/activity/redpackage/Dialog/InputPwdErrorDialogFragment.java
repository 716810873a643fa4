/*
 * Two-button dialog fragment: its message and button labels travel in its arguments, while the
 * listener is held only in a field.
 */
package com.talmeno.lelewl.activity.redpackage.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * 支付密码错误对话框：一条提示和左右两个按钮（如“重试” / “重置密码”），点击回调 InputPwdErrorListener。
 */
public class InputPwdErrorDialogFragment extends DialogFragment {

    private static final String KEY_MSG = "msg";
    private static final String KEY_LEFT = "left";
    private static final String KEY_RIGHT = "right";

    /**
     * Not stored in the arguments, so an instance the framework recreates has no listener and its
     * buttons only close the dialog.
     */
    private InputPwdErrorListener mListener;

    public interface InputPwdErrorListener {
        void onLeft();

        void onRight();
    }

    /**
     * The only path that sets both the arguments and the listener; onCreateDialog reads the
     * arguments, so an instance from the plain constructor would fail there.
     */
    public static InputPwdErrorDialogFragment newInstance(String msg, String left, String right, InputPwdErrorListener listener) {
        InputPwdErrorDialogFragment fragment = new InputPwdErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MSG, msg);
        args.putString(KEY_LEFT, left);
        args.putString(KEY_RIGHT, right);
        fragment.setArguments(args);
        fragment.mListener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(KEY_MSG))
                .setNegativeButton(args.getString(KEY_LEFT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Either button also closes the dialog, as AlertDialog does after any
                        // button click.
                        if (mListener != null) {
                            mListener.onLeft();
                        }
                    }
                })
                .setPositiveButton(args.getString(KEY_RIGHT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onRight();
                        }
                    }
                })
                .create();
    }
}
