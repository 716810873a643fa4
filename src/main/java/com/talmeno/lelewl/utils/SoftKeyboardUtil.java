/*
 * Shows and hides the soft keyboard through InputMethodManager.
 */
package com.talmeno.lelewl.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class SoftKeyboardUtil {

    /**
     * 隐藏当前界面有焦点的 View 的软键盘
     */
    public void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window token needed to hide the
        // keyboard.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * 让 view 获得焦点并弹出软键盘
     */
    public void showKeyboard(Context context, View view) {
        // A view must be focusable in touch mode for requestFocus to succeed on touch devices.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
