package com.tortetec.http;

import com.tortetec.example.AppTestBase;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import static com.tortetec.http.SendRequest.*;
import static org.junit.Assert.*;

/** SendRequest's calls reach the camera with their parameters and hand its reply to the listener. */
public class SendRequestTest extends AppTestBase {

    /**
     * Puts calls with different argument lists into one (what, listener) shape, so that send can
     * choose the what itself.
     */
    interface Send {
        void to(int what, OnResponseListener<String> listener);
    }

    /**
     * Read when the test object is built, before the test moves the default zone, so that
     * restoreZone can put the phone's own zone back.
     */
    private final TimeZone phoneZone = TimeZone.getDefault();
    private final List<String[]> sent = new ArrayList<>();
    private final Map<Integer, String> replies = new ConcurrentHashMap<>();
    private final OnResponseListener<String> listener = new OnResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            replies.put(what, response.get());
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A failure still fills its slot, so the wait ends and the fragment check then reports
            // the failure instead of timing out.
            replies.put(what, "failed");
        }
    };

    /** Sends with the next what; remembers the request the camera must get and a piece of the reply. */
    private void send(Send call, String request, String reply) {
        // The what is taken before the add, so each call gets the index that its expectation is
        // about to take.
        call.to(sent.size(), listener);
        // Without an explicit reply, the fragment is the command number in Cmd tags:
        // "cmd=2001&par=1" becomes "<Cmd>2001</Cmd>". A null request is therefore allowed only
        // when a reply is given.
        sent.add(new String[]{request, reply != null ? reply : "<Cmd>" + request.replaceAll("cmd=(\\d+).*", "$1") + "</Cmd>"});
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(phoneZone);
    }

    @Test
    public void eachCallReachesTheCameraAndHandsTheReplyToTheListener() throws Exception {
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // a phone whose own date is not GMT's: twelve hours behind it before noon GMT, fourteen ahead after
        TimeZone.setDefault(TimeZone.getTimeZone(System.currentTimeMillis() % 86400000L < 43200000L ? "Etc/GMT+12" : "Etc/GMT-14"));
        send(SendRequest::openSession, "cmd=3035", null);
        send((w, l) -> liveViewControl(w, 1, l), "cmd=2001&par=1", null);
        send(SendRequest::liveView, "cmd=2019", "<MovieLiveViewLink>http://127.0.0.1:8192</MovieLiveViewLink>");
        send((w, l) -> changeMode(1, w, 3001, l), "cmd=3001&par=1", null);
        // The end time 1700000000123 ms is expected in whole seconds, 1700000000. Photo queries
        // end in 2 and video queries end in 1.
        send((w, l) -> getPhotos(5, 1700000000123L, 20, w, l), "cmd=8021&str=0-1700000000-20-2", null);
        send((w, l) -> getVideos(1600000000L, 1700000000123L, 0, w, l), "cmd=8021&str=1600000000-1700000000-0-1", null);
        send(SendRequest::getRemoteList, "cmd=3015", "<NAME>2026_1212_081000.MP4</NAME>");
        send((w, l) -> getRemoteFilesByTime(w, "2026-12-12", 8022, l), "cmd=8022&str=2026-12-12", null);
        send(SendRequest::takePicture, "cmd=2017", null);
        send((w, l) -> remoteFileControl(w, "A:\\CARDV\\MOVIE\\2026_1212_080000.MP4", 4003, l),
                "cmd=4003&str=A:\\CARDV\\MOVIE\\2026_1212_080000.MP4", "<Status>0</Status>");
        send((w, l) -> settingControl(w, 3021, l), "cmd=3021", null);
        // Passes only if the GMT date is sent, not the phone's shifted date.
        send((w, l) -> settingDate(w, 3005, l), "cmd=3005&str=" + gmt.format(new Date()), null);
        // The time sent cannot be known in advance, so the request check is skipped and the value
        // is checked at the end through camera.last("3006").
        send((w, l) -> settingTime(w, 3006, l), null, "<Cmd>3006</Cmd>");
        send((w, l) -> setAudio(w, 2007, true, l), "cmd=2007&par=1", null);
        send((w, l) -> setGsensor(w, 2011, 3, l), "cmd=2011&par=3", null);
        send((w, l) -> setHDR(w, 2004, false, l), "cmd=2004&par=0", null);
        send((w, l) -> ModifyPassword(w, 3004, "abcd1234", l), "cmd=3004&str=abcd1234", null);
        send((w, l) -> setVideoRecSize(w, 2002, 1, l), "cmd=2002&par=1", null);
        send((w, l) -> setVideoCyclic(w, 2003, 2, l), "cmd=2003&par=2", null);
        send((w, l) -> formatSD(w, 3010, true, l), "cmd=3010&par=1", null);
        send((w, l) -> restartWifiBlock(w, 3018, l), "cmd=3018", null);
        send((w, l) -> qryCyclic(w, 8023, l), "cmd=8023&str=all", null);
        send((w, l) -> stopLiveView(w, 2015, l), "cmd=2015&par=0", null);
        send((w, l) -> startLiveView(w, 2015, l), "cmd=2015&par=1", null);
        send((w, l) -> setPip(w, 3028, 2, l), "cmd=3028&par=2", null);
        send((w, l) -> getFwVersionFromDevice(w, 3012, l), "cmd=3012", "<Msg>1-0-0</Msg>");
        // The camera's log keeps only cmd, par and str, so the full URL appears as "cmd=3012".
        send((w, l) -> getFwVersionFromServer(w, "http://127.0.0.1/?custom=1&cmd=3012", l), "cmd=3012", "<Msg>1-0-0</Msg>");
        waitFor("all replies", () -> replies.size() == sent.size());

        for (int i = 0; i < sent.size(); i++) {
            String request = sent.get(i)[0];
            // Checks that the request appears anywhere in the log, not its order.
            assertTrue(request + " in " + camera.commands(), request == null || camera.commands().contains(request));
            assertTrue(i + ": " + replies.get(i), replies.get(i).contains(sent.get(i)[1]));
        }
        gmt.applyPattern("HH:mm:ss");
        // The camera's HH:mm:ss is parsed as a GMT time on the epoch day, and floorMod over one
        // day gives the elapsed time even across midnight: sent at 23:59:50 and checked at
        // 00:00:05 gives 15000 ms.
        long sinceSent = Math.floorMod(System.currentTimeMillis() - gmt.parse(camera.last("3006")).getTime(), 86400000L);
        // A time taken in the phone's shifted zone would be 12 or 14 hours off and would fail this
        // one-minute bound.
        assertTrue(camera.last("3006"), sinceSent < 60000);
    }
}
