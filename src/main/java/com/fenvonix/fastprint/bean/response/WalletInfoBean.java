/*
 * Only data.balance is carried. It is a double, so 12.5 prints as 12.5 unless the screen formats
 * it to two decimals as 12.50.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * The user's wallet: the balance shown on the wallet screen.
 */
public class WalletInfoBean {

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
