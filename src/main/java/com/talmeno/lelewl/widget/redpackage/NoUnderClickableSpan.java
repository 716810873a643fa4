/*
 * Keeps the styling ClickableSpan applies and removes only the underline; subclasses still supply
 * onClick.
 */
package com.talmeno.lelewl.widget.redpackage;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 没有下划线的可点击文字
 */
public abstract class NoUnderClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Must come after super, which turns the underline on.
        ds.setUnderlineText(false);
    }
}
