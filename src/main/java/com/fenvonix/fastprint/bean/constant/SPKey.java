/*
 * Holds stored-preference key names whose values need not match the constant names; for example,
 * SHOW_QQ_VIDEO is stored as "show_course_video1".
 */
package com.fenvonix.fastprint.bean.constant;

/**
 * SP存储
 */
public class SPKey {

    /**
     * The course-video flags share one prefix numbered 1 to 7, and each number must stay unique or
     * two flags would share one stored value.
     */
    public final static String SHOW_OFFICE_VIDEO = "show_course_video6";
    public final static String LATITUDE = "latitude";
    public final static String LONGITUDE = "longitude";
    public final static String SHOW_BAIDU_NET_VIDEO = "show_course_video4";
    public final static String SHOW_DING_DING_VIDEO = "show_course_video5";
    public final static String SHOW_QQ_VIDEO = "show_course_video1";
    public final static String SHOW_QQ_EMAIL_VIDEO = "show_course_video7";
    public final static String SHOW_WE_CHAT_VIDEO = "show_course_video2";
    public final static String SHOW_WPS_VIDEO = "show_course_video3";
    public final static String REFRESH_RECODE = "refresh_recode";
    public final static String BIND_TIME = "bind_device_time";


}
