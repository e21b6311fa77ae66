/*
 * The code-and-msg envelope with no data, for calls whose only result is success or failure.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * A plain answer to a yes-or-no request: code (0 is success) and msg.
 */
public class BaseBooleanBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
