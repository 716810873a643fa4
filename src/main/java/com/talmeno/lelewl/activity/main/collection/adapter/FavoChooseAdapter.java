/*
 * Single-choice list of FavModel rows that uses the platform's single-choice row layout, with each
 * row's text taken from the item's toString.
 */
package com.talmeno.lelewl.activity.main.collection.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talmeno.lelewl.activity.main.collection.model.FavModel;

/**
 * 选择收藏的列表，单选：choose 记下选中的一行，getChosen 取出（未选时为 null）
 */
public class FavoChooseAdapter extends ArrayAdapter<FavModel> {

    /**
     * -1 means nothing is chosen.
     */
    private int mChosen = -1;

    public FavoChooseAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_single_choice);
    }

    public void choose(int position) {
        mChosen = position;
        notifyDataSetChanged();
    }

    public FavModel getChosen() {
        // A position outside 0 to getCount()-1, such as -1 or one left over after items were
        // removed, yields null.
        return mChosen >= 0 && mChosen < getCount() ? getItem(mChosen) : null;
    }
}
