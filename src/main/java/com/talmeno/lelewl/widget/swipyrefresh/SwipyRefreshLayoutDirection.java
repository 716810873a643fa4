package com.talmeno.lelewl.widget.swipyrefresh;

/**
 * SwipyRefreshLayout 可拉动的方向：TOP 下拉刷新，BOTTOM 上拉加载，BOTH 两者都可。
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
