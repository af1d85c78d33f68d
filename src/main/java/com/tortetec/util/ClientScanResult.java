/*
 * Holds one hotspot client's IP, hardware address, device string and reachable flag, all set once
 * in the constructor.
 */
package com.tortetec.util;

/**
 * 热点上的一个客户端（来自 /proc/net/arp 的一行）。
 */
public class ClientScanResult {
    private String ipAddr;
    private String hWAddr;
    private String device;
    private boolean isReachable;

    public ClientScanResult(String ipAddr, String hWAddr, String device, boolean isReachable) {
        this.ipAddr = ipAddr;
        this.hWAddr = hWAddr;
        this.device = device;
        this.isReachable = isReachable;
    }
}
