/*
 * data extends WeChatRechargeBean.DataBean, so it inherits every PayReq field and the "package"
 * mapping, and adds orderId. Any change to the parent's fields changes this reply too.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * A print order to pay with WeChat: the fields of WeChat's PayReq and the order's id.
 */
public class WeChatRechargeBean2 {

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

    /**
     * The PayReq fields as a recharge has them, with the order's id.
     */
    public static class DataBean extends WeChatRechargeBean.DataBean {
        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }
}
