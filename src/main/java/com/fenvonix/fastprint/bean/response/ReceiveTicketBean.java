/*
 * Has no data part, so whether the ticket was taken is told by code alone.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * The reply to taking a print ticket (GET_TICKET): code and msg.
 */
public class ReceiveTicketBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
