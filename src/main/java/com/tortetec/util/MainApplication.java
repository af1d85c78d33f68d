/*
 * A process-wide flag read and written through the Application instance; it starts as false each
 * time the process starts, and access is not synchronized.
 */
package com.tortetec.util;

import android.app.Application;

/**
 * 应用类，保存设备是否已连接。
 */
public class MainApplication extends Application {
    private boolean isdeviceconnect = false;

    public boolean getIsdeviceconnect() {
        return isdeviceconnect;
    }

    public void setIsdeviceconnect(boolean isdeviceconnect) {
        this.isdeviceconnect = isdeviceconnect;
    }
}
