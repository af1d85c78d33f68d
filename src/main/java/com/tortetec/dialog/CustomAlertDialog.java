/*
 * Builds a platform alert dialog in one of two shapes: a message with a single OK button, or a
 * title and message with a left and a right button. Each button handler reads its listener field
 * at click time, calls it if set, and then dismisses the dialog, so a listener can be attached at
 * any point before the user taps. The single-button constructor only consults the single listener,
 * and the two-button constructor only consults the pair listener.
 */
package com.tortetec.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框：一个确定按钮，或左右两个按钮。
 * 监听器在构造之后设置，点击时才读取。
 */
public class CustomAlertDialog extends AlertDialog {
    /**
     * Read only by the OK handler of the single-button constructor; when null, the click just
     * dismisses.
     */
    private OnDialogSingleButtonClickLister singleButtonClickLister;
    /**
     * Read by both handlers of the two-button constructor; when null, either click just dismisses.
     */
    private OnDialogButtonClickLister buttonClickLister;

    /**
     * 单按钮（确定）。
     */
    public CustomAlertDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (singleButtonClickLister != null) {
                    singleButtonClickLister.single_Click(dialog);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 双按钮：left 为左（取消）按钮，right 为右（确定）按钮。
     */
    public CustomAlertDialog(Context context, String title, String message, String left, String right) {
        super(context);
        setTitle(title);
        setMessage(message);
        // The left label goes on the negative slot and the right label on the positive slot; the
        // platform decides where each slot is drawn.
        setButton(BUTTON_NEGATIVE, left, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (buttonClickLister != null) {
                    buttonClickLister.leftClick(dialog);
                }
                dialog.dismiss();
            }
        });
        setButton(BUTTON_POSITIVE, right, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (buttonClickLister != null) {
                    buttonClickLister.rightClick(dialog);
                }
                dialog.dismiss();
            }
        });
    }

    public void setOnDialogSingleButtonClickListener(OnDialogSingleButtonClickLister lister) {
        this.singleButtonClickLister = lister;
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickLister lister) {
        this.buttonClickLister = lister;
    }

    /**
     * Callback for the single-button form; it runs before the dialog is dismissed.
     */
    public interface OnDialogSingleButtonClickLister {
        void single_Click(DialogInterface dialog);
    }

    /**
     * Callback for the two-button form; exactly one method fires per click, before the dismissal.
     */
    public interface OnDialogButtonClickLister {
        void leftClick(DialogInterface dialog);

        void rightClick(DialogInterface dialog);
    }
}
