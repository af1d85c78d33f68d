package com.tortetec.example;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tortetec.util.PreferencesService;

import java.util.Locale;

/**
 * 各界面的基类：按 PreferencesService 保存的语言设置界面语言（同 SettingActivity.switchLanguage），
 * 规则同 SettingActivity.initLanguageSetting：除 "English" 外（未保存也算）都用中文。
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 语言须在子类 setContentView 之前设定
        String language = new PreferencesService(this).getPerferences().get("Language");
        // Anything other than exactly "English", including the "" returned when nothing is saved,
        // selects Chinese.
        if (!"English".equals(language)) {
            Configuration config = getResources().getConfiguration();
            config.locale = Locale.CHINESE;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else {
            Configuration config = getResources().getConfiguration();
            config.locale = Locale.ENGLISH;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // The locale is set before super.onCreate, so any resources loaded from here on use it.
        super.onCreate(savedInstanceState);
    }
}
