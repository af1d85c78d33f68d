/*
 * Checks that a tap on miotoneactivity closes it. The decor view gets a down event and then an up
 * event at its centre. The activity must still be open after the down event, and finishing only
 * after the up event and a run of the main looper.
 */
package com.tortetec.example;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MiotoneActivityTest extends AppTestBase {

    @Test
    public void tapAnywhereCloses() {
        miotoneactivity a = Robolectric.buildActivity(miotoneactivity.class).setup().get();
        View decor = a.getWindow().getDecorView();
        // a tap on the text in the middle of the screen
        float x = decor.getWidth() / 2f;
        float y = decor.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        assertFalse(a.isFinishing());
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the up event posted to the main looper; without this the finish may still
        // be queued when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
