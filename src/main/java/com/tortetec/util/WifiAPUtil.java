/*
 * Reads the phone's hotspot state and looks up a hotspot client by MAC address. getWifiApState
 * calls WifiManager's hotspot-state method by reflection and maps the integer it gets onto the
 * five-value enum. checkDeviceConnect reads /proc/net/arp on a worker thread, turns its rows into
 * ClientScanResult entries and reports both the list and the matched IP to the listener from that
 * thread.
 */
package com.tortetec.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 手机热点的状态，以及在热点客户端中查找设备。
 */
public class WifiAPUtil {
    private static final String TAG = "WifiAPUtil";

    /**
     * The constants follow the platform's codes 10..14 in order, so a code minus 10 is the
     * ordinal: 10 gives DISABLING (0) and 13 gives ENABLED (3).
     */
    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    private final WifiManager mWifiManager;

    public WifiAPUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 通过反射调用 WifiManager.getWifiApState()，系统的值为 10..14，出错时返回 FAILED。
     */
    public WIFI_AP_STATE getWifiApState() {
        try {
            // The method is found by name at runtime. A failed lookup or invoke, or a null result
            // being unboxed, lands in the catch and gives FAILED.
            Method method = mWifiManager.getClass().getMethod("getWifiApState");
            int state = (Integer) method.invoke(mWifiManager);
            // Example: 13 becomes 3, which is ENABLED. Values below 10 are used as the index
            // unchanged.
            if (state >= 10) {
                state = state - 10;
            }
            // An index outside 0..4, such as 15 minus 10 = 5 or any negative value, throws
            // ArrayIndexOutOfBoundsException, and the catch turns that into FAILED.
            return WIFI_AP_STATE.class.getEnumConstants()[state];
        } catch (Exception e) {
            Log.e(TAG, "getWifiApState: " + e);
            return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * 在后台线程读 /proc/net/arp，找出 MAC 为 mac 的客户端并回调它的 IP（找不到为 null）。
     * reachable 为 true 时只算 ARP 表中已完成（flags 0x2）的条目。
     */
    public void checkDeviceConnect(final String mac, final boolean reachable, final FinishScanListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This collects every row that passes the reachable filter, not just the row that
                // matches.
                ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
                String deviceIp = null;
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader("/proc/net/arp"));
                    // 第一行是表头
                    String line = br.readLine();
                    // The header line was read just above, so this loop starts at the first entry.
                    while ((line = br.readLine()) != null) {
                        // IP address, HW type, Flags, HW address, Mask, Device
                        String[] splitted = line.trim().split(" +");
                        if (splitted.length < 6) {
                            continue;
                        }
                        String ip = splitted[0];
                        String hwAddr = splitted[3];
                        // Integer.decode accepts the "0x" hex prefix, so "0x2" is complete and
                        // "0x0" is not. A flags field that is not a number throws and ends the
                        // whole scan, but the rows already added are kept.
                        boolean isComplete = (Integer.decode(splitted[2]) & 0x2) != 0;
                        if (reachable && !isComplete) {
                            continue;
                        }
                        result.add(new ClientScanResult(ip, hwAddr, splitted[5], isComplete));
                        // The first matching row wins, and case is ignored. A null mac never
                        // matches, so deviceIp stays null.
                        if (deviceIp == null && hwAddr.equalsIgnoreCase(mac)) {
                            deviceIp = ip;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "checkDeviceConnect: " + e);
                } finally {
                    // Closing in finally releases the file even when reading fails partway
                    // through.
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            Log.e(TAG, "close: " + e);
                        }
                    }
                }
                // Both callbacks run on the worker thread after the file is closed, even after a
                // read failure, and onFinishScan always comes before onDeviceConnect.
                listener.onFinishScan(result);
                listener.onDeviceConnect(deviceIp);
            }
        }).start();
    }
}
