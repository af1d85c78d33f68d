/*
 * Shows the installed app's version name in a text view once, when the screen is created.
 */
package com.tortetec.example;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.miotone.example.R;

/**
 * 关于：显示 App 版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = (TextView) findViewById(R.id.text_app_version);
        // When the package lookup fails, null is passed here, which leaves the text view empty.
        version.setText(getVersionName());
    }

    /**
     * 同 SettingActivity.getVersionName，查不到包时返回 null。
     */
    private String getVersionName() {
        PackageManager pm = getPackageManager();
        try {
            // Flags 0 requests no extra package data; only versionName is read.
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
