/*
 * Shows a dialog with one NumberPicker for each column that setType switches on, and gives the
 * picked time to the listener when OK is pressed.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo:pickerview, not served): a dialog with
 * one NumberPicker per column that setType turns on (year, month, day, hour, minute, second), limited
 * to the range; OK hands the picked time to the listener. Only the members the app calls.
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Calendar date = builder.date == null ? Calendar.getInstance() : (Calendar) builder.date.clone();
        LinearLayout columns = new LinearLayout(builder.context);
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (!builder.type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(builder.context);
            // 月份显示为 1-12
            int shift = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            picker.setMinValue(date.getActualMinimum(FIELDS[i]) + shift);
            picker.setMaxValue(date.getActualMaximum(FIELDS[i]) + shift);
            // Only the year column is held to the range here. Month, day and the other columns
            // span their whole field, and a pick outside the range is moved to the nearer end on
            // OK. The library narrows the month and day wheels too.
            if (FIELDS[i] == Calendar.YEAR) {
                picker.setMinValue(builder.start == null ? 1900 : builder.start.get(Calendar.YEAR));
                picker.setMaxValue(builder.end == null ? 2100 : builder.end.get(Calendar.YEAR));
            }
            picker.setValue(date.get(FIELDS[i]) + shift);
            pickers[i] = picker;
            columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        final View content = columns;
        AlertDialog dialog = new AlertDialog.Builder(builder.context)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.setTimeInMillis(date.getTimeInMillis());
                    for (int i = 0; i < FIELDS.length; i++) {
                        if (pickers[i] != null) {
                            picked.set(FIELDS[i], pickers[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
                        }
                    }
                    // 超出范围时取范围的端点
                    if (builder.start != null && picked.before(builder.start)) {
                        picked = (Calendar) builder.start.clone();
                    } else if (builder.end != null && picked.after(builder.end)) {
                        picked = (Calendar) builder.end.clone();
                    }
                    builder.listener.onTimeSelect(picked.getTime(), content);
                })
                .create();
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private Calendar date, start, end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /**
         * In this stub, this setter and the next three ignore their arguments. The library uses
         * them for the column labels, label placement, divider colour and text size.
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /**
         * This setter is ignored here, while the library attaches the picker to this view.
         */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
