/*
 * Drives the parking-monitor flow against the test camera from AppTestBase. MenuActivity reads key
 * 8005 and passes the current level label and the label list to ParkMovieActivity. That screen
 * checks the matching radio button. When the back view or back key is used, it sends the chosen
 * index for 8005, starts MenuActivity and finishes. openPark builds the park screen straight from
 * an intent, so the radio tests set their starting level without the menu's read. A stopped camera
 * is used to check both the disabled menu row and the set-failed toast.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miotone.example.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MenuActivity's parking-monitor row and ParkMovieActivity. */
public class ParkingTest extends AppTestBase {
    /**
     * Level labels in index order; a label's index is the value written for key 8005, so "OFF"
     * goes out as "0" and "等级3" as "3".
     */
    private static final List<String> LEVELS = Arrays.asList("OFF", "等级1", "等级2", "等级3");
    /**
     * Radio buttons in the same order as LEVELS, so BUTTONS[i] is the one expected to be checked
     * when level i is current.
     */
    private static final int[] BUTTONS = {R.id.radio_close, R.id.radio_low, R.id.radio_medium, R.id.radio_high};

    @Test
    public void menuShowsTheLevelAndOpensTheParkScreen() throws Exception {
        // The camera reports 3 for 8005, which the menu must show as the park_level3 text and pass
        // on as the label "等级3".
        camera.set("8005", "3");
        MenuActivity m = launch(MenuActivity.class, R.string.parking_monitor).setup().get();
        final View row = m.findViewById(R.id.layout_park);
        // The row is enabled only once the camera's answer has been handled, so its enabled state
        // marks the end of the background read.
        waitFor("park level", row::isEnabled);
        assertEquals(m.getString(R.string.park_level3), ((TextView) m.findViewById(R.id.text_park_level)).getText().toString());
        row.performClick();
        Intent it = shadowOf(m).getNextStartedActivity();
        assertEquals(ParkMovieActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("等级3", it.getStringExtra("currentStatus"));
        assertEquals(LEVELS, it.getStringArrayListExtra("parkList"));
    }

    @Test
    public void menuWithoutAnAnswerKeepsTheParkRowShut() throws Exception {
        // With the camera stopped, the menu's read fails and logs under its own tag; the wait
        // below takes that log as the sign the failure was handled.
        camera.stop();
        MenuActivity m = launch(MenuActivity.class, R.string.parking_monitor).setup().get();
        waitFor("no answer", () -> !ShadowLog.getLogsForTag("MenuActivity").isEmpty());
        assertFalse(m.findViewById(R.id.layout_park).isEnabled());
    }

    /**
     * Starts ParkMovieActivity with the extras the menu sends, using a copy of LEVELS as the list,
     * so each test picks the starting level.
     */
    private ParkMovieActivity openPark(String status) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ParkMovieActivity.class)
                .putExtra("currentStatus", status).putStringArrayListExtra("parkList", new ArrayList<String>(LEVELS));
        return Robolectric.buildActivity(ParkMovieActivity.class, it).setup().get();
    }

    /**
     * Asserts that exactly the button at index level is checked; level indexes BUTTONS, 0 meaning
     * OFF.
     */
    private static void assertChecked(Activity park, int level) {
        for (int i = 0; i < BUTTONS.length; i++) {
            assertEquals("level " + i, i == level, ((RadioButton) park.findViewById(BUTTONS[i])).isChecked());
        }
    }

    /**
     * The level is sent off the main thread, so this polls until some activity is started; it must
     * be MenuActivity, and the park screen must be finishing.
     */
    private void waitForMenu(final ParkMovieActivity park) throws Exception {
        waitFor("MenuActivity", () -> shadowOf(park).peekNextStartedActivity() != null);
        assertEquals(MenuActivity.class.getName(), shadowOf(park).getNextStartedActivity().getComponent().getClassName());
        assertTrue(park.isFinishing());
    }

    @Test
    public void tappedLevelIsSentByTheBackView() throws Exception {
        ParkMovieActivity p = openPark("等级2");
        assertChecked(p, 2);
        p.findViewById(R.id.radio_high).performClick();
        assertChecked(p, 3);
        p.findViewById(R.id.view_back).performClick();
        waitForMenu(p);
        // camera.last gives the latest value written for the key: index 3 of the chosen level.
        assertEquals("3", camera.last("8005"));
    }

    @Test
    public void backKeySendsTheLevel() throws Exception {
        ParkMovieActivity p = openPark("OFF");
        assertChecked(p, 0);
        // Leaving with the back key sends the untouched starting level, OFF as "0".
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForMenu(p);
        assertEquals("0", camera.last("8005"));
    }

    @Test
    public void cameraNotAnsweringShowsSetFailed() throws Exception {
        ParkMovieActivity p = openPark("等级1");
        assertChecked(p, 1);
        // Stopping the camera after the screen opens makes only the write fail; the screen still
        // returns to the menu and then shows the set-failed toast.
        camera.stop();
        p.findViewById(R.id.view_back).performClick();
        waitForMenu(p);
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
    }
}
