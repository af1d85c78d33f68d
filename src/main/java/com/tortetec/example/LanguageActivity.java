/*
 * Lets the user pick Chinese or English. onCreate derives the current index from the saved
 * preference, and each button calls switchLanguage with its own index. switchLanguage ignores a
 * repeated choice, sets the locale on the resource configuration and saves the language name. It
 * then restarts the app from GuideActivity in a cleared task.
 */
package com.tortetec.example;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.miotone.example.R;
import com.tortetec.util.PreferencesService;

import java.util.Locale;

/**
 * 语言选择：0 为简体中文，1 为 English，保存并应用的方式同 SettingActivity.switchLanguage。
 */
public class LanguageActivity extends BaseActivity {
    /**
     * Built before onCreate; it reads preferences only when called, which first happens in
     * onCreate below.
     */
    private PreferencesService preferencesService = new PreferencesService(this);
    private int curLanguageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        // 同 SettingActivity.initLanguageSetting：除 "English" 外都算中文
        String language = preferencesService.getPerferences().get("Language");
        // For example, a saved "" (never chosen) or "Chinese" both give 0.
        curLanguageIndex = "English".equals(language) ? 1 : 0;

        findViewById(R.id.btn_chinese).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(0);
            }
        });
        findViewById(R.id.btn_english).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(1);
            }
        });
    }

    private void switchLanguage(int position) {
        // 选中当前语言时不做任何事
        if (curLanguageIndex == position) {
            return;
        }
        curLanguageIndex = position;
        // Changes the live Configuration and pushes it back with updateConfiguration, so resources
        // loaded afterwards use the new locale.
        Configuration config = getResources().getConfiguration();
        if (position == 0) {
            config.locale = Locale.CHINESE;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            // The saved strings are exactly "Chinese" and "English"; only "English" is recognized
            // on read.
            preferencesService.save("Chinese");
        } else {
            config.locale = Locale.ENGLISH;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            preferencesService.save("English");
        }
        // 清空任务栈从 GuideActivity 重新开始，所有界面按新语言重建
        finish();
        Intent intent = new Intent(LanguageActivity.this, GuideActivity.class);
        // false tells GuideActivity to skip its own fade, since the fade is applied here instead.
        intent.putExtra("isAnim", false);
        // NEW_TASK with CLEAR_TASK drops every activity already in the task, so none keep text in
        // the old language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.alphain, R.anim.alphaout);
    }
}
