/*
 * Message carrying the chosen item's text and the name of the list it came from.
 */
package com.fenvonix.fastprint.bean.message;

/**
 * An item was chosen in the list screen; type names the list (province_type, school_type).
 */
public class ChoseItemEvent {

    public String type;
    public String item;

    public ChoseItemEvent(String type, String item) {
        this.type = type;
        this.item = item;
    }
}
