/*
 * data holds bare name strings with no id for each school, so a school the user picks can only be
 * told apart by its name.
 */
package com.fenvonix.fastprint.bean.response;

import java.util.List;

/**
 * The names of the schools of a province.
 */
public class SchoolListBean {

    private int code;
    private String msg;
    private List<String> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<String> getData() {
        return data;
    }
}
