/*
 * The balance sits inside data, so callers read getData().getBalance(). data stays null when the
 * reply has none, so code is checked first.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * The server's word on a recharge: code 0 when it is paid, with the balance after it.
 */
public class RechargeResultBean {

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
        private double balance;

        public double getBalance() {
            return balance;
        }
    }
}
