/*
 * Sets up the earnings line chart and replaces its points, pairing each entry with the date label
 * at the same index.
 */
package com.talmeno.lelewl.utils;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * 收益曲线（余额界面）
 */
public class ChartUtils {

    /**
     * 曲线用收入的颜色，没有数据时显示提示
     */
    public static void initChart(LineChart chart) {
        chart.setNoDataText("暂无收益");
        // Opaque RGB (231, 168, 47) for the line, set once here rather than on each data update.
        chart.setLineColor(Color.rgb(231, 168, 47));
    }

    /**
     * 换上新的点，xLabels.get(i) 是第 i 个点的日期
     */
    public static void notifyDataSetChanged(LineChart chart, List<Entry> entries, List<String> xLabels) {
        chart.setData(entries, xLabels);
    }
}
