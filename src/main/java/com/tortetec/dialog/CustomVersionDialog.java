/*
 * Shows an alert whose message has two lines, firmware version then app version, each after its
 * localized label.
 */
package com.tortetec.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miotone.example.R;

/**
 * 显示固件版本和 APP 版本。
 */
public class CustomVersionDialog extends AlertDialog {

    public CustomVersionDialog(Context context, String fwVersion, String appVersion) {
        super(context);
        setMessage(context.getString(R.string.firmware_version) + ": " + fwVersion + "\n"
                + context.getString(R.string.app_version) + ": " + appVersion);
        // A null listener means OK only dismisses the dialog.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
