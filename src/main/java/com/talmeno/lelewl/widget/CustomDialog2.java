/*
 * A confirmation dialog whose title, button texts, colour and click handlers are set by the caller
 * after construction.
 */
package com.talmeno.lelewl.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.talmeno.lelewl.R;

/**
 * 标题加“是/否”两个按钮的确认框
 */
public class CustomDialog2 extends Dialog {

    public interface onYesOnClickListener {
        void onYesClick();
    }

    public interface onNoOnClickListener {
        void onNoClick();
    }

    private final TextView tvTitle;
    private final TextView tvYes;
    private final TextView tvNo;

    public CustomDialog2(Context context) {
        super(context, R.style.MyDialog);
        // The views are looked up after setContentView. Any earlier, findViewById would return
        // null.
        setContentView(R.layout.dialog_custom2);
        tvTitle = findViewById(R.id.tv_title);
        tvYes = findViewById(R.id.tv_yes);
        tvNo = findViewById(R.id.tv_no);
    }

    /**
     * This sets the layout's title view, not the window title.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setYesText(String text) {
        tvYes.setText(text);
    }

    public void setNoText(String text) {
        tvNo.setText(text);
    }

    public void setYesTextColor(String color) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as
        // "red1".
        tvYes.setTextColor(Color.parseColor(color));
    }

    /**
     * @param gravity "left" 时标题靠左，否则居中
     */
    public void setGravity(String gravity) {
        // Any value other than "left", including null, centres the title.
        tvTitle.setGravity("left".equals(gravity) ? Gravity.START : Gravity.CENTER);
    }

    public void setYesOnClickListener(onYesOnClickListener listener) {
        // The dialog is not dismissed here. The listener must call dismiss itself.
        tvYes.setOnClickListener(v -> listener.onYesClick());
    }

    public void setNoOnClickListener(onNoOnClickListener listener) {
        tvNo.setOnClickListener(v -> listener.onNoClick());
    }
}
