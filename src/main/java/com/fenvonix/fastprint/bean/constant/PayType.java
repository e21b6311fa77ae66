/*
 * Four payment methods; reordering them changes each ordinal() value.
 */
package com.fenvonix.fastprint.bean.constant;

public enum PayType {
    // 支付宝
    ALI_PAY,
    // 微信
    WE_CHAT_PAY,
    // 企业支付
    ENTERPRISE_PAY,
    // 余额支付
    BALANCE_PAY;
}
