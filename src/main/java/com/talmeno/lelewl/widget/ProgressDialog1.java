/*
 * A dialog holding a FlikerProgressBar and a size label. Callers update the bar through
 * getProgressBar and set the size text directly.
 */
package com.talmeno.lelewl.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.utils.FlikerProgressBar;

/**
 * 下载新版本的进度对话框：进度条和文件大小
 */
public class ProgressDialog1 extends Dialog {

    private FlikerProgressBar progressBar;
    private TextView tvSize;

    public ProgressDialog1(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_progress1);
        // The bar is typed as FlikerProgressBar, so the layout must use that view class for this
        // id.
        progressBar = (FlikerProgressBar) findViewById(R.id.progress_bar);
        tvSize = (TextView) findViewById(R.id.tv_size);
    }

    public FlikerProgressBar getProgressBar() {
        return progressBar;
    }

    public void setSize(String size) {
        // The text is shown exactly as given.
        tvSize.setText(size);
    }
}
