/*
 * Title bar that inflates jrmf_rp_actionbar into itself and hands out its back and record views
 * for callers to wire up.
 */
package com.talmeno.lelewl.widget.redpackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talmeno.lelewl.R;

/**
 * 红包界面的标题栏：返回（iv_back）、标题、红包记录（tv_record）
 */
public class ActionBarView extends FrameLayout {

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.jrmf_rp_actionbar, this);
    }

    /**
     * Looked up on each call; findViewById returns null if the layout lacks the id.
     */
    public View getIvBack() {
        return findViewById(R.id.iv_back);
    }

    public View getRecord() {
        return findViewById(R.id.tv_record);
    }
}
