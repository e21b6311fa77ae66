/*
 * Wraps one AreaInfoBean as data inside the usual code and msg envelope, for answers that return a
 * single area.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * An answer carrying the user's area (GET_AREA_Last, GET_AREA_Info).
 */
public class AreaBean {

    private int code;
    private String msg;
    private AreaInfoBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AreaInfoBean getData() {
        return data;
    }
}
