/*
 * Message carrying how a WeChat Pay attempt ended, as a string status.
 */
package com.fenvonix.fastprint.bean.message;

/**
 * Result of a WeChat Pay: payStatus tells how it ended.
 */
public class WeChatPayEvent {

    public String payStatus;

    public WeChatPayEvent(String payStatus) {
        this.payStatus = payStatus;
    }
}
