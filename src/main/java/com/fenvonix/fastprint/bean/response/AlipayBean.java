/*
 * Server answer for paying a print order with Alipay. code and msg describe the call, and data
 * holds the order string for the Alipay SDK plus the order id. The class offers getters only.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * A print order to pay with Alipay: the order string for the Alipay SDK and the order's id.
 */
public class AlipayBean {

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
        private String alipayBody;
        private String orderId;

        public String getAlipayBody() {
            return alipayBody;
        }

        public String getOrderId() {
            return orderId;
        }
    }
}
