/*
 * Lists the file names from the camera's memory card. onCreate starts a background thread that
 * fetches the list through MiotoneModel.getFileList and copies the names into a fresh list, which
 * stays empty when the result or its list is null. The thread then posts back to the UI thread to
 * attach the empty view and an adapter.
 */
package com.tortetec.example;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.miotone.example.R;
import com.sz.miotone.MiotoneModel;
import com.tortetec.util.ParseResult;

import java.util.ArrayList;

/**
 * 相机相册：列出相机记忆卡上的文件（cmd 3015）
 */
public class AlbumActivity extends BaseActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        listView = (ListView) findViewById(R.id.list_album);

        // 网络请求放在子线程，结果回到主线程显示
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseResult result = MiotoneModel.getFileList();
                // Declared final so the UI runnable can capture it; a null result leaves it empty,
                // so the no-files view shows.
                final ArrayList<String> names = new ArrayList<String>();
                if (result != null && result.getFileNameList() != null) {
                    names.addAll(result.getFileNameList());
                }
                // Views may only be touched on the main thread, hence runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 请求结束后才设空视图，加载中不显示“没有文件”
                        listView.setEmptyView(findViewById(R.id.text_no_files));
                        listView.setAdapter(new ArrayAdapter<String>(AlbumActivity.this,
                                android.R.layout.simple_list_item_1, names));
                    }
                });
            }
        }).start();
    }
}
