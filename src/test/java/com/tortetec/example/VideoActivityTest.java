/*
 * Opens the live-view screen against the test camera and checks how the camera's state fills its
 * controls and what each control sends. It also checks which actions are refused while recording
 * or without a memory card. Most tests start from the camera's default state, which gives values
 * such as 01:00:00 and 120 free photos. The second test restarts the camera on other values.
 * Requests are read from the camera's log of received commands, and record and highlightedRow wait
 * for or lay out what the screen updates asynchronously.
 */
package com.tortetec.example;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miotone.example.R;
import com.sz.miotone.MiotoneModel;
import com.tortetec.standin.CameraStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live-view screen's controls against the camera stand-in. */
public class VideoActivityTest extends LiveViewTestBase {
    @Test
    public void openingShowsTheCameraState() throws Exception {
        VideoActivity a = open();
        // These are the readings of the default camera values, which the next test replaces.
        assertEquals(R.drawable.battery_full, background(a, R.id.imageView_battery));
        assertEquals("1920*1080", text(a, R.id.textView_top_resolution));
        assertEquals(VISIBLE, visibility(a, R.id.layout_left12));
        assertEquals(6, ((SeekBar) a.findViewById(R.id.seekBar_MovieEV)).getProgress());
        assertEquals("01:00:00", topText(a));
        assertEquals(R.drawable.video_record_start, background(a, R.id.button_record));
        assertEquals(INVISIBLE, visibility(a, R.id.image_onRecord));
        assertEquals(VISIBLE, visibility(a, R.id.layout_right05)); // IR
        assertEquals(VISIBLE, visibility(a, R.id.layout_right04)); // PIP
    }

    @Test
    public void openingFollowsOtherCameraValuesAndRefusesWithoutCard() throws Exception {
        // the sample camera without an infrared setting, and with other values
        Map<String, String> state = new LinkedHashMap<String, String>();
        // Splitting at the first = keeps any later = inside the value. Comment lines and key 8103
        // are dropped before the new camera is built.
        Files.lines(Paths.get("stubs/camera/sample-camera.properties")).map(line -> line.split("=", 2))
                .filter(kv -> kv.length == 2 && !kv[0].startsWith("#") && !kv[0].equals("8103")).forEach(kv -> state.put(kv[0], kv[1]));
        camera.stop();
        // The field now points at the new camera, so every later camera call in this test goes to
        // it.
        camera = new CameraStandIn(state);
        waitFor("camera restart", () -> { // port 80 is freed a moment after stop
            try {
                camera.start();
                return true;
            } catch (BindException e) {
                return false;
            }
        });
        // Each pair is split at its =. Together these overrides give the readings asserted below,
        // with 3725 shown as 01:02:05 (3600 + 120 + 5 seconds).
        for (String kv : "3019=4 2002=1 2005=2 2009=3725 2016=1 3024=0 movielink=rtsp://127.0.0.1/live".split(" ")) {
            camera.set(kv.split("=")[0], kv.split("=")[1]);
        }
        VideoActivity a = open();
        assertEquals(R.drawable.battery_25, background(a, R.id.imageView_battery));
        assertEquals("1280*720", text(a, R.id.textView_top_resolution));
        assertEquals(10, ((SeekBar) a.findViewById(R.id.seekBar_MovieEV)).getProgress());
        assertEquals("01:02:05", topText(a));
        assertEquals(R.drawable.video_record_stop, background(a, R.id.button_record));
        assertEquals(VISIBLE, visibility(a, R.id.image_onRecord));
        assertEquals(GONE, visibility(a, R.id.layout_right05));
        assertEquals(GONE, visibility(a, R.id.layout_right04));

        // Without a card, record and album each only toast Lidno_memory_card. The toast count
        // reaches 2, no activity starts and no 2001 is sent.
        click(a, R.id.button_record);
        assertEquals(a.getString(R.string.Lidno_memory_card), ShadowToast.getTextOfLatestToast());
        click(a, R.id.button_album);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.Lidno_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(camera.received("2001"));
    }

    /**
     * The later steps of each caller depend on the top text having switched to (Recording...).
     */
    private void record(VideoActivity a) throws Exception {
        click(a, R.id.button_record);
        waitFor("recording", () -> "(Recording...)".equals(topText(a)));
    }

    @Test
    public void openingWithoutHeartbeatStillShowsLiveView() throws Exception {
        // isHeartbeat is static, so the finally block restores it even when open throws, and later
        // tests keep the heartbeat.
        MiotoneModel.isHeartbeat = false;
        try {
            open();
        } finally {
            MiotoneModel.isHeartbeat = true;
        }
    }

    @Test
    public void recordButtonStartsAndStopsRecording() throws Exception {
        VideoActivity a = open();
        record(a);
        assertEquals("1", camera.last("2001"));
        assertEquals(R.drawable.video_record_stop, background(a, R.id.button_record));
        assertEquals(VISIBLE, visibility(a, R.id.image_onRecord));
        // idleFor moves the main looper clock forward, so the recording mark can be seen blinking:
        // gone after one second, back after two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GONE, visibility(a, R.id.image_onRecord));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(VISIBLE, visibility(a, R.id.image_onRecord));

        // Stopping must read the status again, so the 3014 count has to rise past this value.
        int statusReads = camera.count("3014");
        click(a, R.id.button_record);
        waitFor("stopped", () -> "01:00:00".equals(topText(a)));
        assertEquals("0", camera.last("2001"));
        assertTrue(camera.count("3014") > statusReads);
        assertEquals(INVISIBLE, visibility(a, R.id.image_onRecord));
    }

    @Test
    public void snapshotInMovieModeOnlyWhileRecording() throws Exception {
        VideoActivity a = open();
        click(a, R.id.button_pic_on_record);
        // Outside recording, the snapshot button only toasts Lidrecording_snapshot. While
        // recording, it sends 2017 and hides the blank layer again.
        assertEquals(a.getString(R.string.Lidrecording_snapshot), ShadowToast.getTextOfLatestToast());
        record(a);
        click(a, R.id.button_pic_on_record);
        waitFor("snapshot", () -> camera.received("2017") && visibility(a, R.id.layout_blank) == GONE);
    }

    @Test
    public void snapshotInPhotoModeTakesAPhotoAndShowsTheFreeCount() throws Exception {
        VideoActivity a = open();
        click(a, R.id.button_mode_switch);
        // the status is read again in photo mode; its last request is the card state
        waitFor("photo mode", () -> "0".equals(camera.last("3001")) && camera.count("3024") >= 2);
        waitFor("free photos", () -> "120".equals(topText(a)));
        click(a, R.id.button_pic_on_record);
        // One photo lowers the free count in the top text from 120 to 119.
        waitFor("photo", () -> "119".equals(topText(a)));
        assertEquals(GONE, visibility(a, R.id.layout_blank));

        camera.set("fail.1001", "1");
        click(a, R.id.button_pic_on_record);
        // With fail.1001 set, the second photo request is refused: the blank layer is still hidden
        // and the count stays at 119.
        waitFor("refused photo", () -> camera.count("1001") == 2 && visibility(a, R.id.layout_blank) == GONE);
        assertEquals("119", topText(a));
    }

    @Test
    public void modeButtonSwitchesBetweenPhotoAndMovieStreams() throws Exception {
        VideoActivity a = open();
        click(a, R.id.button_mode_switch);
        assertEquals(R.drawable.mode_changeto_video, background(a, R.id.button_mode_switch));
        // The icon changes at once, but the player URL follows only after the 3001 request, so
        // both are awaited together.
        waitFor("photo stream", () -> "0".equals(camera.last("3001"))
                && camera.state("photolink").equals(MiotoneModel.getMediaPlayer().getUrl()));
        click(a, R.id.button_mode_switch);
        assertEquals(R.drawable.mode_changeto_still, background(a, R.id.button_mode_switch));
        waitFor("movie stream", () -> "1".equals(camera.last("3001"))
                && camera.state("movielink").equals(MiotoneModel.getMediaPlayer().getUrl()));
    }

    @Test
    public void evBarSendsTheValueUnlessRecording() throws Exception {
        VideoActivity a = open();
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekBar_MovieEV);
        click(a, R.id.button_MovieEV);
        assertEquals(VISIBLE, bar.getVisibility());
        bar.setProgress(4);
        // setProgress from code does not trigger onStopTrackingTouch, so the test calls it itself;
        // progress 4 goes out as 8.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor("EV", () -> "8".equals(camera.last("2005")));

        record(a);
        bar.setProgress(2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // While recording, both the bar and its button are refused with toasts, and 2005 stays at
        // its one earlier request.
        assertEquals("Recoding!!", ShadowToast.getTextOfLatestToast());
        click(a, R.id.button_MovieEV);
        assertEquals("设备录制中!! 请关闭录影再进行操作!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, camera.count("2005"));
    }

    /**
     * Gives the fingers ids 0 to pointers - 1 and places them along x from 100, each distance
     * apart, so two fingers are exactly distance apart. The remaining obtain arguments (times,
     * meta and button state, precision, device, edges, source, flags) are fixed at 0 or 1.
     */
    private static MotionEvent touch(int action, int pointers, float distance) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + i * distance; // fingers side by side, distance apart
        }
        return MotionEvent.obtain(0, 0, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void zoomButtonsAndTwoFingerGestures() throws Exception {
        VideoActivity a = open();
        click(a, R.id.btn_zoom_big);
        click(a, R.id.btn_zoom_small);
        a.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 0));
        // ACTION_POINTER_DOWN carries the new finger's index in its index bits, here 1 for the
        // second finger.
        a.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        a.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 200)); // not wider than 250 px: nothing
        a.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 400)); // spread
        a.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 300)); // pinch
        waitFor("zoom commands", () -> camera.commands().containsAll(Arrays.asList(
                "cmd=8037&par=1", "cmd=8037&par=0", "cmd=2031&par=1", "cmd=2031&par=0")));
        // Two of each: the two buttons and the two gestures make four requests, so the 200 px move
        // sent none.
        assertEquals(2, camera.count("8037"));
        assertEquals(2, camera.count("2031"));
    }

    @Test
    public void pipButtonStepsTheLayoutFromTheReportedOne() throws Exception {
        // With layout 2 reported, pip steps to 3 and then wraps round to 0.
        camera.set("3035", "2");
        VideoActivity a = open();
        click(a, R.id.button_pip);
        waitFor("layout 3", () -> "3".equals(camera.last("3028")));
        click(a, R.id.button_pip);
        waitFor("layout 0", () -> "0".equals(camera.last("3028")));
    }

    /** Lays the list out so its rows bind; the highlighted row, or -1. */
    private static int highlightedRow(RecyclerView list) {
        // The same fixed 1000 x 200 box is used on every call, so each waitFor poll lays the list
        // out again and sees its latest binding.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        int gray = list.getResources().getColor(R.color.gray);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first child whose background is gray wins. Row backgrounds must be
            // ColorDrawables for this cast.
            if (((ColorDrawable) row(list, i).getBackground()).getColor() == gray) {
                return i;
            }
        }
        return -1;
    }

    private static TextView row(RecyclerView list, int i) {
        return (TextView) list.getChildAt(i).findViewById(R.id.tv);
    }

    @Test
    public void irButtonShowsTheLevelsAndSetsOne() throws Exception {
        VideoActivity a = open();
        click(a, R.id.button_ir);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_ir);
        // The status reading puts the highlight on row 1. Tapping HIGH in row 2 sends 8103 with 2
        // and moves the highlight there.
        waitFor("status level", () -> highlightedRow(list) == 1);
        assertEquals("OFF", row(list, 0).getText().toString());
        assertEquals("HIGH", row(list, 2).getText().toString());
        row(list, 2).performClick();
        waitFor("new level", () -> highlightedRow(list) == 2);
        assertEquals("2", camera.last("8103"));
    }

    @Test
    public void menuAndAlbumOpenTheirScreensUnlessRecording() throws Exception {
        VideoActivity a = open();
        click(a, R.id.button_menu);
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.button_album);
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // Building AlbumActivity from the captured intent shows that the intent is enough to list
        // the camera's three files.
        ListView files = (ListView) Robolectric.buildActivity(AlbumActivity.class, album).setup().get().findViewById(R.id.list_album);
        waitFor("file list", () -> files.getAdapter() != null && files.getAdapter().getCount() == 3);
        assertEquals("2026_1212_080000.MP4", files.getAdapter().getItem(0));

        // Once recording, menu and album only toast Recoding!!. The count of 2 covers both clicks,
        // and no activity starts.
        record(a);
        click(a, R.id.button_menu);
        assertEquals("Recoding!!", ShadowToast.getTextOfLatestToast());
        click(a, R.id.button_album);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Recoding!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void returnClosesLeavingStopsAndClosingReleasesThePlayer() throws Exception {
        VideoActivity a = open();
        click(a, R.id.button_return);
        assertTrue(a.isFinishing());
        // pause plays the part of leaving the screen. stop and destroy then release the player,
        // after which videoQryCurtime reports -1.
        controller.pause();
        assertFalse(MiotoneModel.getMediaPlayer().isPlaying());
        controller.stop().destroy();
        assertEquals(-1, MiotoneModel.videoQryCurtime(), 0);
    }
}
