/*
 * Read-only profile of four strings, each null when the reply omits it; field names follow the
 * reply's keys, so renaming them breaks mapping.
 */
package com.garvivex.models.WeChat;

/**
 * WeChat user profile, as the WeChat userinfo call returns it.
 */
public class UserInfo {
    private String country;
    private String nickname;
    private String openid;
    private String unionid;

    public String getCountry() {
        return country;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
