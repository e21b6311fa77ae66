package com.fenvonix.fastprint.manager;

public enum MyState {
    /**
     * UserStatus stores these names as strings, so renaming one loses the saved state.
     */
    NOT_LOGGED_IN, //没有登录的状态
    NOT_CERTIFIED, //没有实名认证的状态
    CERTIFIED_ING,//实名认证中的状态
    CERTIFIED_COMPLETE,//实名认证完成的状态
    CERTIFIED_FAIL,//实名认证失败的状态
}
