package com.tortetec.example;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Dialogs and camera commands of the tyre screens. */
public abstract class TyreTestBase extends AppTestBase {

    static String message(Dialog d) {
        // Dialogs that are not alerts give an empty text.
        return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
    }

    static String latestMessage() {
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** How many dialogs with this message have been shown. */
    static int shown(String message) {
        int n = 0;
        // Shown dialogs include dismissed ones, so counts only grow during a test; callers
        // therefore wait for the n-th one rather than any.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (message.equals(message(d))) {
                n++;
            }
        }
        return n;
    }

    /** Waits until the n-th dialog with this message has been shown. */
    static void waitForDialog(String message, int n) throws Exception {
        waitFor(message, () -> shown(message) >= n);
    }

    /** Whether a wait dialog is still up. */
    static boolean waiting() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Presses a button of the latest dialog. */
    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs the work the click posted, so checks after press see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The str of each request with this cmd that the camera received, in order. */
    List<String> sent(String cmd) {
        List<String> out = new ArrayList<>();
        for (String c : camera.commands()) {
            if (c.startsWith("cmd=" + cmd + "&str=")) {
                // 5 is the length of "&str="; "cmd=8052&str=1" yields "1". Requests sent with par
                // instead of str are left out.
                out.add(c.substring(c.indexOf("&str=") + 5));
            }
        }
        return out;
    }
}
