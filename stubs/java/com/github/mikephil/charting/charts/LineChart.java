/*
 * Draws the points as a polyline scaled to the view, with a label under each point, or the no-data
 * text when there are none.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart (not served): a plain view that draws its points as a
 * polyline with an x label under each point, or the no-data text when it has none.
 */
public class LineChart extends View {
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Entry> entries = new ArrayList<>();
    private List<String> labels = new ArrayList<>();
    /**
     * The no-data text starts empty here, so an empty chart shows nothing until setNoDataText is
     * called. MPAndroidChart starts with its own default message.
     */
    private String noDataText = "";

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStrokeWidth(3);
        line.setStyle(Paint.Style.STROKE);
        text.setTextSize(24);
        text.setColor(Color.DKGRAY);
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setLineColor(int color) {
        line.setColor(color);
        invalidate();
    }

    /** The points and the x labels (labels.get(i) belongs to the point at x = i). */
    public void setData(List<Entry> entries, List<String> labels) {
        this.entries = entries;
        this.labels = labels;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (entries.isEmpty()) {
            canvas.drawText(noDataText, 20, getHeight() / 2f, text);
            return;
        }
        float maxX = 1, maxY = 0, minY = 0;
        for (Entry e : entries) {
            maxX = Math.max(maxX, e.getX());
            maxY = Math.max(maxY, e.getY());
            minY = Math.min(minY, e.getY());
        }
        float range = maxY - minY == 0 ? 1 : maxY - minY;
        float pad = 30, w = getWidth() - 2 * pad, h = getHeight() - 3 * pad;
        float px = 0, py = 0;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = pad + w * e.getX() / maxX, y = pad + h * (maxY - e.getY()) / range;
            if (i > 0) {
                canvas.drawLine(px, py, x, y, line);
            }
            canvas.drawCircle(x, y, 4, line);
            if (i < labels.size()) {
                canvas.drawText(labels.get(i), x - 20, getHeight() - pad / 2, text);
            }
            px = x;
            py = y;
        }
    }
}
