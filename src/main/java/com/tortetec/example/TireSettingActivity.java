/*
 * Menu screen whose image views open the alarm, swap and pair setting screens; the toolbar back
 * button closes it.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miotone.example.R;

/**
 * 胎压设置
 */
public class TireSettingActivity extends Activity implements View.OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_setting);

        TextView textView = findViewById(R.id.toolbar_title);
        textView.setText(R.string.tire_setting);
        ImageButton left_btn = findViewById(R.id.left_btn);
        left_btn.setOnClickListener(this);

        // Each image view is bound to this activity's onClick, which starts one screen per view
        // id.
        ImageView iv_alarm = findViewById(R.id.iv_alarm);
        ImageView iv_swap = findViewById(R.id.iv_swap);
        ImageView iv_pair = findViewById(R.id.iv_pair);
        ImageView iv_sound = findViewById(R.id.iv_pair);

        iv_alarm.setOnClickListener(this);
        iv_swap.setOnClickListener(this);
        iv_pair.setOnClickListener(this);
        iv_sound.setOnClickListener(this);
    }

    /**
     * iv_pair opens TirePairSettingActivity, whose pairing flags TireInfoActivity also writes; ids
     * without a case do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.iv_pair:
                Intent intent = new Intent(TireSettingActivity.this, TirePairSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_alarm:

                Intent alarm = new Intent(TireSettingActivity.this, TireAlarmSettingActivity.class);
                startActivity(alarm);
                break;
            case R.id.iv_swap:

                Intent swap = new Intent(TireSettingActivity.this, TireSwapSettingActivity.class);
                startActivity(swap);
                break;
        }
    }
}
