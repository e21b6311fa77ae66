/*
 * Message carrying one changed print item, serialized as a JSON string, together with its list
 * index, so a receiver can find the entry to update.
 */
package com.fenvonix.fastprint.bean.message;

/**
 * A print item's settings changed: printBeanStr is the item as JSON, position its place in the list.
 */
public class UpdatePrintInfoEvent {

    public String printBeanStr;
    public int position;

    public UpdatePrintInfoEvent(String printBeanStr, int position) {
        this.printBeanStr = printBeanStr;
        this.position = position;
    }
}
