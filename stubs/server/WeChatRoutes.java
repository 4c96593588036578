// Stands in for WeChat's sign-in service (its OAuth "sns" API), which the app calls by URL
// (AppConfig.getWECHAT_TOKEN_URL_API, getWECHAT_USER_INFO_URL) and which can't be reached here:
// it trades a one-time code for an access token and the token for the WeChat user's profile,
// with WeChat's reply fields and its {errcode, errmsg} errors. The WeChat users and the app's id
// and secret come from the data file's "wechat" part.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Trades a one-time code from authorize for an access token, then that token for a copy of a user
 * from the data file; codes stay valid here until used, unlike WeChat, where an unused code
 * expires after a short time.
 */
public final class WeChatRoutes {

    private final State state;
    /** One-time code -> the openid of the WeChat user who allowed the sign-in. */
    private final Map<String, String> codes = new HashMap<>();
    /** Access token -> openid. */
    private final Map<String, String> tokens = new HashMap<>();

    private WeChatRoutes(State state) {
        this.state = state;
    }

    static WeChatRoutes register(Server server) {
        WeChatRoutes wechat = new WeChatRoutes(server.state);
        server.outsideRoute("wechat/sns/oauth2/access_token", wechat::accessToken);
        server.outsideRoute("wechat/sns/userinfo", wechat::userInfo);
        return wechat;
    }

    /**
     * What the WeChat app does when its user allows the app to sign in: a one-time code for that
     * user, which WeChat hands to the app's WXEntryActivity. Null for an unknown openid.
     */
    public String authorize(String openid) {
        synchronized (state) {
            if (user(openid) == null) {
                return null;
            }
            String code = state.token();
            codes.put(code, openid);
            return code;
        }
    }

    private JsonElement accessToken(Server.Request r) {
        JsonObject app = state.get("wechat").getAsJsonObject();
        if (!r.get("appid").equals(app.get("app_id").getAsString())) {
            return error(40013, "invalid appid");
        }
        if (!r.get("secret").equals(app.get("app_secret").getAsString())) {
            return error(40125, "invalid appsecret");
        }
        if (!r.get("grant_type").equals("authorization_code")) {
            return error(40002, "invalid grant_type");
        }
        String openid = codes.remove(r.get("code"));
        if (openid == null) {
            return error(40029, "invalid code");
        }
        String token = state.token();
        tokens.put(token, openid);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        // The token is reported to last 7200 seconds, yet this stub never expires it, unlike
        // WeChat, where an access token stops working after that time.
        reply.addProperty("expires_in", 7200);
        // This refresh token is never stored, so unlike WeChat's it cannot be traded for a new
        // access token here.
        reply.addProperty("refresh_token", state.token());
        reply.addProperty("openid", openid);
        reply.addProperty("scope", "snsapi_userinfo");
        reply.add("unionid", user(openid).get("unionid"));
        return reply;
    }

    private JsonElement userInfo(Server.Request r) {
        String openid = tokens.get(r.get("access_token"));
        if (openid == null) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!openid.equals(r.get("openid"))) {
            return error(40003, "invalid openid");
        }
        JsonObject reply = user(openid).deepCopy();
        reply.add("privilege", new JsonArray());
        return reply;
    }

    private JsonObject user(String openid) {
        for (JsonElement user : state.get("wechat").getAsJsonObject().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("openid").getAsString().equals(openid)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", code);
        reply.addProperty("errmsg", message);
        return reply;
    }
}
