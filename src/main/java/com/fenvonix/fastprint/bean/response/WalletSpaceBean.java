/*
 * data is a bare list with one offer per recharge amount, in the order sent; each offer pairs
 * money with couponNum, the number of coupons that amount brings. An empty list leaves no amount
 * to choose.
 */
package com.fenvonix.fastprint.bean.response;

import java.util.List;

/**
 * The recharge amounts offered, each with the coupons it brings.
 */
public class WalletSpaceBean {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private double money;
        private int couponNum;

        public double getMoney() {
            return money;
        }

        public int getCouponNum() {
            return couponNum;
        }
    }
}
