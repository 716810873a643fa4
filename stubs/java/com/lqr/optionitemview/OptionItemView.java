package com.lqr.optionitemview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for OptionItemView (com.lqr.optionitemview, not served): a clickable settings row
 * showing its android:text. The app uses it only as a View
 * (setVisibility, setOnClickListener).
 */
public class OptionItemView extends TextView {

    public OptionItemView(Context context) {
        this(context, null);
    }

    public OptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
        setMinHeight(pad * 3);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
    }
}
