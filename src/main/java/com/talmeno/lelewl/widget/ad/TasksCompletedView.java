/*
 * Draws a ring whose white arc grows clockwise from the top in proportion to progress over
 * totalProgress, with the remaining count centred as text. All sizes come from the view's current
 * width and height, so the ring scales with the layout. Each setter only stores a value and calls
 * postInvalidate.
 */
package com.talmeno.lelewl.widget.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开机广告的倒计时圆环，中间显示剩余秒数；setProgress 可在子线程调用
 */
public class TasksCompletedView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Never below 1, both initially and after the setter's clamp, so the sweep division in onDraw
     * cannot divide by zero.
     */
    private volatile int totalProgress = 1;
    /**
     * Not clamped here; onDraw caps it at totalProgress and floors the remaining count at 0.
     */
    private volatile int progress;

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = Math.max(1, totalProgress);
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is 1/12 of the width, e.g. 10 px for a 120 px view; the oval is inset by that
        // much.
        float stroke = getWidth() / 12f;
        ringPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(getHeight() / 2.5f);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Start angle -90 is twelve o'clock; 3 of 5 gives a 216 degree sweep, and progress above
        // the total stops at 360.
        canvas.drawArc(oval, -90, 360f * Math.min(progress, totalProgress) / totalProgress, false, ringPaint);
        int left = Math.max(0, totalProgress - progress);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the digits vertically.
        canvas.drawText(String.valueOf(left), getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
