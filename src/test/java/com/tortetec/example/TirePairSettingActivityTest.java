/*
 * Drives the tyre-pairing screen against the test camera. It checks the request each tapped tyre
 * sends, and how the tire_info preferences and the button colours show the result. It also checks
 * that a paired tyre sends nothing, and that failed or late replies end cleanly. A tap on a tyre's
 * button or label sends one 8052 request whose str is that tyre's position code. A success stores
 * tire_pair_<tyre> as true and repaints that tyre blue, which assertShown reads back.
 */
package com.tortetec.example;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.miotone.example.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TirePairSettingActivityTest extends TyreTestBase {

    /**
     * These are the preferences the screen writes, so tests can preset a paired tyre or read back
     * what a reply stored.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tire_info", Context.MODE_PRIVATE);
    }

    /** Whether the tyre's button and label show it paired (blue), else unpaired (black). */
    private static void assertShown(TirePairSettingActivity a, int button, int label, boolean paired) {
        Button b = a.findViewById(button);
        int color = a.getColor(paired ? R.color.color_blue_bg : R.color.color_txt_black);
        // getCreatedFromResId names the drawable resource the background came from, which tells
        // the blue corner shape from the black one.
        assertEquals(paired ? R.drawable.bg_view_corner_blue : R.drawable.bg_view_corner_black,
                shadowOf(b.getBackground()).getCreatedFromResId());
        assertEquals(color, b.getCurrentTextColor());
        assertEquals(color, ((TextView) a.findViewById(label)).getCurrentTextColor());
    }

    @Test
    public void buttonPairsTheTyreAndShowsItPaired() throws Exception {
        TirePairSettingActivity a = Robolectric.buildActivity(TirePairSettingActivity.class).setup().get();
        assertShown(a, R.id.btn_tire_left_f, R.id.tv_tire_left_f, false);
        a.findViewById(R.id.btn_tire_left_f).performClick();
        // The pairing message belongs to the dialog shown after a successful reply, and here its
        // first showing is awaited.
        waitForDialog(a.getString(R.string.pairing), 1);
        assertEquals(Arrays.asList("1"), sent("8052"));
        assertEquals("1", camera.state("tyre.pair.1"));
        assertTrue(prefs().getBoolean("tire_pair_left_f", false));
        assertShown(a, R.id.btn_tire_left_f, R.id.tv_tire_left_f, true);
    }

    @Test
    public void labelsSendTheirPositionPairedTyresSendNothingFailureShowsItsDialog() throws Exception {
        // commit() writes at once, so the activity built next already sees left front as paired.
        prefs().edit().putBoolean("tire_pair_left_f", true).commit();
        TirePairSettingActivity a = Robolectric.buildActivity(TirePairSettingActivity.class).setup().get();
        assertShown(a, R.id.btn_tire_left_f, R.id.tv_tire_left_f, true);
        a.findViewById(R.id.tv_tire_left_f).performClick();
        // Tapping a paired tyre only shows pair_already: the 8052 list checked below begins with
        // the right-back try, so nothing was sent here.
        assertEquals(a.getString(R.string.pair_already), latestMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        // With fail.8052 set, the pair request is answered with a failure, so right back keeps its
        // preference false and stays black.
        camera.set("fail.8052", "1");
        a.findViewById(R.id.tv_tire_right_b).performClick();
        waitForDialog(a.getString(R.string.pair_fail), 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("tire_pair_right_b", false));
        assertShown(a, R.id.btn_tire_right_b, R.id.tv_tire_right_b, false);

        camera.set("fail.8052", "0");
        int[] labels = {R.id.tv_tire_left_b, R.id.tv_tire_right_f, R.id.tv_tire_right_b};
        for (int i = 0; i < labels.length; i++) {
            a.findViewById(labels[i]).performClick();
            // Each success adds one more pairing dialog, so round i waits for i + 1 of them in
            // all.
            waitForDialog(a.getString(R.string.pairing), i + 1);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // The failed try still counts as the first 3. The rest give the codes: left back 0, right
        // front 2, right back 3, and left front 1 from the first test.
        assertEquals(Arrays.asList("3", "0", "2", "3"), sent("8052"));
        assertTrue(prefs().getBoolean("tire_pair_left_b", false));
        assertTrue(prefs().getBoolean("tire_pair_right_f", false));
        assertTrue(prefs().getBoolean("tire_pair_right_b", false));
        assertShown(a, R.id.btn_tire_right_b, R.id.tv_tire_right_b, true);
    }

    @Test
    public void aFailedRequestEndsTheWaitAndAReplyAfterLeavingShowsNothing() throws Exception {
        TirePairSettingActivity a = Robolectric.buildActivity(TirePairSettingActivity.class).setup().get();
        // With the camera stopped the request gets no answer, so the screen must show pair_fail
        // and drop its wait dialog instead of waiting on.
        camera.stop();
        a.findViewById(R.id.btn_tire_left_f).performClick();
        waitForDialog(a.getString(R.string.pair_fail), 1);
        assertFalse(waiting());

        camera.start();
        // A second screen sends a request and finishes at once. The reply still stores
        // tire_pair_left_b, yet no pairing dialog may appear.
        TirePairSettingActivity left = Robolectric.buildActivity(TirePairSettingActivity.class).setup().get();
        left.findViewById(R.id.btn_tire_left_b).performClick();
        left.finish();
        waitFor("reply", () -> prefs().getBoolean("tire_pair_left_b", false));
        assertEquals(0, shown(a.getString(R.string.pairing)));
    }
}
