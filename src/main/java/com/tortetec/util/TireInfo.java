package com.tortetec.util;

/**
 * 一个轮胎的胎压（kPa）和温度。
 */
public class TireInfo {
    /**
     * The setters store values as given, with no range check.
     */
    private int pressure;
    private int temperature;

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }
}
