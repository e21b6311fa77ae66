package com.fenvonix.fastprint.bean.constant;

/**
 * EventBus 发送的消息
 */
public class EventCode {
    /**
     * 打印设置 返回码
     */
    public final static int PRINT_SETTING = 1;
    /**
     * 刷新并到打印设置界面
     */
    public final static int REFRESH_AND_GO_PRINT_SETTING = 2;
    /**
     * 待打印也刷新并到打印设置界面
     */
    public final static int WAIT_PRINT_REFRESH_GO_PRINT_SETTING = 3;

}
