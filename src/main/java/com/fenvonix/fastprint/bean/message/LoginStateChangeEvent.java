/*
 * Message carrying the new login status as a string, such as "exit" from BaseActivity.logout.
 */
package com.fenvonix.fastprint.bean.message;

/**
 * Posted when the user logs in or out; status tells which (e.g. "exit").
 */
public class LoginStateChangeEvent {

    public String status;

    public LoginStateChangeEvent(String status) {
        this.status = status;
    }
}
