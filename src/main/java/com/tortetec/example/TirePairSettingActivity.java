/*
 * Lets the user pair each of the four tire sensors. Paired state lives in the "tire_info"
 * preferences under the same tire_pair_* keys that TireInfoActivity rewrites on every poll.
 * setInitUI copies these keys into the four isPair fields and colors each wheel's button and label
 * blue when paired. Tapping a button or label sends a pairing request unless that wheel is already
 * paired. The shared listener matches each reply to its wheel by the REQUEST_* what value. A reply
 * containing <Status>0</Status> sets that wheel's flag and refreshes the colors; any other reply,
 * or a failed request, shows the failure dialog.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miotone.example.R;
import com.tortetec.callback.RequestResponseListener;
import com.tortetec.dialog.CustomAlertDialog;
import com.tortetec.dialog.CustomProgressDialog;
import com.tortetec.http.SendRequest;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Locale;

/**
 * 胎压配对
 */
public class TirePairSettingActivity extends Activity implements View.OnClickListener {

    /**
     * The what values passed to setTirePair; the listener maps a successful reply back to a
     * wheel's preference key through them, so they must stay distinct.
     */
    private static final int REQUEST_TIRE_LEFT_FRONT = 805201;
    private static final int REQUEST_TIRE_LEFT_BACK = 805202;
    private static final int REQUEST_TIRE_RIGHT_FRONT = 805203;
    private static final int REQUEST_TIRE_RIGHT_BACK = 805204;

    private TextView tvLeftF = null;
    private TextView tvLeftB = null;
    private TextView tvRightF = null;
    private TextView tvRightB = null;
    private Button btnLeftF = null;
    private Button btnLeftB = null;
    private Button btnRightF = null;
    private Button btnRightB = null;

    /**
     * Cached copies of the preference flags, refreshed only by setInitUI; onClick reads them to
     * choose between sending a request and reporting the wheel as already paired.
     */
    private boolean isPairLeftF = false;
    private boolean isPairLeftB = false;
    private boolean isPairRightF = false;
    private boolean isPairRightB = false;
    /**
     * The single slot for the result dialog; see showDoneDialog.
     */
    private CustomAlertDialog doneDialog;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_pair_setting);

        // initView must come first, because setInitUI colors the buttons and labels that initView
        // looks up.
        initView();
        setInitUI();
    }

    private void initView() {
        TextView textView = findViewById(R.id.toolbar_title);
        textView.setText(R.string.tire_pair);
        ImageButton left_btn = findViewById(R.id.left_btn);
        left_btn.setOnClickListener(this);

        tvLeftF = findViewById(R.id.tv_tire_left_f);
        tvLeftB = findViewById(R.id.tv_tire_left_b);
        tvRightF = findViewById(R.id.tv_tire_right_f);
        tvRightB = findViewById(R.id.tv_tire_right_b);
        btnLeftF = findViewById(R.id.btn_tire_left_f);
        btnLeftB = findViewById(R.id.btn_tire_left_b);
        btnRightF = findViewById(R.id.btn_tire_right_f);
        btnRightB = findViewById(R.id.btn_tire_right_b);

        btnLeftF.setOnClickListener(this);
        btnLeftB.setOnClickListener(this);
        btnRightF.setOnClickListener(this);
        btnRightB.setOnClickListener(this);
        tvLeftF.setOnClickListener(this);
        tvLeftB.setOnClickListener(this);
        tvRightF.setOnClickListener(this);
        tvRightB.setOnClickListener(this);

        progressDialog = new CustomProgressDialog(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The wheel codes sent with 8052 are 0x01 for left_f, 0x00 for left_b, 0x02 for
            // right_f and 0x03 for right_b. String.valueOf turns each into a decimal string, so
            // 0x01 is sent as "1".
            case R.id.btn_tire_left_f:
                if (isPairLeftF) {
                    showDoneDialog(getString(R.string.pair_already));
                } else {
                    //请求配对
                    SendRequest.setTirePair(REQUEST_TIRE_LEFT_FRONT,
                            8052,
                            String.valueOf(0x01),
                            onResponseListener);
                    // The progress dialog opens after the request is sent, and either listener
                    // callback closes it.
                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.setMessage(getString(R.string.processing));
                        progressDialog.show();
                    }
                }
                break;

            // Each label delegates to its button, so both taps go through the same already-paired
            // check.
            case R.id.tv_tire_left_f:
                btnLeftF.callOnClick();
                break;

            case R.id.btn_tire_left_b:
                if (isPairLeftB) {
                    showDoneDialog(getString(R.string.pair_already));
                } else {
                    SendRequest.setTirePair(REQUEST_TIRE_LEFT_BACK,
                            8052,
                            String.valueOf(0x00),
                            onResponseListener);

                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.setMessage(getString(R.string.processing));
                        progressDialog.show();
                    }
                }
                break;

            case R.id.tv_tire_left_b:
                btnLeftB.callOnClick();
                break;

            case R.id.btn_tire_right_f:
                if (isPairRightF) {
                    showDoneDialog(getString(R.string.pair_already));
                } else {
                    SendRequest.setTirePair(REQUEST_TIRE_RIGHT_FRONT,
                            8052,
                            String.valueOf(0x02),
                            onResponseListener);

                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.setMessage(getString(R.string.processing));
                        progressDialog.show();
                    }
                }
                break;

            case R.id.tv_tire_right_f:
                btnRightF.callOnClick();
                break;

            case R.id.btn_tire_right_b:
                if (isPairRightB) {
                    showDoneDialog(getString(R.string.pair_already));
                } else {
                    SendRequest.setTirePair(REQUEST_TIRE_RIGHT_BACK,
                            8052,
                            String.valueOf(0x03),
                            onResponseListener);

                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.setMessage(getString(R.string.processing));
                        progressDialog.show();
                    }
                }
                break;

            case R.id.tv_tire_right_b:
                btnRightB.callOnClick();
                break;

            case R.id.left_btn:
                finish();
                break;

        }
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

            // Closed before the outcome is judged, so the result dialog does not appear over it.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }

            SharedPreferences sharedPreferences = getSharedPreferences("tire_info", Context.MODE_PRIVATE);
            // Success is a plain substring test on the raw reply, with no parsing. On success the
            // matching wheel's flag is committed and setInitUI re-reads all four flags, so that
            // wheel turns blue and later taps report it as already paired.
            if (result.contains("<Status>0</Status>")) {
                showDoneDialog(getString(R.string.pairing));
                if (what == REQUEST_TIRE_LEFT_FRONT) {
                    sharedPreferences.edit().putBoolean("tire_pair_left_f", true).commit();
                } else if (what == REQUEST_TIRE_LEFT_BACK) {
                    sharedPreferences.edit().putBoolean("tire_pair_left_b", true).commit();
                } else if (what == REQUEST_TIRE_RIGHT_FRONT) {
                    sharedPreferences.edit().putBoolean("tire_pair_right_f", true).commit();
                } else if (what == REQUEST_TIRE_RIGHT_BACK) {
                    sharedPreferences.edit().putBoolean("tire_pair_right_b", true).commit();
                }
                setInitUI();
            } else {
                // The flag stays unset, so the wheel can be tried again.
                showDoneDialog(getString(R.string.pair_fail));
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A request that fails is reported the same way as a rejected reply.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
            showDoneDialog(getString(R.string.pair_fail));
        }
    };


    /**
     * Each flag defaults to false, so a wheel that neither TireInfoActivity nor this screen has
     * marked counts as unpaired.
     */
    private void setInitUI() {
        SharedPreferences sharedPreferences = getSharedPreferences("tire_info",
                Context.MODE_PRIVATE);
        isPairLeftF = sharedPreferences.getBoolean("tire_pair_left_f", false);
        isPairLeftB = sharedPreferences.getBoolean("tire_pair_left_b", false);
        isPairRightF = sharedPreferences.getBoolean("tire_pair_right_f", false);
        isPairRightB = sharedPreferences.getBoolean("tire_pair_right_b", false);

        setIsPairUI(btnLeftF, tvLeftF, isPairLeftF);
        setIsPairUI(btnLeftB, tvLeftB, isPairLeftB);
        setIsPairUI(btnRightF, tvRightF, isPairRightF);
        setIsPairUI(btnRightB, tvRightB, isPairRightB);
    }

    /**
     * A blue background and text mark a paired wheel, and black marks an unpaired one; the label
     * changes only its text color.
     */
    private void setIsPairUI(Button btn, TextView tv, boolean isPair) {
        btn.setBackgroundResource(
                isPair ? R.drawable.bg_view_corner_blue : R.drawable.bg_view_corner_black);
        btn.setTextColor(
                getResources().getColor(isPair ? R.color.color_blue_bg : R.color.color_txt_black));

        tv.setTextColor(
                getResources().getColor(isPair ? R.color.color_blue_bg : R.color.color_txt_black));
    }

    /**
     * Keeps at most one result dialog visible. A new one is built when none exists or the last one
     * is hidden, and a message that arrives while one is showing is dropped. Nothing is shown once
     * the activity is finishing, and with a null doneDialog that short-circuit also skips the
     * isShowing call.
     */
    private void showDoneDialog(String text) {
        if (doneDialog == null && !isFinishing()) {
            doneDialog = new CustomAlertDialog(TirePairSettingActivity.this, text);
            doneDialog.show();
        } else if (!isFinishing() && !doneDialog.isShowing()) {
            doneDialog = new CustomAlertDialog(TirePairSettingActivity.this, text);
            doneDialog.show();
        }
    }
}
