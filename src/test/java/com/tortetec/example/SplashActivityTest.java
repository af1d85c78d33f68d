/*
 * Tests the home screen, SplashActivity, reached the way the launcher does through GuideActivity,
 * which must start it and finish. Connecting depends on the Wi-Fi's DHCP server address set
 * through the shadow WifiManager. A non-camera address brings up a connection-failed dialog that
 * offers Wi-Fi settings. The camera's address makes the app send the date and time to the camera
 * and start VideoActivity, whose live view is checked through MiotoneModel. The home controller is
 * kept in a field so a test can destroy the screen and see which Wi-Fi network it disabled.
 */
package com.tortetec.example;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;

import com.miotone.example.R;
import com.sz.miotone.MiotoneModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {
    /**
     * Controller of the screen opened by openHomeScreen, kept so the live-view test can pause,
     * stop and destroy it.
     */
    private ActivityController<SplashActivity> home;

    /**
     * GuideActivity comes first because it is what starts SplashActivity; its intent is reused so
     * the home screen gets the same extras.
     */
    private SplashActivity openHomeScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        home = Robolectric.buildActivity(SplashActivity.class, next).setup();
        return home.get();
    }

    @Test
    public void launcherOpensHomeScreenWithItsButtons() {
        SplashActivity splash = openHomeScreen();
        assertNotNull(splash.findViewById(R.id.album));
        assertNotNull(splash.findViewById(R.id.appsettings));
        assertEquals(splash.getString(R.string.connect), ((Button) splash.findViewById(R.id.connectdevice)).getText().toString());
    }

    @Test
    public void connectOffTheCameraWifiOffersWifiSettings() {
        setDhcpServer(0x0100A8C0); // a home router, 192.168.0.1
        SplashActivity splash = openHomeScreen();
        splash.findViewById(R.id.connectdevice).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.Lidconnection_failed), shadowOf(dialog).getTitle().toString());
        assertEquals(splash.getString(R.string.LidCancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button leads to Wi-Fi settings once the looper has run the click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // Off the camera's network nothing is sent to the camera, not even the date on key 3005.
        assertFalse(camera.received("3005"));
    }

    @Test
    public void connectOnTheCameraWifiSetsTheClockAndOpensLiveView() throws Exception {
        setDhcpServer(0xFE01A8C0); // the camera, 192.168.1.254
        Context context = RuntimeEnvironment.getApplication();
        // Besides the camera's DHCP address, ConnectivityManager is set to report a connected
        // Wi-Fi network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the phone knows a home network (id 0) and is on the camera's (id 7)
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager wifi = shadowOf(wifiManager);
        WifiInfo cameraWifi = ShadowWifiInfo.newInstance();
        shadowOf(cameraWifi).setNetworkId(7);
        wifi.setConnectionInfo(cameraWifi);
        // Enabling both ids records them in the shadow, so the end of the test can tell which one
        // the app disabled.
        wifiManager.enableNetwork(0, false);
        wifiManager.enableNetwork(7, false);
        final SplashActivity splash = openHomeScreen();
        splash.findViewById(R.id.connectdevice).performClick();
        // Setting the clock runs in the background; the started VideoActivity marks its end.
        waitFor("VideoActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Key 3005 gets today's date as yyyy-MM-dd and key 3006 a time of three two-digit fields.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), camera.last("3005"));
        assertTrue(camera.last("3006").matches("\\d\\d:\\d\\d:\\d\\d"));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        // VideoActivity is built from the intent the home screen started, so it sees the same
        // extras.
        Robolectric.buildActivity(VideoActivity.class, next).setup();
        // Live view counts as up once three things hold: the camera got "1" on 3001, the player
        // reports a current time other than -1, and the player's URL equals the camera's
        // movielink.
        waitFor("live view", () -> "1".equals(camera.last("3001")) && MiotoneModel.videoQryCurtime() != -1
                && camera.state("movielink").equals(MiotoneModel.getMediaPlayer().getUrl()));
        assertTrue(camera.received("3014"));
        assertTrue(MiotoneModel.videoQryisPlaying());

        // leaving the app drops the camera's Wi-Fi, not another network
        home.pause().stop().destroy();
        assertTrue(wifi.isNetworkEnabled(0));
        assertFalse(wifi.isNetworkEnabled(7));
    }

    /** The Wi-Fi's DHCP server, first octet in the low byte. */
    private static void setDhcpServer(int address) {
        DhcpInfo dhcp = new DhcpInfo();
        // The shadow WifiManager hands this DhcpInfo to the app when it reads the DHCP info; the
        // other fields keep their defaults.
        dhcp.serverAddress = address;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    @Test
    public void homeButtonsOpenSetupAndLocalFiles() {
        SplashActivity splash = openHomeScreen();
        splash.findViewById(R.id.appsettings).performClick();
        assertEquals(SetupActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.album).performClick();
        assertEquals(LocalFileActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstBackOnlyAsksToPressAgain() {
        SplashActivity splash = openHomeScreen();
        // One back press must only show the press-again toast and leave the screen open.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }
}
