// Stands in for the app's backend: the replacement server's state, kept in memory. It starts from
// one data file (countries, products, settings, seeded accounts) and then holds the accounts,
// tokens, last sign-ins and the outbox of messages the server would send by SMS or e-mail.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {

    /** A user plan: one product bought by the account; status is "active", "upcoming" or "expired". */
    public static class Plan {
        public int plan_id;
        public int product_id;
        public String status = "";
        public String start_date = "";
        public String end_date = "";
        public double data_left_mb;
    }

    public static class Account {
        public String user_id = "";
        public String support_id = "";
        public String mobile = "";
        public String mobile_country_id = "";
        public String country_id = "";
        public String pwd = "";
        public String email = "";
        public boolean email_verified;
        public boolean mobile_verified;
        public String fname = "";
        public String lname = "";
        public String referral_code = "";
        public String request_type = "0";
        public String language = "";
        public String googleid = "";
        public String fbid = "";
        public String wechat_openid = "";
        public String iccid = "";
        public String sku = "";
        public String chip_type = "CHIP";
        public String order_status = "NO";
        public double wallet_balance;
        /** The free data the account was given when it started, as the app shows it ("500 MB"). */
        public String free_data = "0 MB";
        public boolean wallet_intro_seen;
        public int logins;
        /** Refresh token -> the sign-in method that issued it. */
        public Map<String, String> refresh_tokens = new HashMap<>();
        public List<Plan> plans = new ArrayList<>();
    }

    /** A message the server would have sent; channel is "sms" or "email". */
    public static class Message {
        public final String channel;
        public final String to;
        public final String text;
        public final String link;
        public final String time;

        Message(String channel, String to, String text, String link) {
            this.channel = channel;
            this.to = to;
            this.text = text;
            this.link = link;
            this.time = now();
        }
    }

    /** A link token: "login" signs in, "reset" signs in for a new password, "verify" confirms an e-mail. */
    static class LinkToken {
        final String userId;
        final String purpose;
        final String channel;
        final String email;

        LinkToken(String userId, String purpose, String channel, String email) {
            this.userId = userId;
            this.purpose = purpose;
            this.channel = channel;
            this.email = email;
        }
    }

    /** The last sign-in on a device, as the last-login lookup returns it. */
    static class LastLogin {
        String type;
        String value;
        String country_id;
        String date;
        String refresh_token;
    }

    final JsonObject data;
    final String apiUser;
    public final List<Account> accounts;
    final Map<String, LinkToken> linkTokens = new HashMap<>();
    final Map<String, LastLogin> lastLogins = new HashMap<>();
    final List<Message> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastUserId = 1000;

    State(String dataFile) {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the data file " + dataFile, e);
        }
        apiUser = data.get("api_user").getAsString();
        accounts = new Gson().fromJson(data.get("accounts"), new TypeToken<List<Account>>() {
        }.getType());
        for (Account account : accounts) {
            lastUserId = Math.max(lastUserId, Integer.parseInt(account.user_id));
        }
        for (Account account : accounts) {
            fillIds(account);
        }
    }

    /** A new account with the next user id, its support id and a referral code of its own. */
    Account newAccount() {
        Account account = new Account();
        account.user_id = String.valueOf(++lastUserId);
        accounts.add(account);
        fillIds(account);
        return account;
    }

    private void fillIds(Account account) {
        if (account.support_id.isEmpty()) {
            account.support_id = String.format("GV%06d", Integer.parseInt(account.user_id));
        }
        while (account.referral_code.isEmpty() || find("referral_code", account.referral_code) != account) {
            account.referral_code = token().substring(0, 6).toUpperCase();
        }
    }

    /** The first account whose field (one of user_id, email, googleid, fbid, wechat_openid, referral_code) equals value. */
    Account find(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Account account : accounts) {
            String have;
            switch (field) {
                case "user_id": have = account.user_id; break;
                case "email": have = account.email; break;
                case "googleid": have = account.googleid; break;
                case "fbid": have = account.fbid; break;
                case "wechat_openid": have = account.wechat_openid; break;
                default: have = account.referral_code; break;
            }
            if (field.equals("email") ? value.equalsIgnoreCase(have) : value.equals(have)) {
                return account;
            }
        }
        return null;
    }

    Account findMobile(String countryId, String mobile) {
        for (Account account : accounts) {
            if (!mobile.isEmpty() && account.mobile.equals(mobile) && account.mobile_country_id.equals(countryId)) {
                return account;
            }
        }
        return null;
    }

    Account findRefreshToken(String token) {
        for (Account account : accounts) {
            if (!token.isEmpty() && account.refresh_tokens.containsKey(token)) {
                return account;
            }
        }
        return null;
    }

    JsonObject country(String id) {
        for (JsonElement country : data.getAsJsonArray("countries")) {
            if (country.getAsJsonObject().get("id").getAsString().equals(id)) {
                return country.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject product(int id) {
        for (JsonElement product : data.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("id").getAsInt() == id) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    /** The number in international form without "+", e.g. "6591234567". */
    String fullMobile(Account account) {
        JsonObject country = country(account.mobile_country_id);
        return account.mobile.isEmpty() || country == null ? account.mobile
                : country.get("prefix").getAsString() + account.mobile;
    }

    /** A fresh random token (32 hex digits). */
    String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    /**
     * Makes a link token and puts the link into the outbox. The link has the form the app's
     * MagicLinkActivity opens: {@code <garvivex.links>login?token=..} or {@code ..verify?token=..};
     * the base is the system property "garvivex.links" (default https://app-links.example/, the
     * app-link host of the manifest, so that the system hands the link to MagicLinkActivity).
     */
    Message sendLink(Account account, String purpose, String channel, String email, String text) {
        String token = token();
        linkTokens.put(token, new LinkToken(account.user_id, purpose, channel, email));
        String base = System.getProperty("garvivex.links", "https://app-links.example/");
        String link = (base.endsWith("/") ? base : base + "/")
                + (purpose.equals("verify") ? "verify" : "login") + "?token=" + token;
        String to = channel.equals("sms") ? "+" + fullMobile(account) : email;
        Message message = new Message(channel, to, text + " " + link, link);
        outbox.add(message);
        return message;
    }

    /** A JSON value from the data file by path, e.g. get("dashboard", "wallet"). */
    public JsonElement get(String... path) {
        JsonElement element = data;
        for (String key : path) {
            element = element != null && element.isJsonObject() ? element.getAsJsonObject().get(key) : null;
        }
        return element;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
