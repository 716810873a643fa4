/*
 * A Dialog whose theme and content view are both supplied by the caller.
 */
package com.talmeno.lelewl.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 内容由调用者给出的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View content, int themeResId) {
        super(context, themeResId);
        setContentView(content);
    }
}
