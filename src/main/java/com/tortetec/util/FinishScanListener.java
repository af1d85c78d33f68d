/*
 * Callbacks for a scan of hotspot clients; implementers must switch to the main thread before
 * touching views.
 */
package com.tortetec.util;

import java.util.ArrayList;

/**
 * WifiAPUtil 扫描热点客户端的结果回调（在后台线程上调用）。
 */
public interface FinishScanListener {

    void onFinishScan(ArrayList<ClientScanResult> clients);

    /**
     * 找到的设备 IP，没有找到时为 null。
     */
    void onDeviceConnect(String device_ip);
}
