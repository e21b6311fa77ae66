/*
 * The underscored field names match the reply's keys, so renaming them would leave the tokens
 * unfilled. data stays null when the reply has no tokens, so code is checked before the three
 * strings are read.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * Answer of a login or token refresh: the token type and the access and refresh tokens.
 */
public class VerificationLoginBean {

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
        private String token_type;
        private String access_token;
        private String refresh_token;

        public String getToken_type() {
            return token_type;
        }

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }
    }
}
