/*
 * Message telling a list which order to drop: the list's type number and the item's index in that
 * list.
 */
package com.fenvonix.fastprint.bean.message;

/**
 * An order was deleted from its preview; type is the list it belongs to, position its place.
 */
public class DeleteOrderEvent {

    public int type;
    public int position;

    public DeleteOrderEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }
}
