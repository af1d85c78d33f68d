/*
 * Tests TireAlarmSettingActivity. The screen shows the tyre limits the camera holds as field hints
 * and writes each filled field to the camera as its own 8054 request. Helpers from TyreTestBase
 * watch the dialogs and the sent requests. a holds the screen, and field and enter act on it. The
 * tests cover the input checks, a full save that closes the screen, refused writes that keep it
 * open, a lost connection that must end the waiting state, and a reply arriving after the screen
 * has closed.
 */
package com.tortetec.example;

import android.content.DialogInterface;
import android.widget.EditText;

import com.miotone.example.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TireAlarmSettingActivityTest extends TyreTestBase {
    /**
     * Screen under test; it must be set, by open or by the test itself, before field or enter is
     * used.
     */
    private TireAlarmSettingActivity a;

    /** Opens the screen and waits for the hints: the limits the camera holds. */
    private void open() throws Exception {
        a = Robolectric.buildActivity(TireAlarmSettingActivity.class).setup().get();
        // The hints come from a background read, so the temperature hint ending in 80, the
        // sample's limit, marks that the read is done.
        waitFor("hints", () -> String.valueOf(field(R.id.edit_temperature_upper_limit).getHint()).endsWith("80"));
    }

    private EditText field(int id) {
        return a.findViewById(id);
    }

    /** Fills temperature, upper and lower limit and presses the button. */
    private void enter(String temp, String upper, String lower, int button) {
        field(R.id.edit_temperature_upper_limit).setText(temp);
        field(R.id.edit_kpa_upper_limit).setText(upper);
        field(R.id.edit_kpa_lower_limit).setText(lower);
        a.findViewById(button).performClick();
    }

    /**
     * Sorts in place and returns the list, so sent values compare regardless of the order the
     * requests finished in.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    @Test
    public void hintsShowTheLimitsAndOkWritesEachFieldThenSuccessCloses() throws Exception {
        open();
        assertEquals("Current: 80", field(R.id.edit_temperature_upper_limit).getHint().toString());
        assertEquals("Current: 300", field(R.id.edit_kpa_upper_limit).getHint().toString());
        assertEquals("Current: 200", field(R.id.edit_kpa_lower_limit).getHint().toString());

        enter("70", "320", "180", R.id.btn_sure);
        String success = a.getString(R.string.alarm_setting_success);
        waitForDialog(success, 1);
        // Three filled fields give three 8054 requests, one each for prefixes 0, 1 and 2.
        assertEquals(sorted(Arrays.asList("0-20", "1-12", "2-46")), sorted(sent("8054")));
        assertEquals("201246", camera.state("tyre.limits"));
        // The success dialog appears once for the whole save, not once per request.
        assertEquals(1, shown(success));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusesOutOfRangeNotTensAndAllEmptyAndAcceptsTheBounds() throws Exception {
        open();
        // Each row holds temperature, upper limit, lower limit and the expected message; a letter
        // O in place of a zero makes a field unreadable as a number. With the accepted inputs
        // below, these rows pin the ranges one step outside each bound: temperature 50 to 90,
        // upper 270 to 400, lower 170 to 260. The kPa fields must also be multiples of ten, as 275
        // and 175 show.
        String[][] refused = {
                {"49", "", "", a.getString(R.string.enter_temp_up_limit_wrong)},
                {"91", "320", "", a.getString(R.string.enter_temp_up_limit_wrong)},
                {"7O", "", "", a.getString(R.string.enter_temp_up_limit_wrong)},
                {"", "3OO", "", a.getString(R.string.enter_kpa_up_limit_wrong)},
                {"", "", "2OO", a.getString(R.string.enter_kpa_low_limit_wrong)},
                {"70", "260", "", a.getString(R.string.enter_kpa_up_limit_wrong)},
                {"", "410", "", a.getString(R.string.enter_kpa_up_limit_wrong)},
                {"70", "275", "", a.getString(R.string.enter_kpa_up_must_10)},
                {"", "", "160", a.getString(R.string.enter_kpa_low_limit_wrong)},
                {"70", "320", "270", a.getString(R.string.enter_kpa_low_limit_wrong)},
                {"", "", "175", a.getString(R.string.enter_kpa_low_must_10)},
                {"", "", "", a.getString(R.string.enter_not_empty)}};
        for (String[] r : refused) {
            enter(r[0], r[1], r[2], R.id.btn_sure);
            // The message is checked without waiting, so each refusal has to appear on the click
            // itself.
            assertEquals(Arrays.toString(r), r[3], latestMessage());
        }

        String success = a.getString(R.string.alarm_setting_success);
        // The reset button, given the lowest bounds, also leads to the success dialog.
        enter("50", "400", "170", R.id.btn_reset);
        waitForDialog(success, 1);
        enter("90", "270", "260", R.id.btn_sure);
        waitForDialog(success, 2);
        // Only the lower limit is filled, so one request goes out; the seven values below are
        // three from each of the first two saves plus this one.
        enter("", "", "230", R.id.btn_sure);
        waitForDialog(success, 3);
        assertEquals(sorted(Arrays.asList("0-28", "1-11", "2-32", "0-1b", "1-1a", "2-5a", "1-17")), sorted(sent("8054")));
        assertEquals("1b175a", camera.state("tyre.limits"));
    }

    @Test
    public void aRefusedWriteShowsTheFailureAndKeepsTheScreen() throws Exception {
        // With fail.8054 at "1", the camera refuses every 8054 write.
        camera.set("fail.8054", "1");
        open();
        enter("60", "", "", R.id.btn_sure);
        waitForDialog(a.getString(R.string.alarm_setting_fail), 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.isFinishing());
        // Only the temperature was filled, so exactly one request went out.
        assertEquals(Arrays.asList("2-3c"), sent("8054"));

        // the temperature is refused, the upper limit, sent last, is taken
        camera.set("fail.8054", "0");
        // The suffix limits the refusal to the request carrying that exact value, the 2-3c sent
        // above, so the other write is taken.
        camera.set("fail.8054.2-3c", "1");
        enter("60", "320", "", R.id.btn_sure);
        // Three requests in all: the earlier one plus two now; waiting for waiting() to clear
        // makes sure both replies were handled.
        waitFor("both replies", () -> sent("8054").size() == 3 && !waiting());
        // One refused write in the save is enough for the fail dialog, which goes from 1 to 2,
        // while success stays at 0.
        assertEquals(2, shown(a.getString(R.string.alarm_setting_fail)));
        assertEquals(0, shown(a.getString(R.string.alarm_setting_success)));
    }

    @Test
    public void failedRequestsEndTheWait() throws Exception {
        // With the camera stopped, both the hint read and the later write fail, and each failure
        // must clear the waiting state.
        camera.stop();
        a = Robolectric.buildActivity(TireAlarmSettingActivity.class).setup().get();
        waitForDialog(a.getString(R.string.Lidconnection_failed), 1);
        assertFalse(waiting());
        press(DialogInterface.BUTTON_POSITIVE);
        enter("60", "320", "", R.id.btn_sure);
        waitForDialog(a.getString(R.string.alarm_setting_fail), 1);
        assertFalse(waiting());
    }

    @Test
    public void aReplyAfterLeavingShowsNothing() throws Exception {
        open();
        enter("60", "", "", R.id.btn_sure);
        // The screen finishes before the reply; the logged what:805401 shows the reply came back,
        // and no success dialog may follow it.
        a.finish();
        waitFor("reply", () -> ShadowLog.getLogsForTag("logan").stream().anyMatch(l -> l.msg.contains("what:805401")));
        assertEquals(0, shown(a.getString(R.string.alarm_setting_success)));
    }
}
