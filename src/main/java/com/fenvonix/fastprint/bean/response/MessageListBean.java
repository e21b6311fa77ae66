/*
 * Holds one page of the user's messages. data carries the page's records together with current and
 * pages, so a list can load page after page and stop once current reaches pages.
 */
package com.fenvonix.fastprint.bean.response;

import java.util.List;

/**
 * 我的消息分页列表
 */
public class MessageListBean {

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
     * One page: its records, the page number and the number of pages.
     */
    public static class DataBean {

        /**
         * A page with no messages can leave records null or empty, so it is checked before it is
         * looped over.
         */
        private List<RecordsBean> records;
        private int current;
        private int pages;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public int getCurrent() {
            return current;
        }

        public int getPages() {
            return pages;
        }

        /**
         * One message: type 1 is a system message; status 0 is unread.
         */
        public static class RecordsBean {

            private int id;
            private int type;
            private int status;
            private String content;
            private String createTime;

            public int getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public int getStatus() {
                return status;
            }

            /**
             * The only setter in these beans: a screen can mark a record as read on its side by
             * giving it a status other than 0, without loading the page again.
             */
            public void setStatus(int status) {
                this.status = status;
            }

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
