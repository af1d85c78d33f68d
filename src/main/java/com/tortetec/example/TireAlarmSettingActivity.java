/*
 * Lets the user read and change three tire alarm limits on the device: a temperature upper limit
 * and upper and lower pressure limits in kPa. On opening it sends command 8056, and its reply puts
 * each current value into a field's hint. Confirm or Reset validates the fields, then sends one
 * command 8054 for each filled field, each tagged with its own request code. All replies reach
 * onResponseListener, which counts outstanding writes in requestCount, collects any failure in
 * settingFailed and shows one success or failure dialog when the count reaches zero.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miotone.example.R;
import com.tortetec.callback.RequestResponseListener;
import com.tortetec.dialog.CustomAlertDialog;
import com.tortetec.dialog.CustomProgressDialog;
import com.tortetec.http.SendRequest;
import com.tortetec.util.ConvertUtil;
import com.tortetec.util.ParseResult01;
import com.tortetec.util.XmlPullParseUtil;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Locale;

/**
 * 胎压报警参数设置
 */
public class TireAlarmSettingActivity extends Activity implements View.OnClickListener {
    private EditText edit_temp_up_limit = null;
    private EditText edit_kpa_up_limit = null;
    private EditText edit_kpa_low_limit = null;

    /**
     * Request codes that tell the three write replies apart in the listener; the device command
     * for all of them is 8054.
     */
    private static final int REQUEST_TEMP_UPPER = 805401;
    private static final int REQUEST_KPA_UPPER = 805402;
    private static final int REQUEST_KPA_LOWER = 805403;

    private CustomProgressDialog progressDialog;
    private CustomAlertDialog dialog;
    /**
     * Outstanding write replies and whether any has failed; settingLimit resets both before
     * sending, and the listener reads them.
     */
    private int requestCount = 0;
    private boolean settingFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_alarm_setting);
        initView();
    }

    private void initView(){
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.alarm_param));

        ImageButton btn_back = (ImageButton) findViewById(R.id.left_btn);
        btn_back.setOnClickListener(this);

        Button btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setVisibility(View.VISIBLE);
        btn_sure.setOnClickListener(this);

        Button btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(this);
        edit_temp_up_limit = (EditText) findViewById(R.id.edit_temperature_upper_limit);
        edit_kpa_up_limit = (EditText) findViewById(R.id.edit_kpa_upper_limit);
        edit_kpa_low_limit = (EditText) findViewById(R.id.edit_kpa_lower_limit);


        progressDialog = new CustomProgressDialog(this);
        if(progressDialog != null && !this.isFinishing()){
            progressDialog.setMessage(getString(R.string.getting_tire_info));
            progressDialog.show();
        }
       

        // The listener matches replies on the first argument, which is 8056 here, the same value
        // it checks for the read reply.
        SendRequest.sendRequest(8056, 8056, onResponseListener);//获取胎压和对应报警值
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_sure:
                settingLimit();
                break;
            // Reset runs the same validation and sending as Confirm.
            case R.id.btn_reset:
                settingLimit();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false at the first invalid field or when every field is empty, and true once the
     * writes are sent. An empty field stays 0 and is skipped, so only filled fields are written.
     */
    private boolean settingLimit(){
        int tempUpperLimit = 0;
        String tempUpperLimitStr = edit_temp_up_limit.getText().toString().trim();
        //判断用户是否輸入数据
        if(!TextUtils.isEmpty(tempUpperLimitStr)){
            // Text that is not an int is taken as out of range by the checks below.
            try {
                tempUpperLimit = Integer.parseInt(tempUpperLimitStr);
            } catch (NumberFormatException e) {
                tempUpperLimit = -1;
            }
            // Allowed range is 50 to 90 inclusive.
            if(tempUpperLimit < 50 || tempUpperLimit > 90){
                showDialog(getString(R.string.enter_temp_up_limit_wrong), false);
                return false;
            }
        }


        int kpaUpperLimit = 0;
        String kpaUpperLimitStr = edit_kpa_up_limit.getText().toString().trim();
        if(!TextUtils.isEmpty(kpaUpperLimitStr)){
            try {
                kpaUpperLimit = Integer.parseInt(kpaUpperLimitStr);
            } catch (NumberFormatException e) {
                kpaUpperLimit = -1;
            }
            // Allowed range is 270 to 400 in steps of 10, because the value is sent divided by 10.
            if(kpaUpperLimit < 270 || kpaUpperLimit > 400){
                showDialog(getString(R.string.enter_kpa_up_limit_wrong), false);
                return false;
            }
            //判断是否被10整除
            if(kpaUpperLimit % 10 != 0){
                showDialog(getString(R.string.enter_kpa_up_must_10), false);
                return false;
            }
        }


        int kpaLowerLimit = 0;
        String kpaLowerLimitStr = edit_kpa_low_limit.getText().toString().trim();
        if(!TextUtils.isEmpty(kpaLowerLimitStr)){
            try {
                kpaLowerLimit = Integer.parseInt(kpaLowerLimitStr);
            } catch (NumberFormatException e) {
                kpaLowerLimit = -1;
            }
            // Allowed range is 170 to 260, also in steps of 10.
            if(kpaLowerLimit < 170 || kpaLowerLimit > 260){
                showDialog(getString(R.string.enter_kpa_low_limit_wrong), false);
                return false;
            }
            if(kpaLowerLimit % 10 != 0){
                showDialog(getString(R.string.enter_kpa_low_must_10), false);
                return false;
            }
        }

        // The counter and flag are reset before sending, so each press is judged only on its own
        // writes.
        requestCount = 0;
        settingFailed = false;

        if(tempUpperLimit != 0){
            requestCount++;
            // The payload is an index, a dash and the value in hex: 2 for temperature, 0 and 1 for
            // upper and lower pressure. For example 80 is sent as 2-50, and 300 kPa as 0-1e, since
            // 300/10 = 30 = 0x1e.
            SendRequest.sendRequestWithStr(REQUEST_TEMP_UPPER, 8054, "2-"+Integer.toHexString(tempUpperLimit),onResponseListener);//温度报警值
        }
        if(kpaUpperLimit != 0){
            requestCount++;
            SendRequest.sendRequestWithStr(REQUEST_KPA_UPPER, 8054, "0-"+Integer.toHexString(kpaUpperLimit/10),onResponseListener);//气压报警值
        }
        if(kpaLowerLimit != 0){
            requestCount++;
            SendRequest.sendRequestWithStr(REQUEST_KPA_LOWER, 8054, "1-"+Integer.toHexString(kpaLowerLimit/10),onResponseListener);//气压报警值
        }

        // With all three at 0 no request was sent, so the dialog asks for input and no progress
        // dialog is shown.
        if(tempUpperLimit == 0 && kpaUpperLimit == 0 && kpaLowerLimit == 0){
            showDialog(getString(R.string.enter_not_empty), false);
            return false;
        }

        if(progressDialog != null && !this.isFinishing()){
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.show();
        }


        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_kpa_low_limit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return true;
    }

    private RequestResponseListener<String> onResponseListener = new RequestResponseListener<String>() {

        @Override
        public void onSucceed(int what, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();
            String result = response.get();
            String headResult = String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis());
            Log.i("logan", "#######TireInfo onSucceed what:"+what+", responseCode:"+responseCode+", headResult:"+headResult+", result:\n"+result);

            if(what == 8056){
                //取消等待对话框
                if(progressDialog != null && progressDialog.isShowing() && !TireAlarmSettingActivity.this.isFinishing()){
                    progressDialog.dismiss();
                }
                //解析XML数据
                ParseResult01 mResult = XmlPullParseUtil.parse(result);
                if(mResult != null && mResult.getData0() != null){
                    String data0 = mResult.getData0();
                    // data0 holds six hex digits, two each for upper pressure divided by 10, lower
                    // pressure divided by 10 and temperature; for example 1e1450 gives 300, 200
                    // and 80. Any other length leaves the hints unchanged.
                    if(data0.length() == 6){
                        //解析当前设置值
                        int temp_up_limit, kpa_up_limit, kpa_low_limit;
                        kpa_up_limit = ConvertUtil.hexToInt(data0.substring(0,2)) * 10;
                        kpa_low_limit = ConvertUtil.hexToInt(data0.substring(2,4)) * 10;
                        temp_up_limit = ConvertUtil.hexToInt(data0.substring(4,6));

                        edit_temp_up_limit.setHint(getString(R.string.alarm_current_setting) + temp_up_limit);
                        edit_kpa_up_limit.setHint(getString(R.string.alarm_current_setting) + kpa_up_limit);
                        edit_kpa_low_limit.setHint(getString(R.string.alarm_current_setting) + kpa_low_limit);
                    }
                }
            }
            else if(what == REQUEST_TEMP_UPPER || what == REQUEST_KPA_UPPER || what == REQUEST_KPA_LOWER){
                // Counts down on each write reply; a request that failed counts down in onFailed.
                requestCount--;
                // A write counts as successful only if its reply body contains a Status of 0.
                if(!result.contains("<Status>0</Status>")){
                    settingFailed = true;
                }
                if(requestCount == 0){
                    if(progressDialog != null && progressDialog.isShowing() && !TireAlarmSettingActivity.this.isFinishing()){
                        progressDialog.dismiss();
                    }
                    // Any write that failed makes the whole setting fail.
                    if(!settingFailed){
                        showDialog(getString(R.string.alarm_setting_success), true);
                    }
                    else{
                        showDialog(getString(R.string.alarm_setting_fail), false);
                    }
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A failed read only reports the connection failure. A failed write counts down like a
            // reply and marks the setting failed, and its dialog waits until the last outstanding
            // write is accounted for.
            if(what != 8056){
                settingFailed = true;
                requestCount--;
            }
            if(what == 8056 || requestCount == 0){
                if(progressDialog != null && progressDialog.isShowing() && !TireAlarmSettingActivity.this.isFinishing()){
                    progressDialog.dismiss();
                }
                showDialog(getString(what == 8056 ? R.string.Lidconnection_failed : R.string.alarm_setting_fail), false);
            }
        }
    };

    /**
     * Replaces any dialog still showing with a new one; when isBack is set, its single button also
     * closes the activity, which happens after a successful save.
     */
    private void showDialog(String message, final boolean isBack){
        // A reply after the screen was closed has no window to show its result in.
        if (this.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing() && !this.isFinishing()) {
            dialog.dismiss();
        }
        dialog = new CustomAlertDialog(this, message);
        if(isBack){
            dialog.setOnDialogSingleButtonClickListener(new CustomAlertDialog.OnDialogSingleButtonClickLister() {
                @Override
                public void single_Click(DialogInterface dialog) {
                    finish();
                }
            });
        }
        dialog.show();
    }

}
