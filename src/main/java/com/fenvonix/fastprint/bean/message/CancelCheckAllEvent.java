/*
 * Message asking the file lists to leave multi-select, carrying the sender's number.
 */
package com.fenvonix.fastprint.bean.message;

/**
 * Asks the file lists to leave multi-select; from tells which list sent it.
 */
public class CancelCheckAllEvent {

    public int from;

    public CancelCheckAllEvent(int from) {
        this.from = from;
    }
}
