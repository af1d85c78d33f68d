/*
 * Keeps the device notification link alive and restores it after heartbeat failures. The
 * constructor registers this object with MiotoneModel as the heartbeat callback. startSocketHB
 * runs once: it resets the listener and starts a daemon thread that sends a heartbeat every
 * second. onHBReturn counts failures under the object lock; when the count reaches MAX_FAIL_COUNT,
 * it closes the notify socket, waits, resets the listener, reopens the session and clears the
 * counter.
 */
package com.tortetec.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sz.miotone.MiotoneModel;

/**
 * 长连接心跳：每秒发一次心跳；连续失败多次后重开通知 socket 和 APP 会话。
 * 重连开始时向 handler 发 "SocketHBModel on"，结束时发 "SocketHBModel off"。
 */
public class SocketHBModel {
    private static final String TAG = "SocketHBModel";
    // 连续失败这么多次后重连
    private static final int MAX_FAIL_COUNT = 3;
    /**
     * Receives what=1 messages carrying the on/off text; it must be non-null, since sendText uses
     * it directly.
     */
    private final Handler handler;
    private boolean isStarted = false;
    private int failCount = 0;
    private boolean isReconnecting = false;

    public SocketHBModel(Handler handler) {
        this.handler = handler;
        MiotoneModel.setHBCallback(this);
    }

    /**
     * 只有第一次调用有效：重开通知 socket，然后启动心跳线程。
     */
    public void startSocketHB() {
        // The lock guards only the flag, so a second caller returns at once; the setup below runs
        // outside it.
        synchronized (this) {
            if (isStarted) {
                return;
            }
            isStarted = true;
        }
        MiotoneModel.resetWifiEventListener();
        Thread hbThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only when the thread is interrupted during its sleep; as a daemon
                // thread it does not keep the process alive.
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    MiotoneModel.sendSockectHB();
                }
            }
        }, TAG);
        hbThread.setDaemon(true);
        hbThread.start();
    }

    /**
     * 心跳发送失败时由 MethodSet 调用（在心跳线程上）。重连在调用的线程上进行，
     * 同一时间只做一次。
     */
    public void onHBReturn() {
        // Failures reported while a reconnect is running are dropped, not counted.
        synchronized (this) {
            if (isReconnecting) {
                return;
            }
            failCount++;
            Log.e(TAG, "heartbeat failed: " + failCount);
            // For example, with MAX_FAIL_COUNT 3, the first and second calls only log and the
            // third starts the reconnect.
            if (failCount < MAX_FAIL_COUNT) {
                return;
            }
            // Set inside the lock, so exactly one caller gets past this block.
            isReconnecting = true;
        }
        sendText("SocketHBModel on");
        MiotoneModel.closeNotifySocket();
        try {
            // 等旧的读线程结束
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MiotoneModel.resetWifiEventListener();
        String session = MiotoneModel.devAPPSessionOpen();
        Log.e(TAG, "reconnect, devAPPSessionOpen: " + session);
        // The counter restarts from zero after each reconnect, whatever the session result.
        synchronized (this) {
            failCount = 0;
            isReconnecting = false;
        }
        sendText("SocketHBModel off");
    }

    private void sendText(String text) {
        Message msg = handler.obtainMessage(1, text);
        handler.sendMessage(msg);
    }
}
