/*
 * A thin subclass of the platform progress dialog that adds no behaviour; callers set the text and
 * show it themselves.
 */
package com.tortetec.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框，文字用 setMessage 设置。
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }
}
