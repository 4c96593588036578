/*
 * Read-only; field names match the snake_case keys of the token reply, so renaming them breaks
 * mapping.
 */
package com.garvivex.models.WeChat;

/**
 * WeChat OAuth token answer: the access token and the user's openid.
 */
public class AccessToken {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
