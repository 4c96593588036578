// Stands in for the app's backend: support, the FAQ, referrals, page content, loyalty programs,
// the card holder benefit and the partners' mini apps. What users do here is kept in State's
// data under its own keys: "support_requests" (messages to support with their pictures),
// "referral_signups" (sign-ups that carried another account's referral code; StartRoutes'
// sign-up calls signedUp), "loyalty_links" (member numbers linked to programs) and
// "mastercard_redemptions" (checked cards and their steps). Users in the benefit's countries get
// its featured card on the dashboard (StartRoutes' dashboard calls featuredCard).
//
// Card eligibility: the app sends the card number only as AppUtils.encode5t2FTS gives it. The
// server never decodes that value: it encodes each of its eligible numbers the same way (encode
// below) and compares the results.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

/**
 * Binds each route path to a handler that shares the server's one State, so the JSON arrays a
 * handler appends to, edits or removes from in place are what later calls read back. The benefit
 * calls depend on order: the eligibility call must first create a redemption for the caller,
 * because the later calls find it only by the caller's uid, and most of them also by the
 * redemption_id the eligibility call returned. Loyalty calls return their own success/message/data
 * envelope and check the access key before looking up the user, while the other calls answer
 * through Server.ok and Server.fail.
 */
final class HelpRewardsRoutes {

    private static final String SIGNED_OUT = "Your session has ended. Please sign in again.";
    private static final String UNKNOWN = "We could not find this benefit. Please check your card first.";

    private HelpRewardsRoutes() {
    }

    static void register(Server server) {
        State st = server.state;
        server.route("support", r -> support(st, r));
        server.route("faq", r -> faq(st, r));
        server.route("referral/history", r -> history(st, r));
        server.route("referral/apply/*", r -> apply(st, r));
        server.route("content/page", r -> page(st, r));
        server.route("loyalty", r -> programs(st, r));
        server.route("loyalty/link", r -> link(st, r, true));
        server.route("loyalty/unlink", r -> link(st, r, false));
        server.route("mastercard/eligibility", r -> eligibility(st, r));
        server.route("mastercard/redeem", r -> redeem(st, r));
        server.route("mastercard/unlock-instructions", r -> instructions(st, r));
        server.route("mastercard/unlocked", r -> unlocked(st, r));
        server.route("mastercard/steps", r -> steps(st, r));
        server.route("miniapps", r -> miniApps(st, r));
    }

    // Support and FAQ

    /** A message to support; the pictures (part "userFiles[]") are kept Base64-encoded. */
    private static JsonElement support(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("user_id"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        if (r.get("comment").isEmpty() && r.get("question").isEmpty()) {
            return Server.fail("Please tell us what the problem is.");
        }
        JsonObject request = new JsonObject();
        request.addProperty("id", st.get("support_requests").getAsJsonArray().size() + 1);
        request.addProperty("user_id", account.user_id);
        request.addProperty("email", r.get("email"));
        request.addProperty("comment", r.get("comment"));
        request.addProperty("question", r.get("question"));
        JsonArray pictures = new JsonArray();
        for (byte[] picture : r.files.getOrDefault("userFiles[]", Collections.<byte[]>emptyList())) {
            pictures.add(Base64.getEncoder().encodeToString(picture));
        }
        request.add("pictures", pictures);
        request.addProperty("date", State.now());
        st.get("support_requests").getAsJsonArray().add(request);
        return Server.ok("Thank you. We received your message (ticket " + request.get("id").getAsInt()
                + ") and will reply to " + r.get("email") + ".");
    }

    /** The questions of the caller's language ("ln"), else the English ones. */
    private static JsonElement faq(State st, Server.Request r) {
        JsonArray questions = new JsonArray();
        for (JsonElement question : StartRoutes.byLanguage(st.get("faq"), r.get("ln")).getAsJsonArray()) {
            JsonObject item = question.getAsJsonObject().deepCopy();
            JsonObject img = new JsonObject();
            img.addProperty("status", false);
            item.add("img", img);
            questions.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", questions.size() > 0);
        data.add("faq", questions);
        JsonObject reply = Server.ok("");
        reply.add("data", data);
        return reply;
    }

    // Referrals

    /** Records that account signed up with referralCode, when that code is another account's. */
    static void signedUp(State st, State.Account account, String referralCode) {
        State.Account referrer = st.find("referral_code", referralCode);
        if (referrer != null && referrer != account) {
            JsonObject signUp = new JsonObject();
            signUp.addProperty("referral_code", referrer.referral_code);
            signUp.addProperty("user_id", account.user_id);
            signUp.addProperty("date", State.now().substring(0, 10));
            st.get("referral_signups").getAsJsonArray().add(signUp);
        }
    }

    /**
     * rest: the account's own referral code, then a friend's. It is recorded as a sign-up with the
     * friend's code is, so it shows in the friend's history.
     */
    private static JsonElement apply(State st, Server.Request r) {
        State.Account account = st.find("referral_code", r.rest[0]);
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        State.Account friend = r.rest.length > 1 ? st.find("referral_code", r.rest[1]) : null;
        if (friend == null || friend == account) {
            return Server.fail("This referral code is not valid.");
        }
        signedUp(st, account, friend.referral_code);
        return Server.ok("The referral code of " + name(friend) + " is applied.");
    }

    private static JsonElement history(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject promotion = st.get("dashboard", "referral_promotion").getAsJsonObject();
        int value = promotion.get("value").getAsInt();
        String unit = promotion.get("unit").getAsString();
        JsonArray referrals = new JsonArray();
        for (JsonElement element : st.get("referral_signups").getAsJsonArray()) {
            JsonObject signUp = element.getAsJsonObject();
            if (signUp.get("referral_code").getAsString().equals(account.referral_code)) {
                State.Account friend = st.find("user_id", signUp.get("user_id").getAsString());
                JsonObject referral = new JsonObject();
                referral.addProperty("name", name(friend));
                referral.addProperty("date", signUp.get("date").getAsString());
                referral.addProperty("data", value + " " + unit);
                referrals.add(referral);
            }
        }
        JsonObject reply = Server.ok("");
        reply.addProperty("total", referrals.size() * value + " " + unit);
        reply.add("referrals", referrals);
        return reply;
    }

    /** The friend's name, or while it has none the last four digits of its mobile number. */
    private static String name(State.Account friend) {
        String name = (friend.fname + " " + friend.lname).trim();
        return !name.isEmpty() ? name : "****" + friend.mobile.substring(Math.max(0, friend.mobile.length() - 4));
    }

    // Page content

    /** The page's promotion block from the data (its image urls are paths on this server), else one turned off. */
    private static JsonElement page(State st, Server.Request r) {
        JsonElement content = st.get("page_content", r.get("page_id"));
        JsonObject promotion = new JsonObject();
        promotion.addProperty("status", content != null);
        if (content != null) {
            promotion.addProperty("label", content.getAsJsonObject().get("label").getAsString());
            promotion.add("data", content.getAsJsonObject().getAsJsonArray("data").deepCopy());
            for (JsonElement image : promotion.getAsJsonArray("data")) {
                image.getAsJsonObject().addProperty("url", r.base() + image.getAsJsonObject().get("url").getAsString());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("page_id", r.get("page_id"));
        data.add("promotional_info", promotion);
        JsonObject reply = Server.ok("");
        reply.add("data", data);
        return reply;
    }

    // Loyalty programs (their own envelope {success, message, data}, and the app's access key)

    private static JsonElement programs(State st, Server.Request r) {
        String refused = refused(st, r);
        if (refused != null) {
            return reply(false, refused, null);
        }
        JsonArray list = new JsonArray();
        for (JsonElement program : st.get("loyalty_programs").getAsJsonArray()) {
            list.add(item(st, program.getAsJsonObject(), r.get("user_id")));
        }
        return reply(true, "", list);
    }

    /** Links the user to the program with a member number, or unlinks it. */
    private static JsonElement link(State st, Server.Request r, boolean link) {
        JsonObject program = null;
        for (JsonElement element : st.get("loyalty_programs").getAsJsonArray()) {
            if (element.getAsJsonObject().get("lp_id").getAsString().equals(r.get("lp_id"))) {
                program = element.getAsJsonObject();
            }
        }
        String refused = refused(st, r);
        if (refused == null && program == null) {
            refused = "This loyalty program is not offered any more.";
        }
        if (refused != null) {
            return reply(false, refused, null);
        }
        String title = program.get("title").getAsString();
        JsonObject current = currentLink(st, r.get("user_id"), r.get("lp_id"));
        if (link == (current != null)) {
            return reply(false, "Your account is " + (link ? "already" : "not") + " linked to " + title + ".", null);
        }
        if (link) {
            JsonObject added = new JsonObject();
            added.addProperty("user_id", r.get("user_id"));
            added.addProperty("lp_id", r.get("lp_id"));
            added.addProperty("member_id", r.get("member_id"));
            added.addProperty("date", State.now());
            st.get("loyalty_links").getAsJsonArray().add(added);
        } else {
            st.get("loyalty_links").getAsJsonArray().remove(current);
        }
        return reply(true, "Your account is " + (link ? "now" : "no longer") + " linked to " + title + ".",
                item(st, program, r.get("user_id")));
    }

    /** Why the call is refused (a wrong access key, an unknown user), or null. */
    private static String refused(State st, Server.Request r) {
        if (!r.get("Access_key").equals(st.get("loyalty_access_key").getAsString())) {
            return "This client may not use the loyalty programs.";
        }
        return st.find("user_id", r.get("user_id")) == null ? SIGNED_OUT : null;
    }

    private static JsonObject currentLink(State st, String userId, String lpId) {
        for (JsonElement element : st.get("loyalty_links").getAsJsonArray()) {
            JsonObject link = element.getAsJsonObject();
            if (link.get("user_id").getAsString().equals(userId) && link.get("lp_id").getAsString().equals(lpId)) {
                return link;
            }
        }
        return null;
    }

    /** A program as the user sees it: its member number (null when not linked) and the button to link or unlink. */
    private static JsonObject item(State st, JsonObject program, String userId) {
        JsonObject item = program.deepCopy();
        JsonObject link = currentLink(st, userId, program.get("lp_id").getAsString());
        item.add("member_id", link == null ? null : link.get("member_id"));
        JsonObject button = new JsonObject();
        button.addProperty("title", link == null ? "Link account" : "Unlink account");
        button.addProperty("bg_color", link == null ? "#FF2E27" : "");
        button.addProperty("border_color", "#FF2E27");
        button.addProperty("text_color", link == null ? "#FFFFFF" : "#FF2E27");
        button.addProperty("redirect", "");
        button.addProperty("action", link == null ? 1 : 2);
        item.add("button", button);
        return item;
    }

    private static JsonObject reply(boolean success, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    // Card holder benefit

    /**
     * The dashboard's featured card: on for a user whose country is one of the campaign's, with a
     * button to check a card, or once one was checked, to follow its redemption.
     */
    static JsonObject featuredCard(State st, Server.Request r, State.Account account) {
        JsonObject campaign = st.get("mastercard").getAsJsonObject();
        boolean offered = campaign.getAsJsonArray("countries").contains(new JsonPrimitive(account.country_id));
        JsonObject card = new JsonObject();
        card.addProperty("enable", offered);
        if (!offered) {
            return card;
        }
        JsonObject redemption = latest(st, account.user_id);
        JsonObject data = new JsonObject();
        for (String key : new String[] {"title", "desc", "bg_color", "text_color"}) {
            data.add(key, campaign.get(key));
        }
        data.addProperty("tnc", r.base() + "web/card-benefit/terms");
        data.addProperty("check_mc", true);
        data.add("button", redemption == null ? button("Check my card", "40", true) : button("See my progress", "41", true));
        JsonObject faq = new JsonObject();
        faq.addProperty("status", true);
        faq.addProperty("title", "Benefit FAQ");
        faq.addProperty("url", r.base() + "web/card-benefit/faq");
        data.add("faq", faq);
        data.add("banner", campaign.get("banner").deepCopy());
        JsonObject ids = new JsonObject();
        ids.addProperty("redemption_id", redemption == null ? 0 : redemption.get("redemption_id").getAsInt());
        ids.add("allowed_countries", countries(st));
        ids.add("updated_countries", new JsonArray());
        data.add("redemption", ids);
        card.add("data", data);
        return card;
    }

    /** A known card number starts (or, for the same user, finds again) a redemption. */
    private static JsonElement eligibility(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        boolean known = false;
        for (JsonElement number : st.get("mastercard", "cards").getAsJsonArray()) {
            known |= encode(number.getAsString()).equals(r.get("pan"));
        }
        JsonObject redemption = null;
        for (JsonElement element : st.get("mastercard_redemptions").getAsJsonArray()) {
            redemption = element.getAsJsonObject().get("pan").getAsString().equals(r.get("pan")) ? element.getAsJsonObject() : redemption;
        }
        if (!known || redemption != null && !redemption.get("user_id").getAsString().equals(account.user_id)) {
            JsonObject reply = Server.fail(known ? "This card was used for the benefit already."
                    : "This card is not eligible for the benefit.");
            reply.add("button", button("Contact support", "10", false));
            return reply;
        }
        if (redemption == null) {
            redemption = new JsonObject();
            redemption.addProperty("redemption_id", 7001 + st.get("mastercard_redemptions").getAsJsonArray().size());
            redemption.addProperty("user_id", account.user_id);
            redemption.addProperty("pan", r.get("pan"));
            redemption.addProperty("email", r.get("email"));
            redemption.addProperty("phone_unlocked", false);
            redemption.addProperty("redeemed", false);
            redemption.addProperty("date", State.now());
            st.get("mastercard_redemptions").getAsJsonArray().add(redemption);
        }
        boolean hasPack = !account.iccid.isEmpty();
        JsonObject reply = Server.ok("");
        reply.add("redemption_id", redemption.get("redemption_id"));
        reply.addProperty("title", "Your card is eligible");
        reply.addProperty("desc", "You get the " + product(st).get("title").getAsString() + " plan for free.");
        reply.addProperty("button_title", hasPack ? "Redeem my data plan" : "Get my starter pack");
        reply.addProperty("button_desc", hasPack ? "The plan is added to your starter pack."
                : "The plan is added once your starter pack is linked.");
        reply.addProperty("have_starter_pack", hasPack);
        return reply;
    }

    /** Adds the campaign's plan to the user's linked starter pack, once. */
    private static JsonElement redeem(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        JsonObject redemption = own(st, r);
        if (account == null || redemption == null) {
            return Server.fail(account == null ? SIGNED_OUT : UNKNOWN);
        }
        if (account.iccid.isEmpty() || redemption.get("redeemed").getAsBoolean()) {
            return Server.fail(account.iccid.isEmpty() ? "Please link your starter pack first."
                    : "This benefit was redeemed already.");
        }
        State.Plan plan = new State.Plan();
        for (State.Account each : st.accounts) {
            for (State.Plan other : each.plans) {
                plan.plan_id = Math.max(plan.plan_id, other.plan_id + 1);
            }
        }
        plan.product_id = product(st).get("id").getAsInt();
        plan.status = "upcoming";
        plan.data_left_mb = product(st).get("data_mb").getAsDouble();
        account.plans.add(plan);
        redemption.addProperty("redeemed", true);
        JsonObject reply = Server.ok("Your free plan was added to My plans.");
        reply.add("button", button("My plans", "19", true));
        return reply;
    }

    /** How to unlock each type of phone, one page per language; the confirm button while not confirmed. */
    private static JsonElement instructions(State st, Server.Request r) {
        JsonObject campaign = st.get("mastercard").getAsJsonObject();
        JsonArray types = new JsonArray();
        for (Map.Entry<String, JsonElement> type : campaign.getAsJsonObject("phone_types").entrySet()) {
            JsonArray languages = new JsonArray();
            for (Map.Entry<String, JsonElement> language : campaign.getAsJsonObject("languages").entrySet()) {
                JsonObject page = new JsonObject();
                page.add("title", language.getValue());
                page.addProperty("url", r.base() + "web/card-benefit/unlock/" + type.getKey() + "/" + language.getKey());
                languages.add(page);
            }
            JsonObject item = new JsonObject();
            item.add("title", type.getValue());
            item.add("language", languages);
            types.add(item);
        }
        JsonObject reply = Server.ok("");
        reply.addProperty("title", "How to unlock your phone");
        reply.addProperty("desc", "Choose your phone and a language to read the steps.");
        reply.addProperty("note", "The SIM works only in a phone that is not locked to one network.");
        reply.add("unlock_type", types);
        JsonObject redemption = own(st, r);
        if (redemption != null && !redemption.get("phone_unlocked").getAsBoolean()) {
            reply.addProperty("button_title", "My phone is unlocked");
            reply.addProperty("button_desc", "Tell us once your phone is unlocked.");
        }
        return reply;
    }

    private static JsonElement unlocked(State st, Server.Request r) {
        JsonObject redemption = own(st, r);
        if (redemption == null) {
            return Server.fail(UNKNOWN);
        }
        redemption.addProperty("phone_unlocked", true);
        JsonObject reply = Server.ok("Thank you. Your phone is ready for the SIM.");
        reply.add("button", button("See my progress", "41", true));
        return reply;
    }

    /** The steps of the user's latest redemption; the first one not done is the next. */
    private static JsonElement steps(State st, Server.Request r) {
        JsonObject redemption = latest(st, r.get("uid"));
        if (redemption == null) {
            return Server.fail(UNKNOWN);
        }
        boolean unlocked = redemption.get("phone_unlocked").getAsBoolean();
        boolean redeemed = redemption.get("redeemed").getAsBoolean();
        JsonObject unlock = button("How to unlock", "42", false);
        JsonArray steps = new JsonArray();
        steps.add(step("Card checked", "Your card is eligible for the benefit.", true, false, null));
        steps.add(step("Phone unlocked", "The SIM needs a phone that is not locked to one network.",
                unlocked, !unlocked, unlocked ? null : unlock));
        steps.add(step("Data plan redeemed", "The free plan is added to your starter pack.",
                redeemed, unlocked && !redeemed, null));
        JsonObject reply = Server.ok("");
        reply.add("redemption_id", redemption.get("redemption_id"));
        reply.addProperty("order_id", 0);
        reply.add("allowed_countries", countries(st));
        reply.add("updated_countries", new JsonArray());
        reply.add("steps", steps);
        if (!unlocked) {
            reply.addProperty("button_desc", "Next: unlock your phone.");
            reply.add("button", unlock);
        }
        return reply;
    }

    /**
     * A value as AppUtils.encode5t2FTS gives it: five rounds of Base64 without padding, in lines of
     * 76 characters each ending in a line feed (as Android's Base64 writes them), then reversed;
     * trimmed as the server reads parameters.
     */
    private static String encode(String value) {
        String text = value;
        for (int round = 0; round < 5; round++) {
            String base64 = Base64.getEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder lines = new StringBuilder();
            for (int at = 0; at < base64.length(); at += 76) {
                lines.append(base64, at, Math.min(base64.length(), at + 76)).append('\n');
            }
            text = lines.reverse().toString();
        }
        return text.trim();
    }

    /** The caller's redemption named by redemption_id, or null. */
    private static JsonObject own(State st, Server.Request r) {
        for (JsonElement element : st.get("mastercard_redemptions").getAsJsonArray()) {
            JsonObject redemption = element.getAsJsonObject();
            if (redemption.get("redemption_id").getAsString().equals(r.get("redemption_id"))
                    && redemption.get("user_id").getAsString().equals(r.get("uid"))) {
                return redemption;
            }
        }
        return null;
    }

    private static JsonObject latest(State st, String userId) {
        JsonObject latest = null;
        for (JsonElement element : st.get("mastercard_redemptions").getAsJsonArray()) {
            latest = element.getAsJsonObject().get("user_id").getAsString().equals(userId) ? element.getAsJsonObject() : latest;
        }
        return latest;
    }

    private static JsonObject product(State st) {
        return st.product(st.get("mastercard", "product_id").getAsInt());
    }

    private static JsonArray countries(State st) {
        JsonArray countries = new JsonArray();
        for (JsonElement id : st.get("mastercard", "countries").getAsJsonArray()) {
            countries.add(st.country(id.getAsString()).deepCopy());
        }
        return countries;
    }

    /** A button as the app draws it: filled, or outlined when not. */
    private static JsonObject button(String title, String redirect, boolean filled) {
        JsonObject button = new JsonObject();
        button.addProperty("title", title);
        button.addProperty("bg_color", filled ? "#FF5F00" : "");
        button.addProperty("border_color", "#FF5F00");
        button.addProperty("text_color", filled ? "#FFFFFF" : "#FF5F00");
        button.addProperty("redirect", redirect);
        button.addProperty("action", 0);
        return button;
    }

    private static JsonObject step(String title, String desc, boolean done, boolean next, JsonObject button) {
        JsonObject step = new JsonObject();
        step.addProperty("icon_url", "");
        step.addProperty("title", title);
        step.addProperty("desc", desc);
        step.add("button", button);
        step.addProperty("is_done", done);
        step.addProperty("is_next_step", next);
        return step;
    }

    // Partner mini apps

    /** Each opens its partner's page, at web/partners/<appid> on this server's address, in the app. */
    private static JsonElement miniApps(State st, Server.Request r) {
        JsonArray apps = new JsonArray();
        for (JsonElement partner : StartRoutes.byLanguage(st.get("partners"), r.get("ln")).getAsJsonArray()) {
            JsonObject app = partner.getAsJsonObject().deepCopy();
            JsonObject browser = new JsonObject();
            browser.addProperty("url", r.base() + "web/partners/" + app.get("appid").getAsString());
            browser.addProperty("inapp", true);
            app.add("browser", browser);
            apps.add(app);
        }
        JsonObject reply = Server.ok("");
        reply.add("data", apps);
        return reply;
    }
}
