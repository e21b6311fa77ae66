/*
 * The two codes differ so each result matches its request.
 */
package com.fenvonix.fastprint.bean.constant;

/**
 * startActivityResult 返回码
 */
public class RequestCode {
    public final static int CHOSE_IMAGE = 10001;
    public final static int CROP_IMAGE = 10002;
}
