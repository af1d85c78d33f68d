/*
 * Lets the user pick two of four tire positions and asks a server to swap them. Each tap on a tire
 * label sets that tire's flag, recolors the labels, and asks getSelectStr for a pair code, which
 * stays null until two tires are picked. With a pair, a confirm dialog either clears the selection
 * (cancel) or sends the code through SendRequest.swapTire and shows a progress dialog. The shared
 * onResponseListener closes that progress dialog, reports success or failure in a new dialog, and
 * clears all four flags so the next swap starts empty.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miotone.example.R;
import com.tortetec.callback.RequestResponseListener;
import com.tortetec.dialog.CustomAlertDialog;
import com.tortetec.dialog.CustomProgressDialog;
import com.tortetec.http.SendRequest;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Locale;

public class TireSwapSettingActivity extends Activity implements View.OnClickListener {

    /**
     * Tire labels that are both the tap targets and the selection display; their color shows the
     * matching flag below.
     */
    private TextView tvLeftF = null;
    private TextView tvLeftB = null;
    private TextView tvRightF = null;
    private TextView tvRightB = null;

    /**
     * One flag per tire, set to true only by onClick and reset together only by setNoSelectUi, so
     * a pick lasts until a swap is cancelled or answered.
     */
    private boolean is_left_f_select = false;
    private boolean is_left_b_select = false;
    private boolean is_right_f_select = false;
    private boolean is_right_b_select = false;

    /**
     * Built once in initView, shown when a swap is confirmed and dismissed by either listener
     * callback.
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_swap_setting);
        initView();
    }

    /**
     * Must run after setContentView, since every findViewById here looks up views in that layout.
     */
    private void initView() {
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.tire_exchange);
        ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
        left_btn.setOnClickListener(this);

        tvLeftF = (TextView) findViewById(R.id.tv_tire_left_f);
        tvLeftB = (TextView) findViewById(R.id.tv_tire_left_b);
        tvRightF = (TextView) findViewById(R.id.tv_tire_right_f);
        tvRightB = (TextView) findViewById(R.id.tv_tire_right_b);
        tvLeftF.setOnClickListener(this);
        tvLeftB.setOnClickListener(this);
        tvRightF.setOnClickListener(this);
        tvRightB.setOnClickListener(this);

        progressDialog = new CustomProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        // The four tire cases run the same steps and differ only in which flag they set and the
        // name of the captured code.
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.tv_tire_left_f:
                // The flag is set before getSelectStr so this tap counts toward the pair, and
                // setSelectUi runs after so the new pick is highlighted.
                is_left_f_select = true;
                final String swapValue = getSelectStr();
                setSelectUi();
                // Null means fewer than two tires are picked, so the first tap only highlights a
                // tire and waits for a second.
                if(swapValue != null){
                    CustomAlertDialog dialog = new CustomAlertDialog(TireSwapSettingActivity.this,
                            null,getString(R.string.exchange_confirm),
                            getString(R.string.cancel),getString(R.string.ok));
                    dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void leftClick(DialogInterface dialog) {
                            // Cancelling drops both picks, so the user starts a new pair instead
                            // of keeping one tire half-selected.
                            setNoSelectUi();
                        }
                        @Override
                        public void rightClick(DialogInterface dialog) {
                            // The code is a final local so the anonymous listener can capture it;
                            // 8058 is the same number the response listener later checks as what.
                            SendRequest.swapTire(8058, 8058, swapValue, onResponseListener);
                            // A finishing activity has no usable window, so the progress dialog is
                            // only shown while the screen is still alive.
                            if (progressDialog != null && !isFinishing()) {
                                progressDialog.setMessage(getString(R.string.processing));
                                progressDialog.show();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            // Same flow as the left-front case, for the left-back tire.
            case R.id.tv_tire_left_b:
                is_left_b_select = true;
                final String swapValue1 = getSelectStr();
                setSelectUi();
                if(swapValue1 != null){
                    CustomAlertDialog dialog = new CustomAlertDialog(TireSwapSettingActivity.this,
                            null,getString(R.string.exchange_confirm),
                            getString(R.string.cancel),getString(R.string.ok));
                    dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void leftClick(DialogInterface dialog) {
                            setNoSelectUi();
                        }
                        @Override
                        public void rightClick(DialogInterface dialog) {
                            SendRequest.swapTire(8058, 8058, swapValue1, onResponseListener);
                            if (progressDialog != null && !isFinishing()) {
                                progressDialog.setMessage(getString(R.string.processing));
                                progressDialog.show();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            // Same flow as the left-front case, for the right-front tire.
            case R.id.tv_tire_right_f:
                is_right_f_select = true;
                final String swapValue2 = getSelectStr();
                setSelectUi();
                if(swapValue2 != null) {
                    CustomAlertDialog dialog = new CustomAlertDialog(TireSwapSettingActivity.this,
                            null,getString(R.string.exchange_confirm),
                            getString(R.string.cancel),getString(R.string.ok));
                    dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void leftClick(DialogInterface dialog) {
                            setNoSelectUi();
                        }
                        @Override
                        public void rightClick(DialogInterface dialog) {
                            SendRequest.swapTire(8058, 8058, swapValue2, onResponseListener);
                            if (progressDialog != null && !isFinishing()) {
                                progressDialog.setMessage(getString(R.string.processing));
                                progressDialog.show();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            // Same flow as the left-front case, for the right-back tire.
            case R.id.tv_tire_right_b:
                is_right_b_select = true;
                final String swapValue3 = getSelectStr();
                setSelectUi();
                if(swapValue3 != null) {
                    CustomAlertDialog dialog = new CustomAlertDialog(TireSwapSettingActivity.this,
                            null,getString(R.string.exchange_confirm),
                            getString(R.string.cancel),getString(R.string.ok));
                    dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void leftClick(DialogInterface dialog) {
                            setNoSelectUi();
                        }
                        @Override
                        public void rightClick(DialogInterface dialog) {
                            SendRequest.swapTire(8058, 8058, swapValue3, onResponseListener);
                            if (progressDialog != null && !isFinishing()) {
                                progressDialog.setMessage(getString(R.string.processing));
                                progressDialog.show();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the set flags to a fixed code for each of the six possible pairs, checking pairs in the
     * order written and returning the first match. For example, with left-front and right-back
     * set, the first two tests fail and the third returns "0103". If three flags are set, the
     * earlier pair wins: left-front, left-back and right-front give "0100".
     */
    private String getSelectStr() {
        if(is_left_f_select && is_left_b_select){
            return "0100";
        }else if(is_left_f_select && is_right_f_select){
            return "0102";
        }else if(is_left_f_select && is_right_b_select){
            return "0103";
        }else if(is_left_b_select && is_right_f_select){
            return "0002";
        }else if(is_left_b_select && is_right_b_select){
            return "0003";
        }else if(is_right_f_select && is_right_b_select){
            return "0203";
        }
        return null;
    }

    /**
     * Recolors all four labels from the flags on each call, blue for picked and black otherwise,
     * so the display always matches the flags.
     */
    private void setSelectUi() {
        tvLeftF.setTextColor(is_left_f_select?getResources().getColor(R.color.color_txt_blue):
                getResources().getColor(R.color.color_txt_black));
        tvLeftB.setTextColor(is_left_b_select?getResources().getColor(R.color.color_txt_blue):
                getResources().getColor(R.color.color_txt_black));
        tvRightF.setTextColor(is_right_f_select?getResources().getColor(R.color.color_txt_blue):
                getResources().getColor(R.color.color_txt_black));
        tvRightB.setTextColor(is_right_b_select?getResources().getColor(R.color.color_txt_blue):
                getResources().getColor(R.color.color_txt_black));
    }

    /**
     * Clears every pick and redraws, so the next tap begins a new pair.
     */
    private void setNoSelectUi(){
        is_left_f_select = false;
        is_left_b_select = false;
        is_right_f_select = false;
        is_right_b_select = false;
        setSelectUi();
    }

    /**
     * Receives the swap reply for every tire case, so it only reacts to requests whose what is
     * 8058.
     */
    private RequestResponseListener<String> onResponseListener = new RequestResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();// 服务器响应码。
            String result = response.get();
            // Builds a log-only summary of the response code and network time in milliseconds;
            // nothing else reads it.
            String headResult = String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis());
            Log.i("logan", "#######TireInfo onSucceed what:" + what + ", responseCode:" + responseCode
                    + ", headResult:" + headResult + ", result:\n" + result);
            // The progress dialog is closed before the result dialog opens, so the two never show
            // at once.
            if (progressDialog != null && progressDialog.isShowing() && !TireSwapSettingActivity.this.isFinishing()) {
                progressDialog.dismiss();
            }
            // A reply after the screen was closed has no window to show its result in.
            if(what == 8058 && !TireSwapSettingActivity.this.isFinishing()){
                // Success is judged only by this status tag appearing in the reply text; any other
                // reply is reported as a failure.
                if(result.contains("<Status>0</Status>")){
                    CustomAlertDialog doneDialog = new CustomAlertDialog(TireSwapSettingActivity.this, getString(R.string.exchange_success));
                    doneDialog.show();
                }else {
                    CustomAlertDialog doneDialog = new CustomAlertDialog(TireSwapSettingActivity.this, getString(R.string.exchange_fail));
                    doneDialog.show();
                }
                // Picks are cleared only after a reply, so the highlight stays on the chosen pair
                // while the request is pending.
                setNoSelectUi();
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            if (progressDialog != null && progressDialog.isShowing() && !TireSwapSettingActivity.this.isFinishing()) {
                progressDialog.dismiss();
            }
            if(what == 8058 && !TireSwapSettingActivity.this.isFinishing()){
                CustomAlertDialog doneDialog = new CustomAlertDialog(TireSwapSettingActivity.this, getString(R.string.exchange_fail));
                doneDialog.show();
                setNoSelectUi();
            }
        }
    };
}
