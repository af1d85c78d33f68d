/*
 * Callback invoked when a device setting change succeeds, carrying no data.
 */
package com.tortetec.logan.custom1;

/**
 * 功能：设置成功之后的回调接口
 */
public interface IrSetListener {
    void setSuccess();
}
