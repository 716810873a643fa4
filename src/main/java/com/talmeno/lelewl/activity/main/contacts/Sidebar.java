/*
 * Draws a fixed column of 27 labels in equal-height cells and turns touches into list scrolling. A
 * down or move event maps the touch height to a label, and showLetter looks that label up in the
 * sections of the list's adapter, unwrapping a header adapter first. Nothing happens before
 * setListView is called, when the adapter does not index sections, or when no section matches the
 * label.
 */
package com.talmeno.lelewl.activity.main.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.talmeno.lelewl.R;

/**
 * 通讯录右侧的字母索引条 A–Z、#。
 * 按住或滑过一个字母，列表跳到该字母的第一项：列表的 adapter 须实现 SectionIndexer，
 * getSections() 的各项以字母（toString）表示。
 */
public class Sidebar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private ListView mListView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Sidebar(Context context) {
        this(context, null);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.sidebar_text));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each label gets an equal share of the view height; the text size is 80% of the smaller
        // of the cell height and the view width, so it fits both ways.
        float cell = (float) getHeight() / LETTERS.length;
        mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits 20% of a cell above the cell's bottom edge; with 20-pixel cells,
            // label 0 is drawn at y 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sidebar_pressed));
                // The touch height scales to a label index: with height 540 and y 100 the index is
                // 5, which is F. The clamp on the next line keeps touches above or below the view
                // on A or #.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                showLetter(LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Color 0 is fully transparent, so this removes the pressed highlight.
                setBackgroundColor(0);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void showLetter(String letter) {
        if (mListView == null) {
            return;
        }
        ListAdapter adapter = mListView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // When the list has header views, ListView wraps the real adapter, so the indexer is
            // looked for inside the wrapper.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            if (letter.equals(String.valueOf(sections[i]))) {
                // Section positions count from the wrapped adapter's first item, so the number of
                // header rows is added to land on the right row.
                mListView.setSelection(indexer.getPositionForSection(i) + mListView.getHeaderViewsCount());
                return;
            }
        }
    }
}
