/*
 * Builds on the support SwipeRefreshLayout: the parent still handles pull-down and its refresh is
 * forwarded to the listener, while pull-up loading is detected by watching raw touches in
 * dispatchTouchEvent. A load fires on ACTION_UP when the finger rose more than four touch slops
 * since ACTION_DOWN, the direction permits it, nothing is already refreshing and the content
 * cannot scroll further down. mDownY carries the press position between events, and -1 means no
 * gesture is being tracked.
 */
package com.talmeno.lelewl.widget.swipyrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 下拉刷新 / 上拉加载的布局，包住一个列表。
 * 列表在顶部时下拉 → onRefresh(TOP.ordinal())；列表在底部时上拉 → onLoad(BOTTOM.ordinal())。
 * 可用的方向由 setDirection 决定，默认 TOP。结束时调用 setRefreshing(false)。
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

    /**
     * direction is an ordinal of SwipyRefreshLayoutDirection: 0 from a pull-down refresh, 1 from a
     * pull-up load.
     */
    public interface OnRefreshListener {
        void onRefresh(int direction);

        void onLoad(int direction);
    }

    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener mListener;
    /**
     * Four touch slops, e.g. 32 px when the slop is 8 px.
     */
    private final int mPullDistance;
    /**
     * A DOWN inside the layout gives y >= 0, so -1 marks that no DOWN has been seen since the last
     * UP or CANCEL.
     */
    private float mDownY = -1;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        // 顶部下拉交给 SwipeRefreshLayout 自己处理
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh(SwipyRefreshLayoutDirection.TOP.ordinal());
                }
            }
        });
    }

    /**
     * Takes a different listener type, so it does not replace the parent's listener; the
     * forwarding listener set in the constructor stays in place.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        mDirection = direction;
        // Disabling the parent removes pull-down only for BOTTOM; dispatchTouchEvent runs either
        // way, so pull-up still works for BOTTOM and BOTH.
        setEnabled(direction != SwipyRefreshLayoutDirection.BOTTOM);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 底部上拉过一段距离后松手 → 加载
                if (mDownY >= 0 && mDirection != SwipyRefreshLayoutDirection.TOP && mDownY - ev.getY() > mPullDistance
                        && !isRefreshing() && !contentCanScrollDown() && mListener != null) {
                    // Shows the spinner, and isRefreshing then blocks further loads until it is
                    // reset; e.g. down at 800 and up at 760 rises 40 px, which exceeds 32 and
                    // loads.
                    setRefreshing(true);
                    mListener.onLoad(SwipyRefreshLayoutDirection.BOTTOM.ordinal());
                }
                // Cleared after every release so the next load needs a fresh DOWN.
                mDownY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                break;
        }
        // Every event still reaches the parent, so list scrolling and pull-down keep working.
        return super.dispatchTouchEvent(ev);
    }

    private boolean contentCanScrollDown() {
        // 进度圈在构造时先加入，包住的列表是最后一个子 View
        View content = getChildAt(getChildCount() - 1);
        // False at the bottom of the list, for content too short to scroll, or when there are no
        // children.
        return content != null && content.canScrollVertically(1);
    }
}
