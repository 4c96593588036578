// Stands in for the app's backend: the endpoints of buying (starter packs, order summary,
// discount and gift-card codes, card and wallet payment, saved cards, order tracking), of the
// wallet (balance, history, top-up amounts) and of promo codes. Orders, saved cards and the
// wallet history are kept in the data ("orders", "saved_cards", "wallet_history"), so a test can
// read them; every reply is computed from the request and State.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * One instance, built by register, holds the data's orders, saved cards and wallet history arrays,
 * plus order and plan id counters that continue from the highest id already in the data (or from
 * 7000 and 5000). A purchase runs checkout, which prices a cart into an unpaid order and stores
 * it, then optionally applyCode and stripeCheckout, which change that stored order. It ends with
 * pay, which marks the order paid and calls fulfil to credit the wallet, add upcoming plans,
 * extend a plan's end date or set the account's order status. reprice recomputes the totals
 * whenever shipping or a code changes: the discount is a percent of the items rounded to cents
 * (items 12.50 at 10 gives 1.25), and the gift card covers at most what is left. Used promo codes
 * are remembered only in this instance, keyed by uid and code.
 */
final class CheckoutRoutes {

    private static final String SIGNED_OUT = "Your session has ended. Please sign in again.";
    private static final String NO_ORDER = "This order can't be found. Please start the checkout again.";

    private final State st;
    private final JsonArray orders;
    private final JsonArray cards;
    private final JsonArray history;
    /** "uid:code" of the promo codes already used. */
    private final Set<String> usedPromos = new HashSet<>();
    private int lastOrderId = 7000;
    private int lastPlanId = 5000;

    private CheckoutRoutes(State st) {
        this.st = st;
        orders = st.data.getAsJsonArray("orders");
        cards = st.data.getAsJsonArray("saved_cards");
        history = st.data.getAsJsonArray("wallet_history");
        for (JsonElement order : orders) {
            lastOrderId = Math.max(lastOrderId, order.getAsJsonObject().get("order_id").getAsInt());
        }
        for (State.Account account : st.accounts) {
            for (State.Plan plan : account.plans) {
                lastPlanId = Math.max(lastPlanId, plan.plan_id);
            }
        }
    }

    static void register(Server server) {
        CheckoutRoutes c = new CheckoutRoutes(server.state);
        server.route("starterpacks", c::starterPacks);
        server.route("checkout", c::checkout);
        server.route("checkout/discount", c::applyCode);
        server.route("payment/stripe/checkout", c::stripeCheckout);
        server.route("payment/pay", c::pay);
        server.route("payment/cards", r -> c.cards(r, null));
        server.route("payment/cards/default", r -> c.cards(r, "default"));
        server.route("payment/cards/remove", r -> c.cards(r, "remove"));
        server.route("orders/status/*", c::orderStatus);
        server.route("orders/aramex/*", c::aramex);
        server.route("wallet", c::wallet);
        server.route("wallet/history", c::walletHistory);
        server.route("wallet/plans", c::walletPlans);
        server.route("promo/apply", c::promo);
    }

    // Starter packs

    /** The packs on sale; eSIM packs only for a device that supports eSIM. */
    private JsonElement starterPacks(Server.Request r) {
        if (st.find("user_id", r.get("uid")) == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonArray packs = new JsonArray();
        for (JsonElement pack : st.data.getAsJsonArray("starterpacks")) {
            if (!pack.getAsJsonObject().get("plan_variant").getAsString().equals("X eSIM")
                    || r.get("is_esim_spported_device").equals("1")) {
                packs.add(pack.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("starterpack", packs);
        return okWith("data", data);
    }

    // Order summary and codes

    /**
     * Creates an unpaid order from the cart: the items at the server's prices, the shipping
     * method chosen for the shipping country when an item is shipped, and the codes it knows.
     */
    private JsonElement checkout(Server.Request r) {
        if (st.find("user_id", r.get("uid")) == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject order = new JsonObject();
        JsonArray products = new JsonArray();
        double items = 0;
        boolean shipped = false;
        for (JsonElement element : JsonParser.parseString(r.get("product")).getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            JsonObject product = catalogProduct(item.get("id").getAsInt());
            int qty = item.get("qty").getAsInt();
            if (product == null || qty < 1 || qty > Math.max(1, intOf(product, "max_qty"))) {
                return Server.fail("This product is not on sale in that quantity any more.");
            }
            product.addProperty("selected_qty", qty);
            products.add(product);
            items += Double.parseDouble(product.get("price").getAsString()) * qty;
            shipped |= product.has("require_shipping") && product.get("require_shipping").getAsBoolean();
        }
        if (products.size() == 0) {
            return Server.fail("Your cart is empty.");
        }
        order.addProperty("order_id", String.valueOf(++lastOrderId));
        order.addProperty("user_id", r.get("uid"));
        order.addProperty("plan_id", r.get("plan_id"));
        order.addProperty("status", "unpaid");
        order.addProperty("title", products.get(0).getAsJsonObject().get("title").getAsString());
        order.add("products", products);
        order.addProperty("items", items);
        order.addProperty("shipping", 0.0);
        if (shipped) {
            String refused = ship(order, JsonParser.parseString(r.get("shipping")).getAsJsonObject(),
                    r.get("country_shipping_price_id"));
            if (refused != null) {
                return Server.fail(refused);
            }
        }
        order.addProperty("discount_code", knownCode("discount_codes", r.get("discount_code")));
        order.addProperty("giftcard_code", knownCode("gift_cards", r.get("giftcard_code")));
        reprice(order);
        orders.add(order);

        JsonObject reply = prices(order, Server.ok(""));
        reply.addProperty("order_id", order.get("order_id").getAsString());
        reply.add("product", products);
        JsonObject shipping = new JsonObject();
        shipping.addProperty("status", shipped ? "YES" : "NO");
        if (shipped) {
            shipping.addProperty("price", money(order.get("shipping").getAsDouble()));
            shipping.addProperty("name", text(order, "ship_name"));
            shipping.addProperty("address", text(order, "ship_address"));
            shipping.addProperty("shipping_title", text(order, "ship_title"));
            shipping.addProperty("shipping_type", text(order, "ship_type"));
        }
        reply.add("shipping", shipping);
        reply.addProperty("redemption_id", 0);
        JsonObject lp = new JsonObject();
        lp.addProperty("status", false);
        reply.add("lp", lp);
        reply.addProperty("tnc_url", r.base() + st.get("links", "terms_url").getAsString());
        return reply;
    }

    /** Sets the order's shipping from the address and method; returns the refusal, or null. */
    private String ship(JsonObject order, JsonObject address, String priceId) {
        JsonObject country = st.country(text(address, "country_id"));
        JsonObject method = null;
        for (JsonElement shipping : country == null ? new JsonArray() : country.getAsJsonArray("shippings")) {
            if (text(shipping.getAsJsonObject(), "country_shipping_price_id").equals(priceId)) {
                method = shipping.getAsJsonObject();
            }
        }
        if (method == null) {
            return "Please choose a shipping method for your country.";
        }
        if (text(address, "name").isEmpty() || text(address, "address1").isEmpty()) {
            return "Please enter the name and address to ship to.";
        }
        StringBuilder line = new StringBuilder();
        for (String part : new String[]{text(address, "address1"), text(address, "address2"), text(address, "city"),
                (text(address, "state") + " " + text(address, "postal")).trim(), country.get("name").getAsString()}) {
            line.append(line.length() > 0 && !part.isEmpty() ? ", " : "").append(part);
        }
        order.addProperty("shipping", Double.parseDouble(method.get("discount_price").getAsString()));
        order.addProperty("ship_name", text(address, "name"));
        order.addProperty("ship_address", line.toString());
        order.addProperty("ship_title", method.get("title").getAsString());
        order.addProperty("ship_type", method.get("description").getAsString());
        return null;
    }

    /** Applies (or, with an empty code, removes) a discount code (type "0") or gift card ("1"). */
    private JsonElement applyCode(Server.Request r) {
        JsonObject order = unpaidOrder(r);
        if (order == null) {
            return Server.fail(NO_ORDER);
        }
        boolean gift = r.get("type").equals("1");
        String code = r.get(gift ? "giftcard_code" : "discount_code").toUpperCase(Locale.ROOT);
        if (!code.isEmpty() && knownCode(gift ? "gift_cards" : "discount_codes", code).isEmpty()) {
            return Server.fail(gift ? "This gift card is not valid." : "This discount code is not valid.");
        }
        order.addProperty(gift ? "giftcard_code" : "discount_code", code);
        reprice(order);
        return prices(order, Server.ok(code.isEmpty() ? "The code was removed." : "The code was applied."));
    }

    /** The order's discount, gift card and total from its items, shipping and codes. */
    private void reprice(JsonObject order) {
        double items = order.get("items").getAsDouble();
        double due = items + order.get("shipping").getAsDouble();
        JsonElement discount = st.get("discount_codes", text(order, "discount_code"));
        double off = discount == null ? 0
                : Math.round(items * discount.getAsJsonObject().get("percent").getAsDouble()) / 100.0;
        JsonElement gift = st.get("gift_cards", text(order, "giftcard_code"));
        double giftOff = gift == null ? 0 : Math.min(gift.getAsDouble(), due - off);
        order.addProperty("discount", off);
        order.addProperty("gift", giftOff);
        order.addProperty("total", due - off - giftOff);
    }

    /** The price fields of the summary and of the code reply. */
    private JsonObject prices(JsonObject order, JsonObject reply) {
        double total = order.get("total").getAsDouble();
        reply.addProperty("sub_price", money(order.get("items").getAsDouble() + order.get("shipping").getAsDouble()));
        reply.addProperty("total_price", money(total));
        reply.addProperty("total_price_cent", String.valueOf(Math.round(total * 100)));
        reply.addProperty("nopayment", total > 0 ? "NO" : "YES");
        reply.addProperty("nopaymsg", total > 0 ? "" : "Nothing to pay: confirm to complete your order.");
        reply.addProperty("payment_msg", "");
        reply.add("allowed_cards", new JsonArray());
        reply.addProperty("allowed_card_error_msg", "");
        String code = text(order, "discount_code");
        JsonObject discount = new JsonObject();
        discount.addProperty("status", code.isEmpty() ? "NO" : "YES");
        discount.addProperty("discount_code", code);
        discount.addProperty("discount_value", code.isEmpty() ? ""
                : st.get("discount_codes", code, "desc").getAsString());
        discount.addProperty("price", money(order.get("discount").getAsDouble()));
        reply.add("discount", discount);
        String giftCode = text(order, "giftcard_code");
        JsonObject gift = new JsonObject();
        gift.addProperty("status", giftCode.isEmpty() ? "NO" : "YES");
        gift.addProperty("giftcard_code", giftCode);
        gift.addProperty("giftcard_value", giftCode.isEmpty() ? "" : "Gift card of USD " + money(st.get("gift_cards", giftCode).getAsDouble()));
        gift.addProperty("price", money(order.get("gift").getAsDouble()));
        reply.add("giftcard", gift);
        return reply;
    }

    // Payment

    /** The payment intent for paying the order by card (the app's payment sheet confirms it). */
    private JsonElement stripeCheckout(Server.Request r) {
        JsonObject order = unpaidOrder(r);
        if (order == null) {
            return Server.fail(NO_ORDER);
        }
        String intent = "pi_" + st.token().substring(0, 24);
        order.addProperty("intent_id", intent);
        JsonObject reply = Server.ok("");
        reply.addProperty("paymentIntent", intent + "_secret_" + st.token().substring(0, 16));
        reply.addProperty("ephemeralKey", "ek_test_" + st.token());
        reply.addProperty("customer", "cus_" + r.get("uid"));
        reply.addProperty("publishableKey", "pk_test_replacement");
        reply.addProperty("intent_id", intent);
        return reply;
    }

    /**
     * Pays an order: by wallet ("use_wallet" 1) when the balance covers it, for free when the
     * total is 0, or by card when the payment sheet reports its intent as "success". Anything
     * else leaves the order unpaid.
     */
    private JsonElement pay(Server.Request r) {
        JsonObject order = unpaidOrder(r);
        if (order == null) {
            return Server.fail(NO_ORDER);
        }
        State.Account account = st.find("user_id", r.get("uid"));
        double total = order.get("total").getAsDouble();
        String source;
        if (r.get("use_wallet").equals("1")) {
            if (account.wallet_balance + 1e-9 < total) {
                return Server.fail("Your wallet balance of USD " + money(account.wallet_balance)
                        + " is not enough for this order of USD " + money(total) + ".");
            }
            account.wallet_balance -= total;
            addHistory(account, order, "Payment for order " + text(order, "order_id"), "purchase", "-" + money(total), 3);
            source = "wallet";
        } else if (total <= 0) {
            source = "free";
        } else if (!r.get("intent_id").isEmpty() && r.get("intent_id").equals(text(order, "intent_id"))
                && r.get("intent_status").equals("success")) {
            source = "card";
        } else if (r.get("intent_status").equals("userCancellation")) {
            return Server.fail("The payment was cancelled. Your order is not paid.");
        } else {
            return Server.fail("The card payment did not go through. Your order is not paid.");
        }
        order.addProperty("status", "paid");
        order.addProperty("invoice_no", "INV-" + text(order, "order_id"));
        order.addProperty("payment_source", source);
        fulfil(account, order);

        JsonObject reply = Server.ok("Thank you! Your order is complete.");
        reply.addProperty("order_id", order.get("order_id").getAsInt());
        reply.addProperty("invoice_no", text(order, "invoice_no"));
        reply.addProperty("total_price", money(total));
        reply.addProperty("payment_source", source);
        JsonObject shipping = new JsonObject();
        shipping.addProperty("price", money(order.get("shipping").getAsDouble()));
        reply.add("shipping", shipping);
        return reply;
    }

    /** What a paid order gives: wallet credit for a top-up, upcoming plans, an ordered pack. */
    private void fulfil(State.Account account, JsonObject order) {
        for (JsonElement element : order.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            int qty = product.get("selected_qty").getAsInt();
            if (product.has("credit")) {
                double credit = product.get("credit").getAsDouble() * qty;
                account.wallet_balance += credit;
                addHistory(account, order, "Wallet top-up", "topup", "+" + money(credit), 1);
            } else if (product.get("type").getAsString().equals("StarterPack")) {
                account.order_status = "YES";
            } else if (product.get("type").getAsString().equals("validity")) {
                // extending a plan's validity moves its end date on by the option's days
                for (State.Plan plan : account.plans) {
                    if (String.valueOf(plan.plan_id).equals(text(order, "plan_id")) && !plan.end_date.isEmpty()) {
                        plan.end_date = LocalDate.parse(plan.end_date).plusDays((long) product.get("days").getAsInt() * qty).toString();
                    }
                }
            } else {
                for (int i = 0; i < qty; i++) {
                    addPlan(account, product.get("id").getAsInt());
                }
            }
        }
    }

    private void addPlan(State.Account account, int productId) {
        State.Plan plan = new State.Plan();
        plan.plan_id = ++lastPlanId;
        plan.product_id = productId;
        plan.status = "upcoming";
        plan.data_left_mb = st.product(productId).get("data_mb").getAsDouble();
        account.plans.add(plan);
    }

    private void addHistory(State.Account account, JsonObject order, String title, String type, String value, int nature) {
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", account.user_id);
        entry.addProperty("reference", order == null ? "" : "INV-" + text(order, "order_id"));
        entry.addProperty("title", title);
        entry.addProperty("type", type);
        entry.addProperty("value", value);
        entry.addProperty("transaction_nature", nature);
        entry.addProperty("transaction_date", State.now());
        history.add(entry);
    }

    // Saved cards

    /** Lists the user's cards, after making one the default or removing one when asked. */
    private JsonElement cards(Server.Request r, String change) {
        String uid = r.get("uid");
        if (st.find("user_id", uid) == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject card = null;
        for (JsonElement element : cards) {
            JsonObject each = element.getAsJsonObject();
            if (text(each, "user_id").equals(uid) && text(each, "card_id").equals(r.get("card_id"))) {
                card = each;
            }
        }
        String msg = "";
        if (change != null && card == null) {
            return Server.fail("This card is not saved any more.");
        } else if ("remove".equals(change)) {
            if (text(card, "default_card").equals("1")) {
                return Server.fail("Choose another default card before removing this one.");
            }
            cards.remove(card);
            msg = "The card was removed.";
        } else if ("default".equals(change)) {
            for (JsonElement element : cards) {
                JsonObject each = element.getAsJsonObject();
                if (text(each, "user_id").equals(uid)) {
                    each.addProperty("default_card", each == card ? "1" : "0");
                }
            }
            msg = "Your default card was changed.";
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : cards) {
            JsonObject each = element.getAsJsonObject().deepCopy();
            if (each.remove("user_id").getAsString().equals(uid)) {
                list.add(each);
            }
        }
        JsonObject reply = Server.ok(msg);
        reply.add("cards", list);
        return reply;
    }

    // Orders

    /** The user's latest paid order with its shipping and tracking (the uid is the path's last part). */
    private JsonElement orderStatus(Server.Request r) {
        JsonObject order = null;
        for (JsonElement element : orders) {
            JsonObject each = element.getAsJsonObject();
            if (text(each, "user_id").equals(r.rest[0]) && text(each, "status").equals("paid")
                    && !text(each, "ship_name").isEmpty()) {
                order = each;
            }
        }
        if (order == null) {
            return Server.fail("You have no order to track.");
        }
        boolean tracked = !text(order, "tracking_no").isEmpty();
        JsonObject reply = Server.ok("");
        reply.addProperty("title", text(order, "title"));
        reply.addProperty("order_total", money(order.get("total").getAsDouble()));
        reply.addProperty("invoice_no", text(order, "invoice_no"));
        reply.addProperty("order_status", tracked ? "Shipped" : "Paid, being prepared for shipping");
        JsonObject tracking = new JsonObject();
        tracking.addProperty("status", tracked ? "YES" : "NO");
        tracking.addProperty("courier_title", text(order, "courier"));
        tracking.addProperty("tracking_no", text(order, "tracking_no"));
        tracking.addProperty("tracking_no_link", "");
        reply.add("tracking", tracking);
        JsonObject shipping = new JsonObject();
        shipping.addProperty("status", "YES");
        shipping.addProperty("name", text(order, "ship_name"));
        shipping.addProperty("address", text(order, "ship_address"));
        reply.add("shipping", shipping);
        return reply;
    }

    /** The courier's status of a tracking number (the path's last part). */
    private JsonElement aramex(Server.Request r) {
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            if (!r.rest[0].isEmpty() && text(order, "tracking_no").equals(r.rest[0])) {
                return Server.ok(text(order, "tracking_status"));
            }
        }
        return Server.fail("No shipment has this tracking number.");
    }

    // Wallet

    private JsonElement wallet(Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject wallet = new JsonObject();
        wallet.addProperty("balance", money(account.wallet_balance));
        wallet.addProperty("balance_unit", st.get("dashboard", "wallet", "balance_unit").getAsString());
        wallet.addProperty("balance_value", money(account.wallet_balance));
        wallet.addProperty("enable", st.get("dashboard", "wallet", "enable").getAsString());
        wallet.addProperty("show_intro", account.wallet_intro_seen ? "0" : "1");
        return okWith("wallet", wallet);
    }

    /** The user's wallet transactions, newest first. */
    private JsonElement walletHistory(Server.Request r) {
        if (st.find("user_id", r.get("uid")) == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonArray list = new JsonArray();
        for (int i = history.size() - 1; i >= 0; i--) {
            JsonObject entry = history.get(i).getAsJsonObject().deepCopy();
            if (entry.remove("user_id").getAsString().equals(r.get("uid"))) {
                list.add(entry);
            }
        }
        return okWith("transaction", list);
    }

    private JsonElement walletPlans(Server.Request r) {
        if (st.find("user_id", r.get("uid")) == null) {
            return Server.fail(SIGNED_OUT);
        }
        return okWith("products", st.data.getAsJsonArray("wallet_topups").deepCopy());
    }

    // Promo codes

    /**
     * A known code gives its reward once per user: wallet credit, or a plan after the user
     * confirmed (when the code asks for it).
     */
    private JsonElement promo(Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        String code = r.get("promocode").toUpperCase(Locale.ROOT);
        JsonElement promo = code.isEmpty() ? null : st.get("promo_codes", code);
        if (promo == null) {
            return Server.fail("This promo code is not valid.");
        }
        if (usedPromos.contains(account.user_id + ":" + code)) {
            return Server.fail("You have already used this promo code.");
        }
        JsonObject reward = promo.getAsJsonObject();
        if (reward.has("confirm") && !r.get("confirmation").equals("1")) {
            JsonObject reply = Server.ok(reward.get("confirm").getAsString());
            reply.addProperty("looking_for_confirmation", true);
            return reply;
        }
        usedPromos.add(account.user_id + ":" + code);
        if (reward.has("wallet_credit")) {
            account.wallet_balance += reward.get("wallet_credit").getAsDouble();
            addHistory(account, null, "Promo code " + code, "bonus", "+" + money(reward.get("wallet_credit").getAsDouble()), 2);
        } else {
            addPlan(account, reward.get("product_id").getAsInt());
        }
        JsonObject reply = Server.ok(reward.get("msg").getAsString());
        reply.addProperty("looking_for_confirmation", false);
        return reply;
    }

    // Helpers

    /** A copy of the product on sale with that id (a plan, starter pack or top-up), or null. */
    private JsonObject catalogProduct(int id) {
        for (String list : new String[]{"starterpacks", "wallet_topups"}) {
            for (JsonElement product : st.data.getAsJsonArray(list)) {
                if (product.getAsJsonObject().get("id").getAsInt() == id) {
                    return product.getAsJsonObject().deepCopy();
                }
            }
        }
        JsonObject plan = st.product(id);
        if (plan == null) {
            return null;
        }
        plan = plan.deepCopy();
        if (!plan.has("plan_variant")) {
            String type = plan.get("type").getAsString();
            plan.addProperty("plan_variant", type.substring(0, 1).toUpperCase(Locale.ROOT) + type.substring(1) + " Plan");
        }
        if (!plan.has("alerts")) {
            plan.add("alerts", JsonParser.parseString("{\"status\":false}"));
        }
        return plan;
    }

    /** The code in upper case when the data's table of codes has it, else "". */
    private String knownCode(String table, String code) {
        String upper = code.toUpperCase(Locale.ROOT);
        return !upper.isEmpty() && st.get(table, upper) != null ? upper : "";
    }

    /** The caller's unpaid order named by "order_id", or null. */
    private JsonObject unpaidOrder(Server.Request r) {
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            if (text(order, "order_id").equals(r.get("order_id")) && text(order, "user_id").equals(r.get("uid"))
                    && text(order, "status").equals("unpaid")) {
                return order;
            }
        }
        return null;
    }

    private static JsonObject okWith(String key, JsonElement value) {
        JsonObject reply = Server.ok("");
        reply.add(key, value);
        return reply;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static int intOf(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsInt() : 0;
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
