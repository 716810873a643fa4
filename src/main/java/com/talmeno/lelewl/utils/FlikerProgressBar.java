/*
 * A bar that fills from the left in proportion to 0–100 progress and draws a centred label. The
 * label shows the percentage until finishLoad switches it to the finished text. Every setter
 * triggers a redraw.
 */
package com.talmeno.lelewl.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talmeno.lelewl.R;

/**
 * 下载进度条：已下载部分填色，中间显示“下载中 xx%”，finishLoad() 后显示“下载完成”。
 */
public class FlikerProgressBar extends View {

    private int progress;
    private boolean finished;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** 0 到 100 */
    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void finishLoad() {
        finished = true;
        // This forces a full bar even if the last setProgress value was lower.
        progress = 100;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.progress_background));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.progress_done));
        // The float division keeps partial pixels: width 300 at 33% fills 99.
        canvas.drawRect(0, 0, w * progress / 100f, h, paint);
        String text = finished ? getContext().getString(R.string.update_finished)
                : getContext().getString(R.string.update_progress, progress);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.progress_text));
        // The text height follows the view height.
        paint.setTextSize(h / 2f);
        // ascent is negative and descent positive, so subtracting their average moves the baseline
        // until the glyphs sit centred on h/2.
        canvas.drawText(text, w / 2f, h / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
