/*
 * Builds and shows a list dialog from AlertMenuInfo entries. A click maps the list position back
 * to the entry's id and passes that id to the listener.
 */
package com.talmeno.lelewl.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * 菜单对话框：标题（可为空）和一列菜单项，init() 时显示，点击一项后关闭并回调该项的 id。
 */
public class HTAlertDialog {

    private Context context;
    private String title;
    private List<AlertMenuInfo> items;

    public interface OnItemClickListner {
        void onClick(int curId);
    }

    public HTAlertDialog(Context context, String title, List<AlertMenuInfo> items) {
        this.context = context;
        this.title = title;
        this.items = items;
    }

    public void init(final OnItemClickListner listener) {
        // The labels keep list order, so the position given to onClick indexes the same entry in
        // items.
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the callback runs, so the listener can open
                        // another dialog.
                        dialog.dismiss();
                        if (listener != null) {
                            // The entry's id is passed, not its position. A null listener only
                            // closes the dialog.
                            listener.onClick(items.get(which).getId());
                        }
                    }
                })
                .show();
    }
}
