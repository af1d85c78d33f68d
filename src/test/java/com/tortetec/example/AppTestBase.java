/*
 * Base for the Robolectric tests. Before each test it loads camera state from a properties file,
 * starts the camera and points Util at 127.0.0.1. After each test it removes the Wi-Fi event
 * listener and then stops the camera. waitFor polls a condition while draining the main looper,
 * launch builds an activity from its launcher entry, and HotspotOff makes WifiManager report the
 * hotspot as disabled.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.sz.miotone.MiotoneModel;
import com.tortetec.standin.CameraStandIn;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh camera stand-in with the sample state, on a phone whose own
 * hotspot is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.HotspotOff.class)
public abstract class AppTestBase {
    /**
     * Replaced in every test by the one startCamera builds.
     */
    protected CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        camera = CameraStandIn.fromFile("stubs/camera/sample-camera.properties");
        camera.start();
        Util.setDeciceIP("127.0.0.1");
    }

    @After
    public void stopCamera() {
        // Removing the listener closes any notify socket the test opened, so no connection is left
        // behind when the camera stops.
        MiotoneModel.removeWifiEventListener();
        camera.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms from now, with a check about every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the pending main-looper messages, so handlers on that looper have
            // delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is tested after the condition, so the condition gets one last check
            // before the test fails.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Builds the screen that the phone's launcher lists under this label, from its MAIN/LAUNCHER entry. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> screen, int label) {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        // The intent is limited to this app's package, so only its own launcher entries are
        // listed.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            // Matching is on the label text, so it follows the current locale's string for that
            // resource.
            if (context.getString(label).equals(info.loadLabel(pm).toString())) {
                // The matched entry must belong to the expected class.
                assertEquals(screen.getName(), info.activityInfo.name);
                // The activity is built with the launcher intent itself, so it sees the
                // MAIN/LAUNCHER action and category.
                return Robolectric.buildActivity(screen, main.setClassName(context, info.activityInfo.name));
            }
        }
        // Reached when no launcher entry carries this label.
        throw new AssertionError("no launcher entry " + context.getString(label));
    }

    /** The phone's hotspot is off (Robolectric answers 0, which is no hotspot state). */
    @Implements(WifiManager.class)
    public static class HotspotOff extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            // WifiAPUtil maps this platform code to WIFI_AP_STATE_DISABLED.
            return WifiManager.WIFI_AP_STATE_DISABLED;
        }
    }
}
