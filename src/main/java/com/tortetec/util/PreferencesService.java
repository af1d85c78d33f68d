/*
 * Stores and reads one string preference, the UI language, in a private SharedPreferences file
 * named by PREFS_NAME. Each call fetches the SharedPreferences again from the held Context.
 */
package com.tortetec.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存界面语言。在 Activity 的字段初始化时创建，此时还没有 Context 可用，
 * 所以只保存引用，用到时才取 SharedPreferences。
 */
public class PreferencesService {
    private static final String PREFS_NAME = "settings";
    private static final String KEY_LANGUAGE = "Language";
    private Context context;

    public PreferencesService(Context context) {
        this.context = context;
    }

    public void save(String language) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before LanguageActivity restarts the
        // app.
        preferences.edit().putString(KEY_LANGUAGE, language).commit();
    }

    /**
     * "Language" 为保存的语言，没有保存过时为 ""。
     */
    public Map<String, String> getPerferences() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<String, String>();
        // Returns a new map on each call holding only the Language key, so callers may change it
        // freely.
        params.put(KEY_LANGUAGE, preferences.getString(KEY_LANGUAGE, ""));
        return params;
    }
}
