/*
 * Exercises the notify socket MiotoneModel keeps open to the camera. Pushed statuses reach the
 * registered Handler as message objects, removing or closing the listener drops the connection,
 * and a reset reopens it for the same handler. Other tests check that a failed connect is tried
 * again on the next init, that heartbeats are written, that a dropped connection is reported
 * through SocketHBModel and reconnects, and that sendSocket fills its returned map later from the
 * first reply.
 */
package com.sz.miotone;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortetec.example.AppTestBase;
import com.tortetec.util.SocketHBModel;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.sz.miotone.MiotoneModel.*;
import static org.junit.Assert.*;

/** The notify socket on port 3333: pushed statuses, the heartbeat, and sendSocket's one reply. */
public class NotifySocketTest extends AppTestBase {
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

    /**
     * Builds a 3020 reply. For example, status(1) carries <Status>1</Status>.
     */
    private static String status(int status) {
        return HEAD + "<Function><Cmd>3020</Cmd><Status>" + status + "</Status></Function>";
    }

    private static Handler collector(final List<Object> into) {
        // Messages are delivered only when waitFor idles the main looper. Each msg.obj is appended
        // as it is.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                into.add(msg.obj);
            }
        };
    }

    @Test
    public void pushedStatusesReachTheHandlerWhileTheSocketIsOpen() throws Exception {
        final List<Object> events = new CopyOnWriteArrayList<>();
        setWifiEventListener(collector(events));
        initNotifySocket();
        waitFor("notify client", () -> camera.clients() > 0);
        camera.push(status(1));
        // A plain status push arrives as its Status text, here "1".
        waitFor("status 1", () -> events.contains("1"));
        camera.push(HEAD + "<Custom><Status>AutoTest</Status><Function><Cmd>1002</Cmd><Par1>2</Par1><Par2>6</Par2></Function></Custom>");
        // A Custom push arrives as Par1 and Par2 joined by "&", so Par1 2 and Par2 6 give "2&6".
        waitFor("remote key", () -> events.contains("2&6"));

        // Removing the listener closes the socket, which shows as the camera's client count
        // falling to 0.
        removeWifiEventListener();
        waitFor("socket closed", () -> camera.clients() == 0);
        // reset reopens the socket for the kept handler
        resetWifiEventListener();
        waitFor("notify client again", () -> camera.clients() > 0);
        camera.push(status(2));
        waitFor("status 2", () -> events.contains("2"));
        closeNotifySocket();
        waitFor("socket closed again", () -> camera.clients() == 0);
    }

    @Test
    public void aFailedConnectIsTriedAgainOnTheNextOpen() throws Exception {
        final List<Object> events = new CopyOnWriteArrayList<>();
        setWifiEventListener(collector(events));
        // The camera is stopped before init, so the connect fails and the handler gets the
        // disconnect text.
        camera.stop();
        initNotifySocket();
        waitFor("connect failed", () -> events.contains("WIFI已断开,请重新连接!"));
        camera.start();
        // The second init must connect, so the failure did not leave the socket counted as open.
        initNotifySocket();
        waitFor("notify client", () -> camera.clients() > 0);
    }

    @Test
    public void heartbeatIsWrittenAndFailedOnesReconnect() throws Exception {
        final List<Object> hb = new CopyOnWriteArrayList<>();
        // The instance is not kept. Only what it posts to hb is checked: "SocketHBModel on" and
        // "SocketHBModel off".
        new SocketHBModel(collector(hb));
        initNotifySocket();
        waitFor("notify client", () -> camera.clients() > 0);
        // Only heartbeats that arrive after this count are accepted as new.
        final int before = camera.heartbeats();
        // the reader thread may not have handed over its new socket yet: write until one arrives
        waitFor("heartbeat", () -> {
            sendSockectHB();
            return camera.heartbeats() > before;
        });

        // With the connection dropped, heartbeat writes fail. The loop keeps writing until "off"
        // is reported.
        camera.dropClients();
        waitFor("reconnect", () -> {
            sendSockectHB();
            return hb.contains("SocketHBModel off");
        });
        // "on" is the first message, before any "off".
        assertEquals("SocketHBModel on", hb.get(0));
        // By the time of the reconnect the camera has received 3035 (session open).
        assertTrue(camera.received("3035"));
        waitFor("notify client again", () -> camera.clients() > 0);
    }

    @Test
    public void sendSocketFillsItsMapFromTheCameraReply() throws Exception {
        // sendSocket returns its map at once and empty. A thread fills it in later.
        final Map<String, String> reply = sendSocket();
        assertTrue(reply.isEmpty());
        // ClientThread reads one reply: push until it has connected and read it
        waitFor("reply", () -> {
            camera.push(status(2));
            // A complete reply has exactly the two entries Status and Cmd.
            return reply.size() == 2;
        });
        assertEquals("2", reply.get("Status"));
        assertEquals("3020", reply.get("Cmd"));
    }
}
