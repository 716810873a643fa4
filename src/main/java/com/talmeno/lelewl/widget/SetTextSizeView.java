/*
 * A horizontal slider with six evenly spaced stops. Touches snap to the nearest stop and redraw.
 * The chosen index goes to the listener only when the finger lifts.
 */
package com.talmeno.lelewl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字体大小滑杆：一条线上 6 个档位，点按或拖动选档，松手时回调档位序号（0..5）
 */
public class SetTextSizeView extends View {

    private static final int COUNT = 6;

    public interface OnPointResultListener {
        void onPointResult(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPointResultListener listener;
    /**
     * The slider starts at the second stop.
     */
    private int position = 1;

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        this.listener = listener;
    }

    public void setPositon(int position) {
        this.position = position;
        invalidate();
    }

    private float pointX(int index) {
        // The margin is half the height, so the end circles stay inside the view. For 600x60 the
        // stops sit at 30 + 108*i.
        float margin = getHeight() / 2f;
        return margin + (getWidth() - 2 * margin) * index / (COUNT - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawLine(pointX(0), y, pointX(COUNT - 1), y, paint);
        for (int i = 0; i < COUNT; i++) {
            canvas.drawLine(pointX(i), y - 10, pointX(i), y + 10, paint);
        }
        paint.setColor(Color.rgb(46, 125, 50));
        canvas.drawCircle(pointX(position), y, getHeight() / 3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float step = (pointX(1) - pointX(0));
        // Rounding picks the nearest stop. With the example above, x = 200 gives 170/108 ≈ 1.57,
        // which snaps to stop 2.
        int index = Math.round((event.getX() - pointX(0)) / step);
        position = Math.max(0, Math.min(COUNT - 1, index));
        invalidate();
        // Drags move the knob without a callback. Only lifting reports the index.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onPointResult(position);
        }
        // Returning true keeps MOVE and UP events coming after DOWN.
        return true;
    }
}
