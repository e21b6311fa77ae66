/*
 * Singleton that holds the token type, access token and refresh token both in fields and in
 * persistent storage under three keys. Setters and update write the field and storage together.
 * Getters return the field when it is non-empty and otherwise read storage, which is what restores
 * the values after a restart, when the fields start null.
 */
package com.fenvonix.fastprint.manager;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.util.SpUtils;

@Keep
public class TokenManager {

    private final String TOKEN_TYPE_KEY = "token_type_key";
    private final String ACCESS_TOKEN_KEY = "access_token_key";
    private final String REFRESH_TOKEN_KEY = "refresh_token_key";

    /**
     * 获得 access token。
     */
    public String getAccessToken() {
        // An empty in-memory value counts as unset, so the stored copy is returned instead.
        if (TextUtils.isEmpty(accessToken)) {

            return SpUtils.getDefault().getString(ACCESS_TOKEN_KEY);

        } else {
            return accessToken;
        }
    }

    /**
     * 获得 "类型 + 空格 + access token" 形式的 token。
     * eg. Bearer &lt;access_token&gt;
     */
    public String getBearerToKen() {
        // If either field is empty, both parts come from storage, never a field mixed with a
        // stored value. For example, after a restart with type Bearer and token abc stored, this
        // yields "Bearer abc".
        if (TextUtils.isEmpty(tokenType) || TextUtils.isEmpty(accessToken)) {
            return SpUtils.getDefault().getString(TOKEN_TYPE_KEY) + " "
                    + SpUtils.getDefault().getString(ACCESS_TOKEN_KEY);
        } else {
            return tokenType + " " + accessToken;
        }
    }

    /**
     * 获得 refresh token。
     */
    public String getRefreshToken() {
        if (TextUtils.isEmpty(refreshToken)) {
            return SpUtils.getDefault().getString(REFRESH_TOKEN_KEY);

        } else {
            return refreshToken;
        }
    }

    /**
     * 获得 token 类型。
     */
    public String getTokenType() {
        if (TextUtils.isEmpty(tokenType)) {
            return SpUtils.getDefault().getString(TOKEN_TYPE_KEY);
        } else {
            return tokenType;
        }
    }

    private static final TokenManager ourInstance = new TokenManager();

    public static TokenManager getInstance() {
        return ourInstance;
    }

    private TokenManager() {
    }

    private String accessToken;
    private String refreshToken;
    private String tokenType;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        SpUtils.getDefault().putString(ACCESS_TOKEN_KEY, accessToken);
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        SpUtils.getDefault().putString(REFRESH_TOKEN_KEY, refreshToken);
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
        SpUtils.getDefault().putString(TOKEN_TYPE_KEY, tokenType);
    }

    /**
     * 保存新的 token 信息至本地。
     *
     * @param tokenType    token 类型。
     * @param accessToken  access token。
     * @param refreshToken refresh token。
     */
    public void update(String tokenType, String accessToken, String refreshToken) {
        // All three fields are set before any storage write, and each value goes under its own
        // key.
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;

        SpUtils.getDefault().putString(TOKEN_TYPE_KEY, tokenType);
        SpUtils.getDefault().putString(ACCESS_TOKEN_KEY, accessToken);
        SpUtils.getDefault().putString(REFRESH_TOKEN_KEY, refreshToken);
    }

}
