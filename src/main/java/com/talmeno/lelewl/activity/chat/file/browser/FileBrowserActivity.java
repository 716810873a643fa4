/*
 * Lets the user walk the external storage tree and pick one file, whose absolute path is returned
 * as the result. open fills the files list and the adapter side by side, so a row position indexes
 * files. Tapping a directory reopens the list on it, and back climbs to the parent until the
 * storage root is reached.
 */
package com.talmeno.lelewl.activity.chat.file.browser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择要发送的文件：从存储根目录逐级浏览，选中文件后返回 EXTRA_DATA_PATH
 */
public class FileBrowserActivity extends BaseActivity {
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The directory currently listed. onBackPressed reads it, so open must run in onCreate before
     * any back press.
     */
    private File current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        ListView listView = new ListView(this);
        ((ViewGroup) findViewById(R.id.contentFrame)).addView(listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_DATA_PATH", file.getAbsolutePath()));
                    finish();
                }
            }
        });
        open(Environment.getExternalStorageDirectory());
    }

    private void open(File dir) {
        current = dir;
        setTitle(dir.getName());
        files.clear();
        adapter.clear();
        // listFiles returns null for an unreadable or missing directory, which leaves the list
        // empty.
        File[] children = dir.listFiles();
        if (children != null) {
            // Sorted by File's natural order, which compares path names.
            Arrays.sort(children);
            for (File child : children) {
                if (!child.isHidden()) {
                    files.add(child);
                    // Directories get a trailing slash so they can be told apart from files in the
                    // plain list.
                    adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops climbing at the storage root or at a directory with no parent, and then lets the
        // normal back handling close the screen.
        if (!current.equals(Environment.getExternalStorageDirectory()) && current.getParentFile() != null) {
            open(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
