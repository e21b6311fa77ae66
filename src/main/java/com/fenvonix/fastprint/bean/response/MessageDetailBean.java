/*
 * Holds the reply for one message as code, msg and data. Nothing here sets data, so it stays null
 * when the reply has no message part; check code and data before reading the message's fields.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * 消息详情
 */
public class MessageDetailBean {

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
     * The message: type 1 is a system message.
     */
    public static class DataBean {

        private int type;
        private String content;
        private String createTime;

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
