/*
 * Holds the reply to reading an ID card. The two strings sit in data under underscored names that
 * match the reply's own keys, so renaming them would leave them unfilled.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * The name and number read from an ID card picture.
 */
public class OCRBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String idcard_name;
        private String idcard_number;

        public String getIdcard_name() {
            return idcard_name;
        }

        public String getIdcard_number() {
            return idcard_number;
        }
    }
}
