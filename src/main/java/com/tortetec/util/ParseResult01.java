/*
 * A plain holder of four string slots filled by the tire-pressure reply parsing; no parsing or
 * checking happens here, and a slot never set stays null.
 */
package com.tortetec.util;

/**
 * 胎压回复（8056/8057）的 Data0..Data3。
 * 8057：Data0 左后，Data1 左前，Data2 右前，Data3 右后；空的 DataN 为 ""。
 */
public class ParseResult01 {
    private String data0;
    private String data1;
    private String data2;
    private String data3;

    public String getData0() {
        return data0;
    }

    public void setData0(String data0) {
        this.data0 = data0;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }
}
