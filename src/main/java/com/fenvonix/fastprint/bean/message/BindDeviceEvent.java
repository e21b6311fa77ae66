/*
 * Message posted when the bound device changes, carrying an int code.
 */
package com.fenvonix.fastprint.bean.message;

/**
 * The bound device changed; code tells how.
 */
public class BindDeviceEvent {

    public int code;

    public BindDeviceEvent(int code) {
        this.code = code;
    }
}
