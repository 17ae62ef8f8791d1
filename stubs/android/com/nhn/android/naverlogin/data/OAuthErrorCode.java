// Stand-in for the Naver login SDK's OAuthErrorCode.
package com.nhn.android.naverlogin.data;

/**
 * Only two of the Naver SDK's codes.
 */
public enum OAuthErrorCode {
    NONE("", ""),
    CLIENT_USER_CANCEL("user_cancel", "user cancel");

    private final String code, desc;

    OAuthErrorCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
