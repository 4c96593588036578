// Stands in for the app's backend: the endpoints of the account area (notifications, settings,
// language, transactions, the app rating) and the dashboard's part that depends on them (unread
// count, first-run popups, GDPR prompt, rating prompt, in-flight options). Every reply is
// computed from the request and State; what the user changes here is kept in the state's data
// (read flags, chosen settings, ratings).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Most handlers first look the uid up and give the signed-out failure when no account matches,
 * then read or change st.data in place. Opening a message sets its read flag, which lowers the
 * unread count that dashboard reports. settings writes into the per-user chosen map, and once type
 * 2 is there the GDPR prompt stops. rate appends to ratings, which closes the rating prompt for
 * that user for good. Messages are ordered by comparing their creation_date strings, and a setting
 * the user never chose falls back to its option's default.
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(Server server) {
        State st = server.state;
        server.route("notifications", r -> notifications(st, r));
        server.route("notifications/detail", r -> notification(st, r));
        server.route("settings", r -> settings(st, r));
        server.route("language/*", r -> language(st, r));
        server.route("transactions", r -> transactions(st, r));
        server.route("rating", r -> rate(st, r));
    }

    // Notifications (the app tests their status as "ok", in lower case)

    private static JsonElement notifications(State st, Server.Request r) {
        if (st.find("user_id", r.get("uid")) == null) {
            return Server.fail(StartRoutes.SIGNED_OUT);
        }
        JsonArray list = new JsonArray();
        for (JsonObject message : messages(st, r.get("uid"))) {
            JsonObject row = new JsonObject();
            row.add("msg_id", message.get("msg_id"));
            row.add("msg_title", message.get("msg_title"));
            row.add("read", message.get("read"));
            list.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.add("notification_list", list);
        return reply;
    }

    /** One message, which is read from now on. */
    private static JsonElement notification(State st, Server.Request r) {
        for (JsonObject message : messages(st, r.get("uid"))) {
            if (message.get("msg_id").getAsString().equals(r.get("msg_id"))) {
                message.addProperty("read", "1");
                JsonObject reply = message.deepCopy();
                reply.remove("user_id");
                reply.remove("read");
                reply.addProperty("status", "ok");
                return reply;
            }
        }
        return Server.fail("This message is not available any more.");
    }

    /** The user's messages, newest first, as kept in the state (changes stick). */
    private static List<JsonObject> messages(State st, String uid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : st.data.getAsJsonArray("notifications")) {
            if (element.getAsJsonObject().get("user_id").getAsString().equals(uid)) {
                mine.add(element.getAsJsonObject());
            }
        }
        mine.sort((a, b) -> b.get("creation_date").getAsString().compareTo(a.get("creation_date").getAsString()));
        return mine;
    }

    static int unread(State st, String uid) {
        int count = 0;
        for (JsonObject message : messages(st, uid)) {
            count += message.get("read").getAsString().equals("0") ? 1 : 0;
        }
        return count;
    }

    // Settings: type 1 push, 2 e-mail, 3 SMS; status 1 is on

    /** Without a type, the user's settings; with a type and onoff, that setting changed first. */
    private static JsonElement settings(State st, Server.Request r) {
        String uid = r.get("uid");
        if (st.find("user_id", uid) == null) {
            return Server.fail(StartRoutes.SIGNED_OUT);
        }
        JsonObject chosen = chosenSettings(st, uid);
        String msg = "";
        if (!r.get("type").isEmpty()) {
            if (option(st, r.get("type")) == null || !r.get("onoff").matches("[01]")) {
                return Server.fail("This setting can't be changed.");
            }
            chosen.addProperty(r.get("type"), Integer.parseInt(r.get("onoff")));
            msg = "Your setting was saved.";
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : st.data.getAsJsonObject("settings").getAsJsonArray("options")) {
            JsonObject option = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("type", option.get("type"));
            row.addProperty("status", setting(st, uid, option.get("type").getAsString()));
            row.add("title", option.get("title"));
            row.add("info", option.get("info"));
            list.add(row);
        }
        JsonObject reply = Server.ok(msg);
        reply.add("setting_list", list);
        return reply;
    }

    private static JsonObject option(State st, String type) {
        for (JsonElement element : st.data.getAsJsonObject("settings").getAsJsonArray("options")) {
            if (element.getAsJsonObject().get("type").getAsString().equals(type)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's choices by type, kept in the state; a type not chosen yet is absent. */
    private static JsonObject chosenSettings(State st, String uid) {
        JsonObject chosen = st.data.getAsJsonObject("settings").getAsJsonObject("chosen");
        if (!chosen.has(uid)) {
            chosen.add(uid, new JsonObject());
        }
        return chosen.getAsJsonObject(uid);
    }

    private static int setting(State st, String uid, String type) {
        JsonObject chosen = chosenSettings(st, uid);
        return chosen.has(type) ? chosen.get(type).getAsInt() : option(st, type).get("default").getAsInt();
    }

    // Language: GET language/<uid>/lang/<server language>

    private static JsonElement language(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.rest.length == 3 ? r.rest[0] : "");
        if (account == null) {
            return Server.fail(StartRoutes.SIGNED_OUT);
        }
        JsonElement name = st.data.getAsJsonObject("languages").get(r.rest[2]);
        if (!r.rest[1].equals("lang") || name == null) {
            return Server.fail("This language is not available.");
        }
        account.language = r.rest[2];
        return Server.ok("The app is now in " + name.getAsString() + ".");
    }

    // Transactions: every plan the user bought, newest first

    private static JsonElement transactions(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(StartRoutes.SIGNED_OUT);
        }
        JsonArray list = new JsonArray();
        for (int i = account.plans.size() - 1; i >= 0; i--) {
            State.Plan plan = account.plans.get(i);
            JsonObject product = st.product(plan.product_id);
            JsonObject row = new JsonObject();
            row.addProperty("title", product.get("title").getAsString());
            row.addProperty("date", dateTime(plan.start_date, "00:00:00"));
            row.addProperty("price", product.get("price").getAsString());
            row.addProperty("invoice", "INV-" + plan.plan_id);
            row.addProperty("url", r.base() + "web/invoice/" + plan.plan_id);
            list.add(row);
        }
        JsonObject reply = Server.ok("");
        reply.add("transactions", list);
        return reply;
    }

    /** A date as the app parses it, "yyyy-MM-dd HH:mm:ss"; a bare day gets the time given. */
    static String dateTime(String date, String time) {
        return date.length() == 10 ? date + " " + time : date;
    }

    // Rating

    /**
     * Keeps the user's answer to the rating the dashboard offered. The app sends an empty
     * rating id when the sheet is closed without rating; that closes the offer as well.
     */
    private static JsonElement rate(State st, Server.Request r) {
        String uid = r.get("uid");
        if (st.find("user_id", uid) == null) {
            return Server.fail(StartRoutes.SIGNED_OUT);
        }
        String offered = st.data.getAsJsonObject("rating").get("id").getAsString();
        String id = r.get("rating_id").isEmpty() ? offered : r.get("rating_id");
        if (!id.equals(offered) || rated(st, uid)) {
            return Server.fail("This rating is closed.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", uid);
        answer.addProperty("rating_id", id);
        answer.addProperty("selected_star", r.get("selected_star"));
        answer.addProperty("selected_option", r.get("selected_option"));
        answer.addProperty("comment", r.get("comment"));
        answer.addProperty("date", State.now());
        st.data.getAsJsonArray("ratings").add(answer);
        return Server.ok(r.get("selected_star").isEmpty() ? "" : "Thank you for rating us.");
    }

    private static boolean rated(State st, String uid) {
        for (JsonElement answer : st.data.getAsJsonArray("ratings")) {
            if (answer.getAsJsonObject().get("user_id").getAsString().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    // The dashboard's account part

    /**
     * Adds to the dashboard: the unread count; the welcome screen on the first sign-in; the
     * reminder to verify an e-mail address added but not verified; the GDPR prompt for users in
     * its regions who have not chosen about offers by e-mail (setting 2); the rating prompt for
     * users who have finished a plan and not answered it yet; the in-flight options with their
     * pages on this server.
     */
    static void dashboard(State st, Server.Request r, State.Account account, JsonObject reply) {
        reply.addProperty("notificationCount", unread(st, account.user_id));
        JsonObject welcome = st.data.getAsJsonObject("welcome_screen").deepCopy();
        welcome.addProperty("status", account.logins <= 1);
        reply.add("welcome_screen", welcome);
        JsonObject verify = st.data.getAsJsonObject("email_verification").deepCopy();
        verify.addProperty("status", !account.email.isEmpty() && !account.email_verified);
        reply.add("emailVerificationObj", verify);
        JsonObject gdpr = st.data.getAsJsonObject("gdpr");
        JsonObject country = st.country(account.country_id);
        boolean asked = country != null && gdpr.getAsJsonArray("regions").contains(country.get("region"))
                && !chosenSettings(st, account.user_id).has("2");
        reply.addProperty("gdpr_info", asked ? gdpr.get("info").getAsString() : "");
        boolean finished = account.plans.stream().anyMatch(plan -> plan.status.equals("expired"));
        JsonObject rating = st.data.getAsJsonObject("rating").deepCopy();
        rating.addProperty("status", finished && !rated(st, account.user_id) ? 1 : 0);
        reply.add("rating", rating);
        JsonObject inflight = st.data.getAsJsonObject("inflight").deepCopy();
        for (JsonElement airline : inflight.getAsJsonArray("airlines")) {
            JsonObject option = airline.getAsJsonObject();
            option.addProperty("url", r.base() + option.get("url").getAsString());
        }
        reply.add("inflight", inflight);
    }
}
