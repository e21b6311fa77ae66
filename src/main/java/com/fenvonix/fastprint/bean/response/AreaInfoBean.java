/*
 * An area's id, title and icon. id is an Integer, so unlike an int field it can be null.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * The area (region) a print device belongs to.
 */
public class AreaInfoBean {

    private Integer id;
    private String title;
    private String icon;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
