/*
 * Holds one page of the wallet's balance changes: data gives the page number, the page count and
 * the records. Each record links a change to its source and to the balance after it. Pages load
 * one at a time, and the page where current equals pages is the last.
 */
package com.fenvonix.fastprint.bean.response;

import java.util.List;

/**
 * One page of the wallet log.
 */
public class WalletListBean {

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
        private int current;
        private int pages;
        private List<RecordsBean> records;

        public int getCurrent() {
            return current;
        }

        public int getPages() {
            return pages;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }

        /**
         * One balance change: sourceType 1 recharge, 2 print payment, 3 refund, 4 decrease,
         * 5 increase; sourceId names the order or recharge it came from.
         */
        public static class RecordsBean {
            private int sourceId;
            private int sourceType;
            /**
             * num is the amount of the change and afterMoney the balance once it was applied. For
             * example, a recharge with num 5.0 and afterMoney 20.0 started from a balance of 15.0.
             */
            private double num;
            private double afterMoney;
            private String createTime;

            public int getSourceId() {
                return sourceId;
            }

            public int getSourceType() {
                return sourceType;
            }

            public double getNum() {
                return num;
            }

            public double getAfterMoney() {
                return afterMoney;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
