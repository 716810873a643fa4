/*
 * Shows users as a grid of avatars and nicknames by reusing LocalSearchAdapter and replacing only
 * the cell layout it inflates.
 */
package com.talmeno.lelewl.activity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.search.LocalSearchAdapter;

/**
 * 文化圈权限名单（宫格）：头像与昵称
 */
public class SettingMomentAdapter extends LocalSearchAdapter {

    public SettingMomentAdapter(Context context) {
        super(context);
    }

    /**
     * Overrides the parent's row factory; inflating against parent with attachToRoot false applies
     * the grid's layout params without attaching the view here.
     */
    @Override
    protected View newRow(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_user_grid, parent, false);
    }
}
