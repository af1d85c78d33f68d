/*
 * A Runnable that opens a TCP socket to the current device IP and does a single read of up to 1024
 * bytes. If any bytes arrive, it posts them to the handler as a String message. The socket is
 * closed in finally, and IO errors are only logged, so the caller gets no message on failure.
 */
package com.tortetec.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * 连接设备的 3333 端口，读一次回复，以消息 291 (0x123) 发给 handler，obj 为回复文本。
 */
public class ClientThread implements Runnable {
    private static final String TAG = "ClientThread";
    public static final int MSG_REPLY = 0x123;
    private Handler handler;

    public ClientThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Socket socket = null;
        try {
            // Uses Util's device IP at run time, so a setDeciceIP call before the thread starts
            // changes the target.
            socket = new Socket(Util.getDeciceIP(), 3333);
            InputStream is = socket.getInputStream();
            byte[] buffer = new byte[1024];
            // Only one read is done: a longer or split reply yields just what this first read
            // returns, and -1 on an early close sends nothing.
            int len = is.read(buffer);
            if (len > 0 && handler != null) {
                // Decoded with the platform default charset.
                String text = new String(buffer, 0, len);
                Message msg = handler.obtainMessage(MSG_REPLY, text);
                handler.sendMessage(msg);
            }
        } catch (IOException e) {
            Log.e(TAG, "run: " + e);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "close: " + e);
                }
            }
        }
    }
}
