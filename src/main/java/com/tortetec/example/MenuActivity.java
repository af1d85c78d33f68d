/*
 * Shows the camera's parking-monitor level and opens ParkMovieActivity to change it. Each onResume
 * disables the row and queries device status on a background thread, reading key 8005 as the
 * level. Back on the main thread it stores the level, shows its label and enables the row again.
 * Tapping the row sends the level's status string and the full status list to ParkMovieActivity
 * and finishes this screen.
 */
package com.tortetec.example;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.miotone.example.R;
import com.sz.miotone.MiotoneModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * 相机菜单：显示停车监控等级（状态 8005，0..3），点击进入 ParkMovieActivity。
 */
public class MenuActivity extends BaseActivity {
    private static final String TAG = "MenuActivity";
    /** ParkMovieActivity 按这几个字符串比较，顺序即等级 0..3 */
    private static final String[] PARK_STATUS = {"OFF", "等级1", "等级2", "等级3"};
    /**
     * Label ids in the same index order as PARK_STATUS, so one level picks both.
     */
    private static final int[] PARK_LABEL = {R.string.park_off, R.string.park_level1,
            R.string.park_level2, R.string.park_level3};
    private View layoutPark;
    private TextView textParkLevel;
    /**
     * Set only on the UI thread after a successful query; it is 0 before that, but the row stays
     * disabled until then.
     */
    private int parkLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        layoutPark = findViewById(R.id.layout_park);
        textParkLevel = (TextView) findViewById(R.id.text_park_level);
        layoutPark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> parkList = new ArrayList<String>();
                // Copied into an ArrayList because putStringArrayListExtra needs that type.
                for (String s : PARK_STATUS) {
                    parkList.add(s);
                }
                Intent intent = new Intent(MenuActivity.this, ParkMovieActivity.class);
                // For example, level 2 sends the third string of PARK_STATUS.
                intent.putExtra("currentStatus", PARK_STATUS[parkLevel]);
                intent.putStringArrayListExtra("parkList", parkList);
                startActivity(intent);
                // ParkMovieActivity 返回时会重新打开本界面
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 读到等级之前不能进入停车监控设置
        layoutPark.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = MiotoneModel.qryDeviceStatus();
                // On failure the row stays disabled and the previous label stays on screen.
                if (map == null || !map.containsKey("8005")) {
                    Log.e(TAG, "qryDeviceStatus: no 8005");
                    return;
                }
                // Parsed off the UI thread; for example, a status value "2" gives index 2 in both
                // arrays.
                final int level = Integer.parseInt(map.get("8005"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parkLevel = level;
                        textParkLevel.setText(PARK_LABEL[level]);
                        layoutPark.setEnabled(true);
                    }
                });
            }
        }).start();
    }
}
