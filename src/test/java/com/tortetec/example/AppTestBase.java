package com.tortetec.example;

import android.net.wifi.WifiManager;
import android.os.Looper;

import com.sz.miotone.MiotoneModel;
import com.tortetec.standin.CameraStandIn;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh camera stand-in with the sample state, on a phone whose own
 * hotspot is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.HotspotOff.class)
public abstract class AppTestBase {
    protected CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        camera = CameraStandIn.fromFile("stubs/camera/sample-camera.properties");
        camera.start();
        Util.setDeciceIP("127.0.0.1");
    }

    @After
    public void stopCamera() {
        MiotoneModel.removeWifiEventListener();
        camera.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The phone's hotspot is off (Robolectric answers 0, which is no hotspot state). */
    @Implements(WifiManager.class)
    public static class HotspotOff extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            return WifiManager.WIFI_AP_STATE_DISABLED;
        }
    }
}
