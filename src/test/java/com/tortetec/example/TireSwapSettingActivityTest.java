/*
 * Drives the tyre-swap screen. A tap marks a tyre blue, and a tap on a second tyre opens
 * exchange_confirm. OK then sends one 8058 request whose str joins the two position codes, lower
 * first, followed by an exchange_success or exchange_fail dialog. Cancel, success and failure all
 * leave both tyres unmarked. The field a holds the screen under test and must be set before tyre
 * or color is called.
 */
package com.tortetec.example;

import android.content.DialogInterface;
import android.widget.TextView;

import com.miotone.example.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TireSwapSettingActivityTest extends TyreTestBase {
    private TireSwapSettingActivity a;

    private TextView tyre(int id) {
        return a.findViewById(id);
    }

    private int color(boolean marked) {
        return a.getColor(marked ? R.color.color_txt_blue : R.color.color_txt_black);
    }

    @Test
    public void twoTapsAndOkSwapTheTyres() throws Exception {
        a = Robolectric.buildActivity(TireSwapSettingActivity.class).setup().get();
        tyre(R.id.tv_tire_left_f).performClick();
        // The first tap only marks the tyre, and no dialog opens until a second tyre is tapped.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals(color(true), tyre(R.id.tv_tire_left_f).getCurrentTextColor());
        tyre(R.id.tv_tire_right_b).performClick();
        assertEquals(color(true), tyre(R.id.tv_tire_right_b).getCurrentTextColor());
        assertEquals(a.getString(R.string.exchange_confirm), latestMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(a.getString(R.string.exchange_success), 1);
        // Left front is 01 and right back is 03, giving 0103.
        assertEquals(Arrays.asList("0103"), sent("8058"));
        // The test camera's stored values for positions 1 and 3 are checked to see that it carried
        // out the swap.
        assertEquals("2c012100", camera.state("tyre.1"));
        assertEquals("36011f00", camera.state("tyre.3"));
        assertEquals(color(false), tyre(R.id.tv_tire_left_f).getCurrentTextColor());
        assertEquals(color(false), tyre(R.id.tv_tire_right_b).getCurrentTextColor());
    }

    @Test
    public void pairCodesDoNotDependOnTapOrderCancelClearsMarksFailureShowsItsDialog() throws Exception {
        a = Robolectric.buildActivity(TireSwapSettingActivity.class).setup().get();
        int lf = R.id.tv_tire_left_f, lb = R.id.tv_tire_left_b, rf = R.id.tv_tire_right_f, rb = R.id.tv_tire_right_b;
        int[][] taps = {{lb, lf}, {rf, lf}, {lb, rf}, {rb, lb}, {rb, rf}};
        String success = a.getString(R.string.exchange_success);
        for (int i = 0; i < taps.length; i++) {
            tyre(taps[i][0]).performClick();
            tyre(taps[i][1]).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            waitForDialog(success, i + 1);
        }
        // The codes are lf 01, lb 00, rf 02 and rb 03. The lower one always comes first, so
        // tapping rb then lb still sends 0003.
        assertEquals(Arrays.asList("0100", "0102", "0002", "0003", "0203"), sent("8058"));

        int dialogs = ShadowDialog.getShownDialogs().size();
        tyre(lf).performClick();
        // A second tap on the same tyre opens nothing, and the rf tap after it still opens the
        // confirm, so lf stayed marked.
        tyre(lf).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        tyre(rf).performClick();
        assertEquals(a.getString(R.string.exchange_confirm), latestMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(color(false), tyre(lf).getCurrentTextColor());
        assertEquals(color(false), tyre(rf).getCurrentTextColor());
        tyre(lb).performClick();
        // After Cancel both marks are gone, so the lb tap starts a new pair and the dialog count
        // stays one above its earlier value.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        camera.set("fail.8058", "1");
        tyre(rb).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(a.getString(R.string.exchange_fail), 1);
        // The refused request is still recorded: lb then rb sends 0003 as the sixth 8058.
        assertEquals("0003", sent("8058").get(5));
        assertEquals(6, sent("8058").size());
    }

    @Test
    public void aFailedRequestEndsTheWaitAndAReplyAfterLeavingShowsNothing() throws Exception {
        a = Robolectric.buildActivity(TireSwapSettingActivity.class).setup().get();
        camera.stop();
        tyre(R.id.tv_tire_left_f).performClick();
        tyre(R.id.tv_tire_left_b).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(a.getString(R.string.exchange_fail), 1);
        assertFalse(waiting());
        assertEquals(color(false), tyre(R.id.tv_tire_left_f).getCurrentTextColor());

        camera.start();
        tyre(R.id.tv_tire_right_f).performClick();
        tyre(R.id.tv_tire_right_b).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.finish(); // the click is carried out after this, and the reply comes later still
        // A log line under the logan tag that mentions what:8058 shows the reply was handled.
        // After that, no success dialog may have appeared for the finished screen.
        waitFor("reply", () -> ShadowLog.getLogsForTag("logan").stream().anyMatch(l -> l.msg.contains("what:8058")));
        assertEquals(0, shown(a.getString(R.string.exchange_success)));
    }
}
