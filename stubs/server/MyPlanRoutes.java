// Stands in for the app's backend: the endpoints of the user's own plans (the active, upcoming and
// past plans; starting, scheduling, cancelling; sharing data with another user by support ID;
// auto-renewal options; the options to extend a plan's validity). Every reply is computed from the
// request and State; the renewals ("renewals": uid -> type -> product id) and share histories
// ("plan_shares": plan id -> entries) are kept in the state's data, starting from data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Locale;

final class MyPlanRoutes {

    private static final String SIGNED_OUT = "Your session has ended. Please sign in again.";
    private static final String NO_PLAN = "This plan is not in your account.";
    /** How far ahead an upcoming plan may be scheduled, in days. */
    private static final int SCHEDULE_DAYS = 180;

    private MyPlanRoutes() {
    }

    static void register(Server server) {
        State st = server.state;
        server.route("myplans", r -> list(st, r));
        server.route("myplans/start", r -> change(st, r, "1"));
        server.route("myplans/cancel", r -> change(st, r, "2"));
        server.route("myplans/unsubscribe", r -> change(st, r, "3"));
        server.route("user/detail", r -> userDetail(st, r));
        server.route("myplans/share", r -> share(st, r));
        server.route("subscription/switch", r -> switchRenewal(st, r));
        server.route("plans/extend-options", r -> extendOptions(st, r));
    }

    // Plan list

    private static JsonElement list(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        return account == null ? Server.fail(SIGNED_OUT) : withPlans(st, Server.ok(""), account);
    }

    private static JsonObject withPlans(State st, JsonObject reply, State.Account account) {
        JsonArray active = new JsonArray();
        JsonArray expired = new JsonArray();
        for (String status : new String[]{"active", "upcoming"}) {
            for (State.Plan plan : account.plans) {
                if (plan.status.equals(status)) {
                    active.add(activeUpcoming(st, account, plan));
                }
            }
        }
        for (State.Plan plan : account.plans) {
            if (plan.status.equals("expired") || plan.status.equals("cancelled")) {
                JsonObject past = new JsonObject();
                past.addProperty("title", title(st, plan));
                past.addProperty("description", plan.status.equals("cancelled") ? "Cancelled" : "Expired");
                past.addProperty("start_date", plan.start_date);
                past.addProperty("end_date", plan.end_date);
                expired.add(past);
            }
        }
        JsonObject plans = new JsonObject();
        plans.add("active", active);
        plans.add("expired", expired);
        reply.add("plans", plans);
        return reply;
    }

    private static JsonObject activeUpcoming(State st, State.Account account, State.Plan plan) {
        JsonObject product = st.product(plan.product_id);
        boolean active = plan.status.equals("active");
        boolean scheduled = !plan.start_date.isEmpty();
        JsonObject item = new JsonObject();
        item.addProperty("plan_id", plan.plan_id);
        item.addProperty("title", title(st, plan));
        item.addProperty("description", active ? data(plan.data_left_mb) + " left"
                : data(plan.data_left_mb) + " for " + product.get("days").getAsInt() + " days");
        item.addProperty("img", "");
        item.addProperty("status", active ? "Active" : "Upcoming");
        item.addProperty("status_value", active ? 1 : scheduled ? 2 : 3);
        item.addProperty("start_date", plan.start_date);
        item.addProperty("start_time", scheduled ? "00:00" : "");
        item.addProperty("end_date", plan.end_date);
        item.addProperty("end_time", scheduled ? "23:59" : "");
        item.addProperty("timezone", "UTC");
        item.addProperty("upcoming_str", active ? "" : scheduled ? "Starts on " + plan.start_date
                : "Not started yet: start it now or pick a day.");
        item.addProperty("allow_to_schedule", !active);
        item.addProperty("max_selection_date",
                LocalDate.now().plusDays(SCHEDULE_DAYS).atStartOfDay().toEpochSecond(ZoneOffset.UTC));

        JsonArray buttons = new JsonArray();
        if (!active) {
            buttons.add(button("Start", "#2E7D32", "1", "Start " + title(st, plan) + " now, or pick a day to start it."));
            buttons.add(button("Cancel", "#C62828", "2", "Cancel " + title(st, plan) + "? This can't be undone."));
        } else if (renews(st, account, plan)) {
            buttons.add(button("Unsubscribe", "#616161", "3", "Stop renewing " + title(st, plan) + " when it ends?"));
        }
        JsonObject actions = new JsonObject();
        actions.addProperty("status", buttons.size() > 0);
        actions.add("button", buttons);
        item.add("action_button", actions);

        if (active) {
            JsonObject share = new JsonObject();
            boolean enough = plan.data_left_mb >= 100;
            share.addProperty("status", "1");
            share.addProperty("plan_id", plan.plan_id);
            share.addProperty("share_value", enough ? String.valueOf((int) plan.data_left_mb) : "0");
            share.addProperty("msg", enough ? "" : "You need at least 100 MB left to share data.");
            share.add("history", shares(st, plan).deepCopy());
            item.add("flexi_share", share);
        }
        JsonObject extend = new JsonObject();
        extend.addProperty("title", "Extend validity");
        extend.addProperty("bg_color", "#FFC107");
        extend.addProperty("border_color", "#FFC107");
        extend.addProperty("text_color", "#000000");
        extend.addProperty("redirect", "48");
        extend.addProperty("action", 0);
        JsonObject validity = new JsonObject();
        validity.addProperty("status", scheduled);
        validity.add("button", extend);
        item.add("extend_validity", validity);
        return item;
    }

    private static JsonObject button(String title, String color, String action, String info) {
        JsonObject button = new JsonObject();
        button.addProperty("title", title);
        button.addProperty("color", color);
        button.addProperty("action", action);
        button.addProperty("info", info);
        button.addProperty("redirect", "");
        return button;
    }

    // Start, schedule, cancel, unsubscribe

    /** action "1" starts (dt empty or not after today) or schedules, "2" cancels, "3" stops renewal. */
    private static JsonElement change(State st, Server.Request r, String action) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        State.Plan plan = plan(account, r.get("plan_id"));
        if (plan == null || !(plan.status.equals("active") || plan.status.equals("upcoming"))) {
            return Server.fail(NO_PLAN);
        }
        String msg;
        if (action.equals("3")) {
            if (!renews(st, account, plan)) {
                return Server.fail("This plan does not renew.");
            }
            renewals(st, account).remove(st.product(plan.product_id).get("type").getAsString());
            msg = title(st, plan) + " will not renew.";
        } else if (plan.status.equals("active")) {
            return Server.fail("This plan has started already.");
        } else if (action.equals("2")) {
            plan.status = "cancelled";
            msg = title(st, plan) + " was cancelled.";
        } else {
            LocalDate start = r.get("dt").isEmpty() ? LocalDate.now() : LocalDate.parse(r.get("dt"));
            if (start.isBefore(LocalDate.now())) {
                start = LocalDate.now();
            }
            plan.start_date = start.toString();
            plan.end_date = start.plusDays(st.product(plan.product_id).get("days").getAsInt()).toString();
            if (start.isAfter(LocalDate.now())) {
                msg = title(st, plan) + " starts on " + plan.start_date + ".";
            } else {
                plan.status = "active";
                msg = title(st, plan) + " has started.";
            }
        }
        return withPlans(st, Server.ok(msg), account);
    }

    // Sharing data

    private static JsonElement userDetail(State st, Server.Request r) {
        if (st.find("user_id", r.get("uid")) == null) {
            return Server.fail(SIGNED_OUT);
        }
        State.Account user = bySupportId(st, r.get("support_id"));
        if (user == null) {
            return Server.fail("No user has this support ID.");
        }
        JsonObject reply = Server.ok("");
        reply.addProperty("name", (user.fname + " " + user.lname).trim());
        reply.addProperty("email", user.email);
        reply.addProperty("phone", user.mobile.isEmpty() ? "" : "+" + st.fullMobile(user));
        return reply;
    }

    /** Moves the amount (MB) from the user's active plan to a new plan of the recipient. */
    private static JsonElement share(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        State.Plan plan = plan(account, r.get("plan_id"));
        if (plan == null || !plan.status.equals("active")) {
            return Server.fail(NO_PLAN);
        }
        State.Account to = bySupportId(st, r.get("support_id"));
        if (to == null) {
            return Server.fail("No user has this support ID.");
        }
        double value;
        try {
            value = Double.parseDouble(r.get("value"));
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value < 100 || value > plan.data_left_mb) {
            return Server.fail("You can share from 100 MB up to the data left on your plan.");
        }
        plan.data_left_mb -= value;
        State.Plan gift = new State.Plan();
        gift.plan_id = nextPlanId(st);
        gift.product_id = plan.product_id;
        gift.status = "active";
        gift.start_date = LocalDate.now().toString();
        gift.end_date = plan.end_date;
        gift.data_left_mb = value;
        to.plans.add(gift);
        String name = (to.fname + " " + to.lname).trim();
        JsonObject entry = new JsonObject();
        entry.addProperty("data", data(value));
        entry.addProperty("date", LocalDate.now().toString());
        entry.addProperty("to", name.isEmpty() ? to.support_id : name);
        shares(st, plan).add(entry);
        JsonObject reply = Server.ok("You shared " + data(value) + " of " + title(st, plan) + " with "
                + entry.get("to").getAsString() + ".");
        reply.addProperty("plan_title", title(st, plan));
        reply.addProperty("plan_type", st.product(plan.product_id).get("type").getAsString());
        return reply;
    }

    // Auto-renewal

    /** onoff is the option's state now: "ON" turns it off, anything else turns it on with product_id. */
    private static JsonElement switchRenewal(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject option = renewalOption(st, r.get("type"));
        if (option == null) {
            return Server.fail("There is no such renewal option.");
        }
        JsonObject byType = renewals(st, account);
        String msg;
        if (r.get("onoff").equals("ON")) {
            byType.remove(r.get("type"));
            msg = option.get("title").getAsString() + " will not renew.";
        } else {
            JsonObject product = r.get("product_id").matches("\\d+")
                    ? st.product(Integer.parseInt(r.get("product_id"))) : null;
            if (product == null) {
                return Server.fail("Please choose a plan to renew with.");
            }
            byType.add(r.get("type"), product.get("id"));
            msg = option.get("title").getAsString() + " renew with " + product.get("title").getAsString() + ".";
        }
        JsonObject reply = Server.ok(msg);
        reply.add("subscription_list", subscriptions(st, account));
        return reply;
    }

    /** The subscription list (one entry per renewal option), as the dashboard and the switch send it. */
    static JsonArray subscriptions(State st, State.Account account) {
        JsonObject byType = renewals(st, account);
        JsonArray list = new JsonArray();
        for (JsonElement element : st.get("renewal_options").getAsJsonArray()) {
            JsonObject option = element.getAsJsonObject().deepCopy();
            JsonElement productId = byType.get(option.get("type").getAsString());
            option.addProperty("subscription", productId == null ? "OFF" : "ON");
            if (productId != null) {
                JsonObject current = new JsonObject();
                current.addProperty("product_id", productId.getAsString());
                current.addProperty("title", st.product(productId.getAsInt()).get("title").getAsString());
                option.add("current_plan", current);
            }
            list.add(option);
        }
        return list;
    }

    private static JsonObject renewalOption(State st, String type) {
        for (JsonElement option : st.get("renewal_options").getAsJsonArray()) {
            if (option.getAsJsonObject().get("type").getAsString().equals(type)) {
                return option.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean renews(State st, State.Account account, State.Plan plan) {
        JsonElement productId = renewals(st, account).get(st.product(plan.product_id).get("type").getAsString());
        return productId != null && productId.getAsInt() == plan.product_id;
    }

    /** The user's renewals: renewal type -> product id. */
    private static JsonObject renewals(State st, State.Account account) {
        JsonObject all = st.get("renewals").getAsJsonObject();
        if (!all.has(account.user_id)) {
            all.add(account.user_id, new JsonObject());
        }
        return all.getAsJsonObject(account.user_id);
    }

    /** The plan's share history: entries {data, date, to}. */
    private static JsonArray shares(State st, State.Plan plan) {
        JsonObject all = st.get("plan_shares").getAsJsonObject();
        String id = String.valueOf(plan.plan_id);
        if (!all.has(id)) {
            all.add(id, new JsonArray());
        }
        return all.getAsJsonArray(id);
    }

    // Extending validity

    /** The products that add days to an active or scheduled plan, as a product list. */
    private static JsonElement extendOptions(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        State.Plan plan = plan(account, r.get("plan_id"));
        if (plan == null || plan.end_date.isEmpty()
                || !(plan.status.equals("active") || plan.status.equals("upcoming"))) {
            return Server.fail("This plan's validity can't be extended.");
        }
        JsonArray products = new JsonArray();
        for (JsonElement element : st.data.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if (!product.get("type").getAsString().equals("validity")) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", product.get("id").getAsInt());
            item.addProperty("title", product.get("title").getAsString());
            item.addProperty("desc", title(st, plan) + " until "
                    + LocalDate.parse(plan.end_date).plusDays(product.get("days").getAsInt()));
            item.addProperty("img", "");
            item.addProperty("price", product.get("price").getAsString());
            item.addProperty("price_unit", product.get("price_unit").getAsString());
            item.addProperty("type", "validity");
            item.addProperty("selected_qty", 1);
            item.addProperty("is_active", true);
            for (String section : new String[]{"alerts", "benefits", "offers"}) {
                JsonObject off = new JsonObject();
                off.addProperty("status", false);
                item.add(section, off);
            }
            products.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("products", products);
        JsonObject reply = Server.ok("");
        reply.add("data", data);
        return reply;
    }

    // Helpers

    private static State.Plan plan(State.Account account, String planId) {
        for (State.Plan plan : account.plans) {
            if (String.valueOf(plan.plan_id).equals(planId)) {
                return plan;
            }
        }
        return null;
    }

    private static State.Account bySupportId(State st, String supportId) {
        for (State.Account account : st.accounts) {
            if (!supportId.isEmpty() && account.support_id.equalsIgnoreCase(supportId)) {
                return account;
            }
        }
        return null;
    }

    private static int nextPlanId(State st) {
        int last = 0;
        for (State.Account account : st.accounts) {
            for (State.Plan plan : account.plans) {
                last = Math.max(last, plan.plan_id);
            }
        }
        return last + 1;
    }

    private static String title(State st, State.Plan plan) {
        return st.product(plan.product_id).get("title").getAsString();
    }

    /** A data amount as text: "300 MB", or "1.46 GB" from 1500 MB. */
    private static String data(double mb) {
        return mb >= 1024 ? String.format(Locale.ROOT, "%.2f GB", mb / 1024) : String.format(Locale.ROOT, "%d MB", (int) mb);
    }
}
