/*
 * Server answer to a recharge request. code and msg describe the call, and data holds the order
 * string to pass to the Alipay SDK plus the recharge id. The class offers getters only.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * An Alipay recharge order made by the server: the signed order string for the Alipay SDK.
 */
public class ALIRechargeBean {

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
        private String rechargeId;

        public String getAlipayBody() {
            return alipayBody;
        }

        public String getRechargeId() {
            return rechargeId;
        }
    }
}
