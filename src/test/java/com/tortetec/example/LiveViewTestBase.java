package com.tortetec.example;

import android.app.Activity;
import android.widget.TextView;

import com.sz.miotone.MiotoneModel;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the live-view screen against the camera stand-in. Each test starts without a player, and
 * the heartbeat threads that earlier screens left running are stopped so that their failed writes
 * do not reopen this test's notify socket.
 */
public abstract class LiveViewTestBase extends AppTestBase {
    protected ActivityController<VideoActivity> controller;

    @Before
    public void freshLiveView() {
        // Stopping these before each test keeps a failed heartbeat write from reopening this
        // test's notify socket.
        stopOldHeartbeats();
        MiotoneModel.releaseNVTKitModel();
    }

    @After
    public void stopHeartbeats() {
        stopOldHeartbeats();
    }

    private static void stopOldHeartbeats() {
        // Threads are found by their exact name and only interrupted, not joined.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("SocketHBModel".equals(t.getName())) {
                t.interrupt();
            }
        }
    }

    /** Opens the screen and waits until the camera is in movie mode and the player plays its movie link. */
    protected VideoActivity open() throws Exception {
        controller = Robolectric.buildActivity(VideoActivity.class).setup();
        // 3001 with "1" is movie mode. A time other than -1 means an engine exists.
        waitFor("live view", () -> "1".equals(camera.last("3001")) && MiotoneModel.videoQryCurtime() != -1
                && camera.state("movielink").equals(MiotoneModel.getMediaPlayer().getUrl())
                && MiotoneModel.getMediaPlayer().isPlaying());
        return controller.get();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The text right of the resolution: max record time, free photos or "(Recording...)". */
    protected static String topText(Activity a) {
        return text(a, com.miotone.example.R.id.textView_top_max_record_time);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The drawable resource the view's background was set from. */
    protected static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    protected static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }
}
