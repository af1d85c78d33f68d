/*
 * Checks each MiotoneModel command against the camera. The call must return "success", and the
 * camera must have recorded the expected value under that command number. The second test covers
 * failures: a non-zero Status gives null. It then stops the camera and puts a listener on port 80
 * that accepts each connection and closes it unanswered, to show that calls retry at least five
 * times before returning null.
 */
package com.sz.miotone;

import com.tortetec.example.AppTestBase;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static com.sz.miotone.MiotoneModel.*;
import static org.junit.Assert.*;

/** MiotoneModel's commands: the cmd and par/str the camera receives, and "success" or null. */
public class CommandsTest extends AppTestBase {

    /**
     * cmd doubles as the assertion message. The value is read right after each call, so a reused
     * number such as 2001 (start, then stop) is checked against that call's own value.
     */
    private void expect(String cmd, String value, Callable<String> call) throws Exception {
        assertEquals(cmd, "success", call.call());
        assertEquals(cmd, value, camera.last(cmd));
    }

    @Test
    public void eachCommandSendsItsCmdAndValueAndAnswersSuccess() throws Exception {
        final String file = "http://127.0.0.1/CARDV/MOVIE/2026_1212_080000.MP4";
        // Booleans reach the camera as "1" and "0". Commands that take no value are expected to
        // arrive as "".
        expect("3001", "1", () -> changeMode(1));
        expect("2001", "1", MiotoneModel::recordStart);
        expect("2017", "", MiotoneModel::takePictureOnRecord);
        expect("2001", "0", MiotoneModel::recordStop);
        expect("2005", "8", () -> setMovieEV("8"));
        expect("2006", "1", () -> setMovieMotionDet(true));
        expect("2007", "0", () -> setMovieAudio(false));
        expect("2008", "1", () -> setMovieDTOSD(true));
        expect("2004", "0", () -> setMovieWDR(false));
        expect("2003", "3", () -> setMovieCyclicRec("3"));
        expect("2002", "2", () -> setMovieRecordSize("2"));
        expect("2011", "4", () -> setMovieGSensorSens("4"));
        expect("2012", "1", () -> setMovieRecOnConnect(true));
        expect("1002", "1", () -> setPhotoSize("1"));
        expect("3009", "1", () -> setTVFormat("1"));
        expect("3007", "2", () -> setPowerOffTime("2"));
        expect("3008", "1", () -> setDeviceLanguage("1"));
        // The space, "&" and "#" must reach the camera unchanged.
        expect("3003", "CAM 2&#", () -> netSetSSID("CAM 2&#"));
        expect("3004", "8765 43&21#", () -> netSetPassword("8765 43&21#"));
        expect("3011", "", MiotoneModel::devSysReset);
        expect("3010", "0", () -> devFormatStorage("0"));
        expect("4003", file, () -> delFileFromUrl(file));
        expect("4004", "", MiotoneModel::delAllDeviceFile);
        expect("3021", "", MiotoneModel::devSaveAllSettings);
        expect("3035", "", MiotoneModel::devAPPSessionOpen);
        expect("3033", "1", () -> set_station_mode(true));
        // The SSID and password travel as one value, joined with ":".
        expect("3032", "my home:pw 12&34#56", () -> send_hotspot_ssid_pwd("my home", "pw 12&34#56"));
        // The date parts are joined with "-" as year-month-day, and the time parts below are
        // joined with "-" as well.
        expect("3005", "2026-12-12", () -> setMovieDate("2026", "12", "12"));
        expect("3006", "08-30-00", () -> setMovieTime("08", "30", "00"));
        // the settings that pause the live stream start it again; a new SSID restarts the Wi-Fi
        assertEquals("1", camera.last("2015"));
        assertTrue(camera.received("3018"));

        // NAME and FREEPICNUM come from the camera's sample state, not from anything the test
        // sets.
        Map photo = takePhoto();
        assertEquals("2026_1212_000001.JPG", photo.get("NAME"));
        assertEquals("119", photo.get("FREEPICNUM"));
    }

    @Test
    public void nonZeroStatusOrNoAnswerGivesNull() throws Exception {
        assertNull(takePictureOnRecord()); // not recording: Status -1
        assertNull(delFileFromUrl("http://127.0.0.1/CARDV/MOVIE/none.MP4"));
        assertNull(devQryFWUploadURL()); // unknown to this camera: -256
        // While the camera is up the heartbeat answers "success", which is the baseline for the
        // null expected later.
        assertEquals("success", MethodSet.devHeartBeat());

        // the camera is gone; whatever takes its port closes each connection unanswered
        camera.stop();
        final AtomicInteger tries = new AtomicInteger();
        // This binds the camera's former port 80 on loopback. Try-with-resources closes each
        // accepted socket at once, and tries counts the connections.
        final ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try (Socket s = silent.accept()) {
                    tries.incrementAndGet();
                } catch (Exception e) {
                    // accept fails once silent is closed, and that ends the thread.
                    return;
                }
            }
        }).start();
        try {
            assertNull(changeMode(1));
            // At least five connections were tried before the call returned null.
            assertTrue("tries: " + tries, tries.get() >= 5);
            // The counter is reset so the heartbeat's retries are counted on their own.
            tries.set(0);
            assertNull(MethodSet.devHeartBeat());
            assertTrue("tries: " + tries, tries.get() >= 5);
        } finally {
            // Closing in finally frees port 80 and stops the accept thread even when an assertion
            // fails.
            silent.close();
        }
    }
}
