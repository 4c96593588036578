// Stands in for the app's backend: the endpoints of the start (welcome content, country list,
// dashboard) and of signing in and setting up an account (logins, sign-up, links by SMS and
// e-mail, name, country, password). Every reply is computed from the request and State.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Map;

final class StartRoutes {

    static final String SIGNED_OUT = "Your session has ended. Please sign in again.";
    private static final String BAD_LINK = "This link has expired or was used already.";
    private static final String PASSWORD_RULE = "The password must have 6 to 15 characters.";

    private StartRoutes() {
    }

    static void register(Server server) {
        State st = server.state;
        server.route("welcome/content", r -> welcome(st, r));
        server.route("countries/*", r -> countries(st, r));
        server.route("login/last", r -> lastLogin(st, r));
        server.route("login/last/invalidate", r -> invalidate(st, r));
        server.route("login/mobile", r -> mobileLogin(st, r));
        server.route("login/token", r -> tokenLogin(st, r));
        server.route("login/refresh", r -> refreshLogin(st, r));
        server.route("login/google", r -> outsideLogin(st, r, "googleid", "google"));
        server.route("login/facebook", r -> outsideLogin(st, r, "fbid", "facebook"));
        server.route("login/wechat", r -> outsideLogin(st, r, "openid", "wechat"));
        server.route("login/whatsapp", r -> whatsapp(st, r));
        server.route("signup/mobile", r -> signUp(st, r));
        server.route("login/mobile/link", r -> mobileLink(st, r));
        server.route("login/email/link", r -> emailLink(st, r));
        server.route("email/add", r -> addEmail(st, r));
        server.route("email/validate", r -> validateEmail(st, r));
        server.route("user/name", r -> setName(st, r));
        server.route("user/country", r -> setCountry(st, r));
        server.route("user/password", r -> resetPassword(st, r));
        server.route("dashboard", r -> dashboard(st, r));
    }

    // Content

    private static JsonElement welcome(State st, Server.Request r) {
        JsonObject content = byLanguage(st.get("welcome"), r.get("ln")).getAsJsonObject();
        JsonObject reply = Server.ok("");
        reply.add("data", content.get("slides").deepCopy());
        reply.addProperty("privacy_url", r.base() + st.get("links", "privacy_url").getAsString());
        reply.addProperty("terms_url", r.base() + st.get("links", "terms_url").getAsString());
        reply.addProperty("login_note", content.get("login_note").getAsString());
        return reply;
    }

    /** A bare array: every country when the caller's date differs from the data's, else none. */
    private static JsonElement countries(State st, Server.Request r) {
        String updated = st.get("countries_updated").getAsString();
        JsonArray list = new JsonArray();
        if (r.rest.length > 0 && r.rest[0].equals(updated)) {
            return list;
        }
        for (JsonElement element : st.data.getAsJsonArray("countries")) {
            JsonObject country = element.getAsJsonObject().deepCopy();
            country.remove("region");
            country.addProperty("flag_url", r.base() + country.get("flag_url").getAsString());
            country.addProperty("last_updated_date", updated);
            list.add(country);
        }
        return list;
    }

    private static JsonElement whatsapp(State st, Server.Request r) {
        JsonObject reply = Server.ok(byLanguage(st.get("whatsapp", "text"), r.get("ln")).getAsString());
        reply.addProperty("recipient", st.get("whatsapp", "recipient").getAsString());
        return reply;
    }

    // Signing in

    private static JsonElement lastLogin(State st, Server.Request r) {
        State.LastLogin last = st.lastLogins.get(r.get("device_udid"));
        if (last == null) {
            return Server.fail("No recent sign-in on this device.");
        }
        JsonObject reply = Server.ok("");
        reply.add("data", new Gson().toJsonTree(last));
        return reply;
    }

    private static JsonElement invalidate(State st, Server.Request r) {
        String token = r.get("token");
        State.Account account = st.findRefreshToken(token);
        if (account == null) {
            return Server.fail("This sign-in is not saved any more.");
        }
        account.refresh_tokens.remove(token);
        State.LastLogin last = st.lastLogins.get(r.get("device_udid"));
        if (last != null && last.refresh_token.equals(token)) {
            last.refresh_token = "";
        }
        JsonObject reply = Server.ok("The saved sign-in was removed.");
        reply.add("data", last == null ? new JsonObject() : new Gson().toJsonTree(last));
        return reply;
    }

    private static JsonElement mobileLogin(State st, Server.Request r) {
        State.Account account = st.findMobile(r.get("country_id"), digits(r.get("mobile")));
        if (account == null || account.pwd.isEmpty() || !account.pwd.equals(r.get("pwd"))) {
            return Server.fail("The mobile number or password is wrong.");
        }
        return login(st, r, account, "mobile", null, false);
    }

    /** A sign-in link: "login" signs in, "reset" signs in and asks for a new password. */
    private static JsonElement tokenLogin(State st, Server.Request r) {
        State.LinkToken link = st.linkTokens.get(r.get("token"));
        if (link == null || link.purpose.equals("verify")) {
            return Server.fail(BAD_LINK);
        }
        st.linkTokens.remove(r.get("token"));
        State.Account account = st.find("user_id", link.userId);
        if (link.channel.equals("sms")) {
            account.mobile_verified = true;
        } else {
            account.email_verified = true;
        }
        return login(st, r, account, link.channel.equals("sms") ? "mobile" : "email", null,
                link.purpose.equals("reset"));
    }

    private static JsonElement refreshLogin(State st, Server.Request r) {
        String token = r.get("refresh_token");
        State.Account account = st.findRefreshToken(token);
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        return login(st, r, account, account.refresh_tokens.get(token), token, false);
    }

    /** Google, Facebook and WeChat: the account with that id, else the one with that e-mail, else a new one. */
    private static JsonElement outsideLogin(State st, Server.Request r, String idParam, String method) {
        String id = r.get(idParam);
        if (id.isEmpty()) {
            return Server.fail("The " + method + " sign-in gave no account id.");
        }
        State.Account account = st.find(method.equals("wechat") ? "wechat_openid" : idParam, id);
        if (account == null) {
            account = st.find("email", r.get("email"));
        }
        if (account == null) {
            account = st.newAccount();
            account.email = r.get("email");
            account.email_verified = !account.email.isEmpty();
            account.fname = method.equals("wechat") ? r.get("name") : r.get("fname");
            account.lname = r.get("lname");
        }
        if (method.equals("google")) {
            account.googleid = id;
        } else if (method.equals("facebook")) {
            account.fbid = id;
        } else {
            account.wechat_openid = id;
        }
        return login(st, r, account, method, null, false);
    }

    /**
     * The login reply: the user's fields both flat and under "user", the refresh token (a new one
     * unless the caller signed in with one) and the last-login fields; the device's last sign-in
     * is recorded for the last-login lookup. Request type "1" (the app then asks for a new
     * password, which user/password takes only then) is for a sign-in by a reset link; any other
     * sign-in ends a reset that was not finished.
     */
    private static JsonObject login(State st, Server.Request r, State.Account account, String method, String token,
                                    boolean forNewPassword) {
        account.request_type = forNewPassword ? "1" : "0";
        if (token == null) {
            token = st.token();
            account.refresh_tokens.put(token, method);
        }
        boolean firstLogin = account.logins++ == 0;
        if (!r.get("ln").isEmpty()) {
            account.language = r.get("ln");
        }
        String mobile = account.mobile.isEmpty() ? "" : st.fullMobile(account);
        State.LastLogin last = new State.LastLogin();
        last.type = method;
        last.value = method.equals("mobile") ? mobile : account.email.isEmpty() ? account.fname : account.email;
        last.country_id = account.mobile_country_id;
        last.date = State.now();
        last.refresh_token = token;
        if (!r.get("device_udid").isEmpty()) {
            st.lastLogins.put(r.get("device_udid"), last);
        }
        JsonObject user = Server.ok("");
        user.addProperty("user_id", account.user_id);
        user.addProperty("support_id", account.support_id);
        user.addProperty("fname", account.fname);
        user.addProperty("lname", account.lname);
        user.addProperty("email", account.email);
        user.addProperty("country_id", account.country_id);
        user.addProperty("language", account.language);
        user.addProperty("mypromocode", account.referral_code);
        user.addProperty("newuser", firstLogin ? "1" : "0");
        user.addProperty("freedatagiven", account.free_data);
        user.addProperty("request_type", account.request_type);
        user.addProperty("mobile_verification", account.mobile_verified ? "1" : "0");
        user.addProperty("refresh_token", token);
        user.addProperty("order_status", account.order_status);
        user.addProperty("login_source", method);
        JsonObject reply = user.deepCopy();
        reply.add("user", user);
        reply.addProperty("last_email", account.email);
        reply.addProperty("last_nologin", mobile);
        reply.addProperty("last_fname", account.fname);
        reply.addProperty("last_lname", account.lname);
        reply.addProperty("last_login_method", method);
        reply.addProperty("last_mcc_id", account.mobile_country_id);
        return reply;
    }

    // Sign-up and links

    private static JsonElement signUp(State st, Server.Request r) {
        String mobile = digits(r.get("mobile"));
        String countryId = r.get("country_id");
        JsonObject country = st.country(countryId);
        if (mobile.length() < 5 || country == null || !country.get("country_allowed").getAsString().equals("1")) {
            return Server.fail("Please enter a valid mobile number and country.");
        }
        if (!passwordFits(r.get("pwd"))) {
            return Server.fail(PASSWORD_RULE);
        }
        if (st.findMobile(countryId, mobile) != null) {
            return Server.fail("This mobile number is already registered. Please sign in.");
        }
        State.Account account = st.newAccount();
        account.mobile = mobile;
        account.mobile_country_id = countryId;
        account.pwd = r.get("pwd");
        account.language = r.get("ln");
        HelpRewardsRoutes.signedUp(st, account, r.get("referral_code"));
        State.Message sms = st.sendLink(account, "login", "sms", "", "Welcome! Tap to sign in:");
        return Server.ok("We sent a sign-in link by SMS to " + sms.to + ".");
    }

    private static JsonElement mobileLink(State st, Server.Request r) {
        State.Account account = st.findMobile(r.get("country_id"), digits(r.get("mobile")));
        if (account == null) {
            return Server.fail("No account uses this mobile number. Please sign up.");
        }
        State.Message sms = st.sendLink(account, "reset", "sms", "", "Tap to sign in and choose a new password:");
        return Server.ok("We sent a link by SMS to " + sms.to + ".");
    }

    /** Signs in by e-mail; an address that no account has yet starts a new account. */
    private static JsonElement emailLink(State st, Server.Request r) {
        String email = r.get("email");
        if (!isEmail(email)) {
            return Server.fail("Please enter a valid e-mail address.");
        }
        State.Account account = st.find("email", email);
        if (account == null) {
            account = st.newAccount();
            account.email = email;
            account.language = r.get("ln");
        }
        st.sendLink(account, "login", "email", account.email, "Tap to sign in:");
        return Server.ok("We sent a sign-in link to " + email + ".");
    }

    private static JsonElement addEmail(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        String email = r.get("email");
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        if (!isEmail(email)) {
            return Server.fail("Please enter a valid e-mail address.");
        }
        State.Account other = st.find("email", email);
        if (other != null && other != account) {
            return Server.fail("This e-mail address belongs to another account.");
        }
        account.email = email;
        account.email_verified = false;
        st.sendLink(account, "verify", "email", email, "Tap to verify your e-mail address:");
        return Server.ok("We sent a link to " + email + ". Tap it to verify your e-mail address.");
    }

    /**
     * The token names the account; the app also sends the signed-in uid, which may be absent (the
     * link opened while signed out) but may not be another account's.
     */
    private static JsonElement validateEmail(State st, Server.Request r) {
        State.LinkToken link = st.linkTokens.get(r.get("token"));
        if (link == null || !link.purpose.equals("verify")
                || !(r.get("uid").isEmpty() || link.userId.equals(r.get("uid")))) {
            return Server.fail(BAD_LINK);
        }
        st.linkTokens.remove(r.get("token"));
        State.Account account = st.find("user_id", link.userId);
        account.email = link.email;
        account.email_verified = true;
        return Server.ok("Your e-mail address is verified.");
    }

    // Account set-up

    private static JsonElement setName(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        if (r.get("fname").isEmpty() || r.get("lname").isEmpty()) {
            return Server.fail("Please enter your first and last name.");
        }
        account.fname = r.get("fname");
        account.lname = r.get("lname");
        return Server.ok("Your name was saved.");
    }

    private static JsonElement setCountry(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        JsonObject country = st.country(r.get("country_id"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        if (country == null) {
            return Server.fail("Please choose a country from the list.");
        }
        account.country_id = r.get("country_id");
        return Server.ok("Your country is " + country.get("name").getAsString() + ".");
    }

    private static JsonElement resetPassword(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        if (!account.request_type.equals("1")) {
            return Server.fail("Open the link we sent you to choose a new password.");
        }
        if (!passwordFits(r.get("pwd"))) {
            return Server.fail(PASSWORD_RULE);
        }
        account.pwd = r.get("pwd");
        account.request_type = "0";
        return Server.ok("Your password was changed.");
    }

    // Home

    /**
     * The data file's dashboard settings and links, with the user's own part computed: user,
     * starter pack, membership, balances, current plan, wallet and the cards that depend on them.
     * An unknown uid gives "ERROR", which the app takes as a forced sign-out.
     */
    private static JsonElement dashboard(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        if (r.get("seen_intro").equals("1")) {
            account.wallet_intro_seen = true;
        }
        JsonObject reply = st.get("dashboard").getAsJsonObject().deepCopy();
        reply.addProperty("status", "OK");
        reply.addProperty("msg", "");
        for (Map.Entry<String, JsonElement> link : st.get("links").getAsJsonObject().entrySet()) {
            reply.addProperty(link.getKey(), r.base() + link.getValue().getAsString());
        }
        reply.addProperty("support_id", account.support_id);
        reply.addProperty("support_number", st.get("support_number").getAsString());
        JsonObject country = st.country(account.country_id);
        String countryName = country == null ? "" : country.get("name").getAsString();
        JsonObject user = new JsonObject();
        user.addProperty("fname", account.fname);
        user.addProperty("lname", account.lname);
        user.addProperty("email", account.email);
        user.addProperty("mobile", account.mobile.isEmpty() ? "" : st.fullMobile(account));
        user.addProperty("country", countryName);
        user.addProperty("referral_code", account.referral_code);
        user.addProperty("group", "");
        reply.add("user", user);
        reply.addProperty("home_country", countryName);
        reply.addProperty("fbid", account.fbid);
        reply.addProperty("googleid", account.googleid);
        reply.addProperty("order_status", account.order_status);

        boolean hasPack = !account.iccid.isEmpty();
        reply.addProperty("starterpack_status", hasPack ? "YES" : "NO");
        JsonObject pack = new JsonObject();
        pack.addProperty("iccid", account.iccid);
        pack.addProperty("sku", account.sku);
        pack.addProperty("chip_type", account.chip_type);
        pack.addProperty("activation_code", SimRoutes.activationCode(st, account));
        pack.addProperty("trial_pack_status", "NO");
        pack.addProperty("trial_status", "NO");
        pack.addProperty("value", "");
        reply.add("starterpack_type", pack);
        double unlocked = 0;
        double locked = 0;
        State.Plan current = null;
        for (State.Plan plan : account.plans) {
            if (plan.status.equals("active")) {
                unlocked += plan.data_left_mb;
                current = current == null ? plan : current;
            } else if (plan.status.equals("upcoming")) {
                locked += plan.data_left_mb;
            }
        }
        // The membership is the current plan: its dates and the days left until it ends.
        JsonObject dates = new JsonObject();
        dates.addProperty("start_date", current == null ? "" : current.start_date);
        dates.addProperty("end_date", current == null ? "" : current.end_date);
        JsonObject membership = new JsonObject();
        membership.addProperty("status", current == null ? "NO" : "YES");
        membership.addProperty("subscription", "OFF");
        membership.addProperty("daysleft", current == null ? 0
                : ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(current.end_date)));
        membership.add("dates", dates);
        reply.add("membership", membership);

        JsonObject balance = new JsonObject();
        balance.add("unlockedbalance", amount(unlocked));
        balance.add("lockedbalance", amount(locked));
        reply.add("balance", balance);
        reply.add("userplan", userPlan(st, current));
        reply.add("subscription_list", MyPlanRoutes.subscriptions(st, account));

        JsonObject wallet = reply.getAsJsonObject("wallet");
        wallet.addProperty("balance", String.format(Locale.ROOT, "%.2f", account.wallet_balance));
        wallet.addProperty("balance_value", String.format(Locale.ROOT, "%.2f", account.wallet_balance));
        wallet.addProperty("show_intro", account.wallet_intro_seen ? "0" : "1");
        reply.addProperty("show_my_plan_card", account.plans.isEmpty() ? 0 : 1);
        reply.addProperty("show_starter_pack_card", hasPack ? 0 : 1);
        reply.addProperty("show_link_starter_pack", hasPack ? 0 : 1);
        reply.addProperty("show_x_manager_card", hasPack ? 1 : 0);
        reply.add("featured_card", HelpRewardsRoutes.featuredCard(st, r, account));
        AccountRoutes.dashboard(st, r, account, reply);
        return reply;
    }

    /** The dashboard's current plan: status 0 when there is none. */
    private static JsonObject userPlan(State st, State.Plan plan) {
        JsonObject reply = new JsonObject();
        JsonObject guide = new JsonObject();
        guide.addProperty("status", false);
        reply.add("setup_guide", guide);
        if (plan == null) {
            reply.addProperty("status", 0);
            reply.addProperty("start_date", "");
            reply.addProperty("end_date", "");
            reply.add("balance", amount(0));
            return reply;
        }
        JsonObject product = st.product(plan.product_id);
        reply.addProperty("status", 1);
        reply.addProperty("status_value", "Active");
        reply.addProperty("plan_id", plan.plan_id);
        reply.addProperty("plan_title", product.get("title").getAsString());
        reply.addProperty("plan_description", product.get("days").getAsInt() + " days");
        reply.addProperty("plan_type", product.get("type").getAsString());
        reply.addProperty("start_date", AccountRoutes.dateTime(plan.start_date, "00:00:00"));
        reply.addProperty("end_date", AccountRoutes.dateTime(plan.end_date, "23:59:59"));
        reply.addProperty("unlimited", 0);
        reply.addProperty("balance_title", "Data left");
        reply.add("balance", amount(plan.data_left_mb));
        return reply;
    }

    /** A data amount as the app shows it: {"data":"1.46","unit":"GB"} from 1500 MB. */
    private static JsonObject amount(double mb) {
        JsonObject amount = new JsonObject();
        amount.addProperty("data", String.format(Locale.ROOT, "%.2f", mb >= 1024 ? mb / 1024 : mb));
        amount.addProperty("unit", mb >= 1024 ? "GB" : "MB");
        return amount;
    }

    // Helpers

    /** The entry for the language, else the "en-us" one. */
    static JsonElement byLanguage(JsonElement byLanguage, String ln) {
        JsonObject map = byLanguage.getAsJsonObject();
        return map.has(ln) ? map.get(ln) : map.get("en-us");
    }

    /** The digits of a phone number, without leading zeros. */
    private static String digits(String number) {
        return number.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    /** The app's rule for a new password (SignupMobileActivity, ResetPasswordActivity). */
    private static boolean passwordFits(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 15;
    }

    private static boolean isEmail(String text) {
        return text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
