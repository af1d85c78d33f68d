/*
 * Receives camera state on the main thread: on/off settings as booleans, list-backed settings as
 * an option list plus the current position, and the firmware version as text.
 */
package com.tortetec.logan.custom1;

import java.util.ArrayList;

public interface RequestListener {
    void setGps(boolean isChecked);
    void setDayNight(boolean isDay);
    void setRedLight(ArrayList<String> list,int currentPosi);
    void setShowMode(ArrayList<String> list,int currentPosi);
    void setBrightness(ArrayList<String> list,int currentPosi);
    void setContrast(ArrayList<String> list,int currentPosi);
    void onVersionInfo(String version);
}
