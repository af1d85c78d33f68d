/*
 * Lists the file names in the app-specific external files directory once, in onCreate; the list
 * does not refresh while the screen is open.
 */
package com.tortetec.example;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.miotone.example.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 本地文件：列出 App 自己目录（getExternalFilesDir）里的文件名
 */
public class LocalFileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file);
        ListView listView = (ListView) findViewById(R.id.list_local_file);
        // The empty view shows whenever the adapter has no items, for example when the directory
        // is missing or empty.
        listView.setEmptyView(findViewById(R.id.text_no_files));

        ArrayList<String> names = new ArrayList<String>();
        File dir = getExternalFilesDir(null);
        // 外部存储不可用时 dir 为 null，list() 读不到目录时也返回 null
        if (dir != null && dir.list() != null) {
            // Adds names only, not paths, in the order File.list returns them, which is not
            // sorted.
            names.addAll(Arrays.asList(dir.list()));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
