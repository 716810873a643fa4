/*
 * Draws a two-state pill toggle whose look depends only on mOpen: openSwitch and closeSwitch set
 * the flag and request a redraw, and onDraw paints the track in the open or closed color with the
 * knob at the matching end. The preferred size is fixed at 50dp by 30dp, within the limits the
 * parent's measure specs allow.
 */
package com.talmeno.lelewl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talmeno.lelewl.R;

/**
 * 开关按钮：开（绿色，圆钮在右）/ 关（灰色，圆钮在左）。
 * 自己不切换，由调用者在点击时 openSwitch() / closeSwitch()。
 */
public class SwitchButton extends View {

    /**
     * The only state onDraw reads; it starts false, so a new view draws closed.
     */
    private boolean mOpen;
    /**
     * The Paint and RectF are shared by every onDraw call, so no new objects are made per frame.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSwitchOpen() {
        return mOpen;
    }

    public void openSwitch() {
        mOpen = true;
        // Only schedules a redraw; like any View.invalidate call it belongs on the UI thread.
        invalidate();
    }

    public void closeSwitch() {
        mOpen = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 50dp in pixels, e.g. 100 px at density 2.0.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        // Height asks for 3/5 of the width (60 px in that example); resolveSize still obeys an
        // EXACTLY spec or caps at an AT_MOST size.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(w * 3 / 5, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // A corner radius of half the height turns both ends of the rounded rect into semicircles.
        float r = h / 2;
        mRect.set(0, 0, getWidth(), h);
        mPaint.setColor(ContextCompat.getColor(getContext(), mOpen ? R.color.switch_open : R.color.switch_close));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.switch_knob));
        // The knob centre sits r from the left or right edge, and radius r - 3 leaves a 3 px track
        // rim; with h = 60, r = 30 and the knob radius is 27.
        canvas.drawCircle(mOpen ? getWidth() - r : r, r, r - 3, mPaint);
    }
}
