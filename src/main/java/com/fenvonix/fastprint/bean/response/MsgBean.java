/*
 * Fits replies that carry no data part, where only code and msg are read.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * A plain answer: a code (0 is success) and a message.
 */
public class MsgBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
