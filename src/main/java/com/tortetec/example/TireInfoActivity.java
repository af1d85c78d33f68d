/*
 * Shows pressure and temperature for four tires and refreshes them every five seconds while the
 * screen is in the foreground. Each refresh sends two requests that report to one shared listener.
 * The 8056 result sets curKpaUpper. The 8057 result goes to parseTireInfo, which decodes four data
 * fields into text, level images and "tire_pair_*" flags in the "tire_info" preferences that
 * TirePairSettingActivity reads. The progress dialog opened in onCreate closes on the first 8057
 * success or failure.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miotone.example.R;
import com.tortetec.callback.RequestResponseListener;
import com.tortetec.dialog.CustomAlertDialog;
import com.tortetec.dialog.CustomProgressDialog;
import com.tortetec.http.SendRequest;
import com.tortetec.util.ConvertUtil;
import com.tortetec.util.ParseResult01;
import com.tortetec.util.TireInfo;
import com.tortetec.util.XmlPullParseUtil;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Locale;

/**
 * 胎压管理
 */
public class TireInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Level images for the four wheels, set by setKpaLevelView from the ratio of pressure to
     * limit.
     */
    private ImageView img_left_f = null;
    private ImageView img_left_b = null;
    private ImageView img_right_f = null;
    private ImageView img_right_b = null;

    /**
     * Pressure and temperature texts are rewritten only when a wheel's field is valid; otherwise
     * they keep their last value.
     */
    private TextView kpa_left_f = null;
    private TextView kpa_left_b = null;
    private TextView kpa_right_f = null;
    private TextView kpa_right_b = null;

    private TextView temp_left_f = null;
    private TextView temp_left_b = null;
    private TextView temp_right_f = null;
    private TextView temp_right_b = null;


    /**
     * Alert for a failed 8057 request; it is rebuilt only when none is showing, and onResume
     * dismisses it.
     */
    private CustomAlertDialog dialog;
    private CustomProgressDialog progressDialog;

    /**
     * 当前 胎压上限
     */
    private int curKpaUpper = 0;

    /**
     * Created on the main thread with the activity, so loopRequestRun runs there and may touch
     * views.
     */
    private Handler handler = new Handler();

    /**
     * initView must run before the dialog and fetch, because it creates progressDialog and binds
     * every view that parseTireInfo writes to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_info);

        initView();
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage(getString(R.string.getting_tire_info));
            progressDialog.show();
        }
        getTireInfo();

    }

    private void initView() {
        TextView textView = findViewById(R.id.toolbar_title);
        textView.setText(R.string.tire_info);
        ImageButton left_btn = findViewById(R.id.left_btn);
        left_btn.setOnClickListener(this);

        TextView btn_tire_setting = findViewById(R.id.btn_tire_setting);
        btn_tire_setting.setOnClickListener(this);


        img_left_f = findViewById(R.id.img_tire_left_f);
        img_left_b = findViewById(R.id.img_tire_left_b);
        img_right_f = findViewById(R.id.img_tire_right_f);
        img_right_b = findViewById(R.id.img_tire_right_b);

        kpa_left_f = findViewById(R.id.tv_Kpa_left_f);
        kpa_left_b = findViewById(R.id.tv_Kpa_left_b);
        kpa_right_f = findViewById(R.id.tv_Kpa_right_f);
        kpa_right_b = findViewById(R.id.tv_Kpa_right_b);

        temp_left_f = findViewById(R.id.tv_temperature_left_f);
        temp_left_b = findViewById(R.id.tv_temperature_left_b);
        temp_right_f = findViewById(R.id.tv_temperature_right_f);
        temp_right_b = findViewById(R.id.tv_temperature_right_b);

        progressDialog = new CustomProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // onCreate has already fetched once, so polling starts 5 s after each resume; onPause
        // removes the callback, so only one chain of runs is queued.
        handler.postDelayed(loopRequestRun, 5000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback also cancels a run that is already queued.
        handler.removeCallbacks(loopRequestRun);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(loopRequestRun);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            case R.id.btn_tire_setting:
                Intent intent = new Intent(TireInfoActivity.this, TireSettingActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Both results are told apart only by the what value. If the 8057 result is handled while
     * curKpaUpper is still 0, the text updates but the level images do not.
     */
    private void getTireInfo() {
        //请求胎压上限
        SendRequest.sendRequest(8056, 8056, onResponseListener);
        //请求胎压信息
        SendRequest.sendRequest(8057, 8057,
                onResponseListener);
    }

    /**
     * 网络请求返回监听
     */
    private RequestResponseListener<String> onResponseListener = new RequestResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();
            String result = response.get();


            String headResult = String.format(Locale.getDefault(),
                    "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode,
                    response.getNetworkMillis());

            Log.i("logan", "#######TireInfo onSucceed what:" + what + ", responseCode:" + responseCode
                    + ", headResult:" + headResult + ", result:\n" + result);

            // The raw reply is parsed for every success. A null parse skips the 8056 branch, and
            // parseTireInfo returns on it.
            ParseResult01 parseResult = XmlPullParseUtil.parse(result);
            if (what == 8056
                    && parseResult != null
                    && parseResult.getData0() != null) {
                String kpaUpper = parseResult.getData0();
                // Only a 6-character field is used: its first two hex characters times ten become
                // the limit, so a pair that hexToInt reads as 25 gives 250. Any other length keeps
                // the previous limit.
                if (kpaUpper.length() == 6) {
                    curKpaUpper = ConvertUtil.hexToInt(kpaUpper.substring(0, 2)) * 10;
                }
            }

            // Later polls find the dialog already hidden.
            if (what == 8057) {
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
                parseTireInfo(parseResult);
            }

        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Only 8057 failures are reported; a failed 8056 request silently keeps the old
            // curKpaUpper. The guard on dialog stops repeated poll failures from stacking alerts.
            if (what == 8057 && !isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new CustomAlertDialog(TireInfoActivity.this, getString(R.string.Lidconnection_failed));
                    dialog.show();
                }
            }
        }
    };

    /**
     * 解析胎压
     */
    private void parseTireInfo(ParseResult01 parseResult) {
        if (parseResult == null) {
            return;
        }

        TireInfo tireInfo_left_b = new TireInfo();
        // data0 fills the left_b views, data1 left_f, data2 right_f, and data3 right_b, and all
        // four are decoded the same way.
        String data0 = parseResult.getData0();
        SharedPreferences sharedPreferences = getSharedPreferences("tire_info", Context.MODE_PRIVATE);
        // A field must be exactly 8 characters long. For "E8031E00", hexToInt gets "03E8" for the
        // pressure and "1E" for the temperature, and characters 6-7 are not read. A valid field
        // marks the wheel as paired; any other value marks it as unpaired.
        if (data0 != null && data0.length() == 8) {
            // CCDD 格式转换为DDCC
            tireInfo_left_b.setPressure(ConvertUtil.hexToInt(data0.substring(2, 4) + data0.substring(0, 2)));
            tireInfo_left_b.setTemperature(ConvertUtil.hexToInt(data0.substring(4, 6))); // 温度
            kpa_left_b.setText(String.format(getString(R.string.format_kpa), tireInfo_left_b.getPressure()));
            temp_left_b.setText(String.format(getString(R.string.format_temperature), tireInfo_left_b.getTemperature()));

            // The float cast makes this a real division; integer division would give 0 for any
            // pressure below the limit. With curKpaUpper at 0 the quotient is infinite or NaN, but
            // setKpaLevelView returns before using it.
            setKpaLevelView(img_left_b, (float) tireInfo_left_b.getPressure() / curKpaUpper);
            // commit writes synchronously, and every poll rewrites the flag, which overrides what
            // the pairing screen stored.
            sharedPreferences.edit().putBoolean("tire_pair_left_b", true).commit();
        } else {
            sharedPreferences.edit().putBoolean("tire_pair_left_b", false).commit();
        }


        TireInfo tireInfo_left_f = new TireInfo();
        String data1 = parseResult.getData1();
        if (data1 != null && data1.length() == 8) {
            // CCDD 格式转换为DDCC
            tireInfo_left_f.setPressure(ConvertUtil.hexToInt(data1.substring(2, 4) + data1.substring(0, 2)));
            tireInfo_left_f.setTemperature(ConvertUtil.hexToInt(data1.substring(4, 6))); // 温度
            kpa_left_f.setText(String.format(getString(R.string.format_kpa), tireInfo_left_f.getPressure()));
            temp_left_f.setText(String.format(getString(R.string.format_temperature), tireInfo_left_f.getTemperature()));

            setKpaLevelView(img_left_f, (float) tireInfo_left_f.getPressure() / curKpaUpper);
            sharedPreferences.edit().putBoolean("tire_pair_left_f", true).commit();
        } else {
            sharedPreferences.edit().putBoolean("tire_pair_left_f", false).commit();
        }

        TireInfo tireInfo_right_f = new TireInfo();
        String data2 = parseResult.getData2();
        if (data2 != null && data2.length() == 8) {
            // CCDD 格式转换为DDCC
            tireInfo_right_f.setPressure(ConvertUtil.hexToInt(data2.substring(2, 4) + data2.substring(0, 2)));
            tireInfo_right_f.setTemperature(ConvertUtil.hexToInt(data2.substring(4, 6))); // 温度
            kpa_right_f.setText(String.format(getString(R.string.format_kpa), tireInfo_right_f.getPressure()));
            temp_right_f.setText(String.format(getString(R.string.format_temperature), tireInfo_right_f.getTemperature()));

            setKpaLevelView(img_right_f, (float) tireInfo_right_f.getPressure() / curKpaUpper);
            sharedPreferences.edit().putBoolean("tire_pair_right_f", true).commit();
        } else {
            sharedPreferences.edit().putBoolean("tire_pair_right_f", false).commit();
        }

        TireInfo tireInfo_right_b = new TireInfo();
        String data3 = parseResult.getData3();
        if (data3 != null && data3.length() == 8) {
            // CCDD 格式转换为DDCC
            tireInfo_right_b.setPressure(ConvertUtil.hexToInt(data3.substring(2, 4) + data3.substring(0, 2)));
            tireInfo_right_b.setTemperature(ConvertUtil.hexToInt(data3.substring(4, 6))); // 温度
            kpa_right_b.setText(String.format(getString(R.string.format_kpa), tireInfo_right_b.getPressure()));
            temp_right_b.setText(String.format(getString(R.string.format_temperature), tireInfo_right_b.getTemperature()));

            setKpaLevelView(img_right_b, (float) tireInfo_right_b.getPressure() / curKpaUpper);
            sharedPreferences.edit().putBoolean("tire_pair_right_b", true).commit();
        } else {
            sharedPreferences.edit().putBoolean("tire_pair_right_b", false).commit();
        }
    }


    /**
     * Maps the ratio to one of five images in quarter steps.
     */
    private void setKpaLevelView(ImageView img, float value) {
        // 胎压上限未读到，无法得出等级
        if (curKpaUpper == 0) {
            return;
        }
        // The ranges include their upper bound. With a limit of 250, pressure 120 gives 0.48 and
        // img_air_02, and pressure 200 gives 0.8 and img_air_04.
        if (value > 0 && value <= 0.25) {
            img.setImageResource(R.drawable.img_air_01);
        } else if (value > 0.25 && value <= 0.50) {
            img.setImageResource(R.drawable.img_air_02);
        } else if (value > 0.50 && value <= 0.75) {
            img.setImageResource(R.drawable.img_air_03);
        } else if (value == 0) {
            img.setImageResource(R.drawable.img_air_00);
        } else {
            img.setImageResource(R.drawable.img_air_04);
        }

    }

    private Runnable loopRequestRun = new Runnable() {
        @Override
        public void run() {
            // Each run re-posts itself, giving a 5 s period until onPause removes it or the
            // activity is finishing.
            if (!isFinishing()) {
                getTireInfo();

                handler.postDelayed(this, 5000);
            }
        }
    };

}
