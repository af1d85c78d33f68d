/*
 * Reads the isAnim extra, which defaults to true when absent so that a normal launch fades in. It
 * then starts SplashActivity and finishes at once, so Back never returns here.
 */
package com.tortetec.example;

import android.content.Intent;
import android.os.Bundle;

import com.miotone.example.R;

/**
 * 启动页：打开 SplashActivity 后结束。切换语言后以 "isAnim" 为 false 重启到这里，此时不做过渡动画。
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isAnim = getIntent().getBooleanExtra("isAnim", true);
        Intent intent = new Intent(GuideActivity.this, SplashActivity.class);
        startActivity(intent);
        // overridePendingTransition must follow startActivity to apply to that transition.
        if (isAnim) {
            overridePendingTransition(R.anim.alphain, R.anim.alphaout);
        }
        finish();
    }
}
