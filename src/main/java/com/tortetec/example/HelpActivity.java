/*
 * A static screen: onCreate only inflates the help layout, with no state or callbacks.
 */
package com.tortetec.example;

import android.os.Bundle;

import com.miotone.example.R;

/**
 * 帮助：布局里的文字即 R.string.help_text
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
