/*
 * Tests SettingActivity against the test camera. The screen starts with its option rows gone and
 * reads the camera state in the background. It shows only the rows whose keys the camera reported.
 * Each MaterialSpinner takes its items from the camera's comma-separated "menu.<key>" list and its
 * selection from the key's value. Spinner choices and switch taps are written back, and a switch
 * flips only on the camera's confirmation. Other tests cover the about dialog, the save sent on
 * pause, and RequestManager's listener being cleared while a reply is queued. open waits for the
 * contrast row as the sign the state read has been applied.
 */
package com.tortetec.example;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import ch.ielse.view.SwitchView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.miotone.example.R;
import com.tortetec.logan.custom1.RequestManager;
import com.tortetec.standin.CameraStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestBase {
    /**
     * Each setting row followed by the divider line under it; all must be GONE after create and
     * VISIBLE once the camera has reported them.
     */
    private static final int[] ROWS = {R.id.layout_gps, R.id.line_gps, R.id.layout_ir, R.id.line_ir, R.id.layout_show_mode,
            R.id.line_show_mode, R.id.layout_brightness, R.id.line_brightness, R.id.layout_contrast, R.id.line_contrast};
    /**
     * SPINNERS[i] shows camera key KEYS[i], so the two arrays must stay in the same order.
     */
    private static final int[] SPINNERS = {R.id.spinner_red_light, R.id.spinner_show_mode, R.id.spinner_brightness, R.id.spinner_contrast};
    private static final String[] KEYS = {"8103", "8104", "8105", "8106"};

    private SettingActivity open() throws Exception {
        final SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitFor("settings rows", () -> s.findViewById(R.id.layout_contrast).getVisibility() == View.VISIBLE);
        return s;
    }

    /** Chooses an item the way a user does: a tap opens the popup, then a click on its row (the popup leaves out the selected item). */
    static void choose(MaterialSpinner spinner, int item) {
        long t = SystemClock.uptimeMillis();
        // One ACTION_UP inside the spinner opens its popup, as the next line checks.
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(spinner.getPopupWindow().isShowing());
        // The popup lists every item but the selected one, so items after it move up a row. With
        // index 1 selected, item 0 is row 0 and item 3 is row 2.
        int row = item < spinner.getSelectedIndex() ? item : item - 1;
        spinner.getListView().performItemClick(null, row, row);
    }

    @Test
    public void rowsStartHiddenAndShowWhatTheCameraReports() throws Exception {
        // Key 8102 set to "1" is expected to leave the day-night switch on.
        camera.set("8102", "1");
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).create();
        final SettingActivity s = c.get();
        // After create alone, every row must still be GONE.
        for (int id : ROWS) {
            assertEquals(View.GONE, s.findViewById(id).getVisibility());
        }
        // Starting the screen triggers the state read, and the rows appear only after its reply.
        c.start().resume().visible();
        waitFor("settings rows", () -> s.findViewById(R.id.layout_contrast).getVisibility() == View.VISIBLE);
        for (int id : ROWS) {
            assertEquals(View.VISIBLE, s.findViewById(id).getVisibility());
        }
        assertTrue(((SwitchView) s.findViewById(R.id.sw_gps)).isOpened());
        assertTrue(((SwitchView) s.findViewById(R.id.sw_day_night)).isOpened());
        for (int i = 0; i < KEYS.length; i++) {
            MaterialSpinner spinner = (MaterialSpinner) s.findViewById(SPINNERS[i]);
            // Items come from the "menu.<key>" list split on commas, and the selection is the
            // key's value read as an index.
            assertEquals(Arrays.asList(camera.state("menu." + KEYS[i]).split(",")), spinner.getItems());
            assertEquals(Integer.parseInt(camera.state(KEYS[i])), spinner.getSelectedIndex());
        }
    }

    @Test
    public void unreportedSettingStaysHidden() throws Exception {
        // The shared test camera is replaced by one loaded from the sample properties minus key
        // 8103. The camera still answers but leaves that setting out, so the IR row must stay gone
        // while the GPS row shows.
        camera.stop();
        Properties state = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/camera/sample-camera.properties")) {
            state.load(in);
        }
        state.remove("8103");
        // Properties holds Object keys and values, hence the raw Map cast when copying it into a
        // String map.
        camera = new CameraStandIn(new HashMap<String, String>((Map) state));
        camera.start();
        SettingActivity s = open();
        assertEquals(View.GONE, s.findViewById(R.id.layout_ir).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.line_ir).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.layout_gps).getVisibility());
    }

    @Test
    public void spinnerChoiceSendsTheNewValue() throws Exception {
        SettingActivity s = open();
        for (int i = 0; i < KEYS.length; i++) {
            MaterialSpinner spinner = (MaterialSpinner) s.findViewById(SPINNERS[i]);
            // Picks the item after the current one, wrapping: with 3 items and index 2 selected,
            // next is 0.
            final int next = (spinner.getSelectedIndex() + 1) % spinner.getItems().size();
            choose(spinner, next);
            assertEquals(next, spinner.getSelectedIndex());
            final String key = KEYS[i];
            // The write happens in the background, so this polls until the camera's last value for
            // the key is the new index.
            waitFor(key, () -> String.valueOf(next).equals(camera.last(key)));
        }
    }

    @Test
    public void switchFollowsOnlyTheCameraConfirmation() throws Exception {
        SettingActivity s = open();
        final SwitchView gps = (SwitchView) s.findViewById(R.id.sw_gps);
        final SwitchView dayNight = (SwitchView) s.findViewById(R.id.sw_day_night);
        // A tap must not flip the switch by itself; it stays on until the camera's reply after
        // 8101 is written as "0".
        gps.performClick();
        assertTrue(gps.isOpened());
        waitFor("gps off", () -> !gps.isOpened());
        assertEquals("0", camera.last("8101"));
        dayNight.performClick();
        waitFor("night", dayNight::isOpened);
        assertEquals("1", camera.last("8102"));

        // With the camera gone, the GPS request fails and logs "设置gps:null"; once the looper
        // idles, the switch must still be off.
        camera.stop();
        gps.performClick();
        waitFor("gps request failed", () -> ShadowLog.getLogsForTag("ddlog").stream().anyMatch(l -> l.msg.equals("设置gps:null")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(gps.isOpened());
    }

    @Test
    public void aClearedListenerGetsNoLateReplies() throws Exception {
        open();
        int versionReads = camera.count("3012");
        RequestManager.getInstance().qryState();
        // the status reply is posted before the version is asked for, and not delivered until the looper runs
        for (int i = 0; i < 500 && camera.count("3012") == versionReads; i++) {
            Thread.sleep(20);
        }
        // Clearing the listener before the looper runs means the queued reply finds no listener;
        // the test passes if delivering it throws nothing.
        RequestManager.getInstance().setRequestListener(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(camera.count("3012") > versionReads);
    }

    @Test
    public void aboutShowsFirmwareAndAppVersion() throws Exception {
        final SettingActivity s = open();
        // The dialog text is built on each tap, so the tap is repeated in every poll until the
        // firmware version read from the camera appears.
        waitFor("firmware version", () -> {
            s.findViewById(R.id.layout_about).performClick();
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1-0-0");
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.firmware_version) + ": 1-0-0\n" + s.getString(R.string.app_version) + ": 1.0.0",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void leavingTheScreenSavesTheSettings() throws Exception {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        // Key 3021 must not be sent during setup; pausing the screen sends it, asynchronously, so
        // the check polls.
        assertFalse(camera.received("3021"));
        c.pause();
        waitFor("3021", () -> camera.received("3021"));
    }
}
