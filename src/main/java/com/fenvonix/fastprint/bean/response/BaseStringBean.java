/*
 * The code-and-msg envelope with a single string as data, for answers that return one value.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * A plain answer: code (0 is success), msg and a String data.
 */
public class BaseStringBean {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
