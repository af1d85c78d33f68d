/*
 * Tests TireInfoActivity. The screen reads the tyre upper limit (8056) and the four tyre readings
 * (8057) from the camera. It shows each tyre's pressure and temperature and picks a level image
 * from the pressure against the upper limit. It also records in SharedPreferences whether each
 * tyre reported. Reads repeat every five seconds on the main looper and stop on pause; the tests
 * move the clock with advance to trigger them. Tyre data is set through the camera's "tyre.N" and
 * "tyre.limits" keys. Failure cases use a stopped camera, or an HTTP server on port 80 that
 * answers with text that is not XML.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.miotone.example.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TireInfoActivityTest extends TyreTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the image was created from, which tells which img_air level is
     * shown.
     */
    private static int level(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Moves the main looper's clock forward and runs every task due in that time, such as the
     * five-second re-read.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void showsEachTyreReadsAgainEveryFiveSecondsAndOpensSettings() throws Exception {
        TireInfoActivity a = launch(TireInfoActivity.class, R.string.tire_info).setup().get();
        waitFor("tyres", () -> "33 °C".equals(text(a, R.id.tv_temperature_right_b)));
        // sample: Data0 2c011e00, Data1 36011f00, Data2 22012000, Data3 2c012100; upper limit 300 kPa
        assertEquals("300 kPa", text(a, R.id.tv_Kpa_left_b));
        assertEquals("30 °C", text(a, R.id.tv_temperature_left_b));
        assertEquals("310 kPa", text(a, R.id.tv_Kpa_left_f));
        assertEquals("31 °C", text(a, R.id.tv_temperature_left_f));
        assertEquals("290 kPa", text(a, R.id.tv_Kpa_right_f));
        assertEquals("32 °C", text(a, R.id.tv_temperature_right_f));
        assertEquals("300 kPa", text(a, R.id.tv_Kpa_right_b));
        // 290 of 300 kPa is above three quarters of the limit, which gives img_air_04.
        assertEquals(R.drawable.img_air_04, level(a, R.id.img_tire_right_f));
        SharedPreferences prefs = a.getSharedPreferences("tire_info", Context.MODE_PRIVATE);
        // Every tyre that reported in the sample is stored as paired.
        for (String tyre : new String[]{"left_b", "left_f", "right_f", "right_b"}) {
            assertTrue(tyre, prefs.getBoolean("tire_pair_" + tyre, false));
        }

        // One 8057 read so far; five seconds later both 8056 and 8057 must have been requested a
        // second time.
        assertEquals(1, camera.count("8057"));
        advance(5);
        waitFor("second read", () -> camera.count("8056") == 2 && camera.count("8057") == 2);

        a.findViewById(R.id.btn_tire_setting).performClick();
        assertEquals(TireSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levelIsPressureOverTheCameraUpperLimitAndSilentTyresAreNotPaired() throws Exception {
        camera.set("tyre.limits", "3c1450"); // upper limit 600 kPa
        camera.set("tyre.0", "64001e00");    // 100 kPa: under a quarter
        camera.set("tyre.1", "90011e00");    // 400 kPa: between a half and three quarters
        camera.set("tyre.2", "");            // right front does not report
        camera.set("tyre.3", "2c01");        // right back: not eight digits
        ActivityController<TireInfoActivity> controller = launch(TireInfoActivity.class, R.string.tire_info).setup();
        TireInfoActivity a = controller.get();
        SharedPreferences prefs = a.getSharedPreferences("tire_info", Context.MODE_PRIVATE);
        // tire_pair_right_b is written when the first read is handled, even though that tyre did
        // not report, so its presence marks the read as done.
        waitFor("first read", () -> prefs.contains("tire_pair_right_b"));
        assertTrue(prefs.getBoolean("tire_pair_left_b", false));
        assertTrue(prefs.getBoolean("tire_pair_left_f", false));
        // on the first read, against the limit that 8056 answered before 8057
        assertEquals(R.drawable.img_air_01, level(a, R.id.img_tire_left_b));
        assertEquals(R.drawable.img_air_03, level(a, R.id.img_tire_left_f));
        // A tyre with an empty or short reading is stored as not paired and shows "--"; the
        // default of true makes the check fail if the key were missing.
        assertFalse(prefs.getBoolean("tire_pair_right_f", true));
        assertFalse(prefs.getBoolean("tire_pair_right_b", true));
        assertEquals("--", text(a, R.id.tv_Kpa_right_f));
        assertEquals("--", text(a, R.id.tv_Kpa_right_b));

        // 0, 150, 300 and 450 kPa: nothing, a quarter, a half and three quarters of 600
        camera.set("tyre.0", "00001e00");
        camera.set("tyre.1", "96001e00");
        camera.set("tyre.2", "2c011e00");
        camera.set("tyre.3", "c2011e00");
        advance(5);
        // The right-back pressure of 450 kPa appears only after the second read.
        waitFor("second read", () -> "450 kPa".equals(text(a, R.id.tv_Kpa_right_b)));
        assertEquals(R.drawable.img_air_00, level(a, R.id.img_tire_left_b));
        assertEquals(R.drawable.img_air_01, level(a, R.id.img_tire_left_f));
        assertEquals(R.drawable.img_air_02, level(a, R.id.img_tire_right_f));
        assertEquals(R.drawable.img_air_03, level(a, R.id.img_tire_right_b));
        // Right front reports again, so it is now stored as paired.
        assertTrue(prefs.getBoolean("tire_pair_right_f", false));

        // not shown: no more reads are due
        controller.pause();
        advance(10);
        // A zero next-task time means nothing is scheduled, so the five-second read was not set up
        // again after pause.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void withoutTheUpperLimitNoLevelIsShown() throws Exception {
        // With 8056 refused, the screen has no upper limit: pressures still show, but the level
        // image stays at img_air_00.
        camera.set("fail.8056", "1");
        TireInfoActivity a = launch(TireInfoActivity.class, R.string.tire_info).setup().get();
        waitFor("tyres", () -> "33 °C".equals(text(a, R.id.tv_temperature_right_b)));
        assertEquals("290 kPa", text(a, R.id.tv_Kpa_right_f));
        assertEquals(R.drawable.img_air_00, level(a, R.id.img_tire_right_f));
    }

    @Test
    public void aFailedOrUnreadableReadEndsTheWait() throws Exception {
        camera.stop();
        TireInfoActivity a = launch(TireInfoActivity.class, R.string.tire_info).setup().get();
        // A failed read shows the connection-failed message and must clear the waiting state.
        waitFor("failure", () -> a.getString(R.string.Lidconnection_failed).equals(latestMessage()));
        assertFalse(waiting());

        // something answers the camera's address, but not in XML
        final AtomicInteger served = new AtomicInteger();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // Each request gets a 200 with a plain-text body and is counted after the reply has been
        // sent.
        other.createContext("/", exchange -> {
            byte[] body = "502 Bad Gateway".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            served.incrementAndGet();
        });
        other.start();
        try {
            // The next five-second read requests 8056 and then 8057, both answered here.
            advance(5);
            waitFor("8056 and 8057", () -> served.get() >= 2);
            // requests go one at a time: once the next is served, the 8057 reply has been handed on
            advance(5);
            waitFor("next read", () -> served.get() >= 3);
            // Runs the posted handling of the unreadable 8057 reply, after which the left-back
            // pressure shows "--".
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("--", text(a, R.id.tv_Kpa_left_b));
        } finally {
            other.stop(0);
        }
    }
}
