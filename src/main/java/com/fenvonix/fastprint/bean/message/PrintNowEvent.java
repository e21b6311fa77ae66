/*
 * Message carrying the list index of the item to print.
 */
package com.fenvonix.fastprint.bean.message;

/**
 * Asks the print list to print the item at position now that a device is bound.
 */
public class PrintNowEvent {

    public int position;

    public PrintNowEvent(int position) {
        this.position = position;
    }
}
