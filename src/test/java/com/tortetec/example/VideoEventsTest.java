/*
 * Checks how the live-view screen reacts to XML events the test camera pushes over its notify
 * socket, to losing that socket, and to opening with the phone's hotspot on. Tests open the screen
 * through openListening so a client is connected before anything is pushed. pushStatus sends a
 * 3020 status event and pushKey a 1002 key event. The effects are read from the requests the
 * camera receives and from the progress dialog that dialogMessage returns.
 */
package com.tortetec.example;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.miotone.example.R;
import com.sz.miotone.MiotoneModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the live-view screen does with the camera's notify socket, and with the phone's hotspot on. */
public class VideoEventsTest extends LiveViewTestBase {

    private VideoActivity openListening() throws Exception {
        VideoActivity a = open();
        // A push sent before the screen's socket connects reaches no client, so the tests wait for
        // one.
        waitFor("notify socket", () -> camera.clients() > 0);
        return a;
    }

    private void pushStatus(String status) {
        camera.push("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Function><Cmd>3020</Cmd><Status>" + status
                + "</Status></Function>");
    }

    private void pushKey(String key, String value) {
        camera.push("<Custom><Status>AutoTest</Status><Function><Cmd>1002</Cmd><Par1>" + key + "</Par1><Par2>" + value
                + "</Par2></Function></Custom>");
    }

    /** The message of the latest dialog if it is a progress dialog on screen. */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing() ? String.valueOf(shadowOf((ProgressDialog) d).getMessage()) : null;
    }

    /**
     * The close button sits in the negative slot of the progress dialog, and idling the main
     * looper lets its click finish the screen.
     */
    private static void okCloses(VideoActivity a) {
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recordingStartedAndStoppedOnTheCamera() throws Exception {
        VideoActivity a = openListening();
        // Status 1 puts the screen into recording and sends 2001 with 1; status 2 sends 0 and
        // restores the start icon.
        pushStatus("1");
        waitFor("recording", () -> "(Recording...)".equals(topText(a)));
        assertEquals("1", camera.last("2001"));
        pushStatus("2");
        waitFor("stopped", () -> "0".equals(camera.last("2001")) && background(a, R.id.button_record) == R.drawable.video_record_start);
        assertEquals(View.INVISIBLE, visibility(a, R.id.image_onRecord));
    }

    @Test
    public void powerOffAndTimeoutCloseTheScreenAndOtherCodesAreIgnored() throws Exception {
        VideoActivity a = openListening();
        pushStatus("7");
        Thread.sleep(300); // nothing to wait for: one event a read
        pushStatus("-9");
        Thread.sleep(300);
        pushStatus("6");
        waitFor("power-off dialog", () -> "Device Power Off!!! close APP".equals(dialogMessage()));
        // Statuses 7 and -9 change nothing: only one toast has been shown and no recording request
        // went out, while 6 raises the power-off dialog.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(camera.received("2001"));
        okCloses(a);
        // -1002 still raises the timeout dialog after the screen was closed.
        pushStatus("-1002");
        waitFor("timeout dialog", () -> "WIFIAPP_RET_CMD_CONNECT_TIMEOUT!!! Close APP".equals(dialogMessage()));
    }

    @Test
    public void liveViewChangedReadsTheLinksAgainAndReplays() throws Exception {
        openListening();
        camera.set("movielink", "http://127.0.0.1:8194");
        pushStatus("8");
        waitFor("new link playing", () -> "http://127.0.0.1:8194".equals(MiotoneModel.getMediaPlayer().getUrl())
                && MiotoneModel.getMediaPlayer().isPlaying());
        // Status 8 makes the screen read the links again, so 2019 is now requested a second time.
        assertEquals(2, camera.count("2019"));
    }

    @Test
    public void remoteKeysWorkTheButtons() throws Exception {
        VideoActivity a = openListening();
        // Keys 2, 3, 5, 6 and 1 work EV (value 3 sent as is), menu, record, snapshot and the mode
        // switch.
        pushKey("2", "3");
        waitFor("EV", () -> "3".equals(camera.last("2005")));
        pushKey("3", "0");
        // The peek leaves the intent queued for getNextStartedActivity on the next line.
        waitFor("menu", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        pushKey("5", "0");
        waitFor("recording", () -> "(Recording...)".equals(topText(a)));
        pushKey("6", "0");
        waitFor("snapshot", () -> camera.received("2017"));
        pushKey("1", "0");
        waitFor("photo mode", () -> "0".equals(camera.last("3001")));
    }

    @Test
    public void heartbeatEachSecondAndReconnectAfterFailedWrites() throws Exception {
        VideoActivity a = openListening();
        int beats = camera.heartbeats();
        waitFor("heartbeats", () -> camera.heartbeats() >= beats + 2);
        int sessions = camera.count("3035");
        // Dropping the clients makes the screen's writes fail. It shows LidPleasewait, reconnects,
        // sends another 3035 and closes that dialog.
        camera.dropClients();
        waitFor("wait dialog", () -> a.getString(R.string.LidPleasewait).equals(dialogMessage()));
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor("reconnected", () -> camera.clients() > 0 && camera.count("3035") > sessions && !wait.isShowing());
    }

    @Test
    @Config(shadows = HotspotOn.class)
    public void hotspotOnWithoutStoredCameraShowsDeviceNotFind() {
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertEquals("Device Not Find!!! Close APP", dialogMessage());
        // With the hotspot on and no stored camera, the screen shows Device Not Find without
        // asking the camera for 3014.
        assertFalse(camera.received("3014"));
        okCloses(a);
    }

    /** The phone's own hotspot is on. */
    @Implements(WifiManager.class)
    public static class HotspotOn extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            // Only the access-point state is replaced; every other WifiManager call keeps
            // ShadowWifiManager's behaviour.
            return WifiManager.WIFI_AP_STATE_ENABLED;
        }
    }
}
