// Stands in for the app's backend: the endpoints of the user's packs (SIM, chip and eSIM) and
// their setup: checking and linking a pack or a replacement, the user's packs, sending an eSIM
// profile by e-mail, recording an installed eSIM, the connection status of the user's SIM and the
// setup guides. Packs, their owners and the networks the SIMs are on are kept in State's data
// ("packs", "sim_networks", "guides"); every reply is computed from the request and that state.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class SimRoutes {

    private static final String SIGNED_OUT = "Your session has ended. Please sign in again.";

    private SimRoutes() {
    }

    static void register(Server server) {
        State st = server.state;
        server.route("starterpack/check", r -> check(st, r));
        server.route("starterpack/link", r -> link(st, r));
        server.route("starterpack/mine", r -> mine(st, r));
        server.route("esim/send", r -> sendProfile(st, r));
        server.route("esim/status", r -> installed(st, r));
        server.route("connection/*", r -> connection(st, r));
        server.route("guides", r -> guides(st, r));
    }

    /** Whether the pack is a trial pack, which the app warns about before linking it. */
    private static JsonElement check(State st, Server.Request r) {
        if (st.find("user_id", r.get("uid")) == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject pack = pack(st, "iccid", r.get("iccid"));
        boolean trial = pack != null && flag(pack, "trial");
        JsonObject reply = Server.ok(trial ? "This is a trial pack: it works with trial plans only."
                + " Upgrade to use it with every plan." : "");
        reply.addProperty("trailpack", trial ? "YES" : "NO");
        return reply;
    }

    /**
     * Links a pack to the account. A replacement ("replacement" = "1") takes the place of the
     * account's pack, which stays in its list as replaced; otherwise the account must have none.
     */
    private static JsonElement link(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject pack = pack(st, "iccid", r.get("iccid"));
        if (pack == null) {
            return Server.fail("We don't know this pack ID. Please check the number printed on your pack.");
        }
        String owner = pack.get("user_id").getAsString();
        if (!owner.isEmpty() && !owner.equals(account.user_id)) {
            return Server.fail("This pack is linked to another account.");
        }
        if (account.iccid.equals(pack.get("iccid").getAsString())) {
            return Server.fail("This pack is already linked to your account.");
        }
        boolean replacement = r.get("replacement").equals("1");
        JsonObject old = pack(st, "iccid", account.iccid);
        if (replacement && old == null) {
            return Server.fail("Your account has no pack to replace. Please link your pack instead.");
        }
        if (!replacement && old != null) {
            return Server.fail("Your account has a pack already. To use a new one, replace it.");
        }
        pack.addProperty("user_id", account.user_id);
        account.iccid = pack.get("iccid").getAsString();
        account.sku = pack.get("sku").getAsString();
        account.chip_type = pack.get("chip_type").getAsString();

        State.Plan upcoming = null;
        for (State.Plan plan : account.plans) {
            upcoming = upcoming == null && plan.status.equals("upcoming") ? plan : upcoming;
        }
        boolean esim = account.chip_type.equals("ESIM");
        JsonObject reply = Server.ok(replacement ? "Your new pack " + account.sku + " replaces your old one."
                : "Your pack " + account.sku + " is linked to your account.");
        reply.addProperty("msg2", esim ? "Install your eSIM now, while you are online." : "");
        reply.addProperty("flexi_start_status", upcoming != null ? "1" : "0");
        reply.addProperty("plan_id_to_start", upcoming != null ? String.valueOf(upcoming.plan_id) : "");
        reply.add("pack", xPack(pack, account, r.base()));
        return reply;
    }

    private static JsonElement mine(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonArray packs = new JsonArray();
        for (JsonElement element : st.data.getAsJsonArray("packs")) {
            if (element.getAsJsonObject().get("user_id").getAsString().equals(account.user_id)) {
                packs.add(xPack(element.getAsJsonObject(), account, r.base()));
            }
        }
        JsonObject reply = Server.ok("");
        reply.add("starter_packs", packs);
        return reply;
    }

    /** E-mails the eSIM's activation code (for its QR code) to the given address. */
    private static JsonElement sendProfile(State st, Server.Request r) {
        JsonObject pack = ownEsim(st, r);
        if (pack.has("status")) {
            return pack;
        }
        String email = r.get("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Server.fail("Please add a valid e-mail address to your account first.");
        }
        st.outbox.add(new State.Message("email", email, "Your eSIM " + pack.get("sku").getAsString()
                + ": scan the QR code or enter this activation code in your phone's eSIM settings: "
                + pack.get("lpa").getAsString(), ""));
        return Server.ok("We sent your eSIM profile to " + email + ".");
    }

    /** Records that the eSIM was installed on the device with this EID. */
    private static JsonElement installed(State st, Server.Request r) {
        JsonObject pack = ownEsim(st, r);
        if (pack.has("status")) {
            return pack;
        }
        pack.addProperty("installed", true);
        pack.addProperty("eid", r.get("eid"));
        return Server.ok("Your eSIM is installed.");
    }

    /** GET connection/{uid}/xid/{iccid}: the network the user's SIM is on now; no iccid means the account's. */
    private static JsonElement connection(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.rest.length > 0 ? r.rest[0] : "");
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        String iccid = r.rest.length > 2 && !r.rest[2].isEmpty() ? r.rest[2] : account.iccid;
        JsonObject pack = pack(st, "iccid", iccid);
        if (iccid.isEmpty() || pack == null || !pack.get("user_id").getAsString().equals(account.user_id)) {
            return Server.fail("This SIM is not linked to your account.");
        }
        JsonObject network = null;
        for (JsonElement element : st.data.getAsJsonArray("sim_networks")) {
            if (element.getAsJsonObject().get("iccid").getAsString().equals(iccid)) {
                network = element.getAsJsonObject();
            }
        }
        boolean live = network != null && network.get("attached").getAsBoolean() && iccid.equals(account.iccid);
        JsonObject reply = Server.ok("");
        reply.addProperty("liveconnection_status", live ? "YES" : "NO");
        if (live) {
            JsonObject country = st.country(network.get("country_id").getAsString());
            JsonObject surge = new JsonObject();
            surge.addProperty("country", country.get("name").getAsString());
            surge.addProperty("rate", country.get("countrySurge").getAsString());
            surge.addProperty("info", "");
            surge.addProperty("readmore_url", "");
            JsonObject connection = new JsonObject();
            connection.addProperty("operator", network.get("operator").getAsString());
            connection.addProperty("country", country.get("name").getAsString());
            connection.addProperty("simName", pack.get("sku").getAsString());
            connection.addProperty("lastUpdated", network.get("updated").getAsString());
            connection.add("surge", surge);
            reply.add("connection", connection);
        }
        return reply;
    }

    /**
     * The setup guide pages for the chip type (SIM, CHIP or ESIM; CHIP when unknown). The version
     * names the pages' edition and the chip type; a caller that has it already gets no pages.
     */
    private static JsonElement guides(State st, Server.Request r) {
        JsonObject guides = st.get("guides").getAsJsonObject();
        String chipType = guides.getAsJsonObject("pages").has(r.get("chip_type")) ? r.get("chip_type") : "CHIP";
        String version = guides.get("version").getAsString() + "-" + chipType;
        JsonObject reply = Server.ok("");
        reply.addProperty("version", version);
        reply.add("data", version.equals(r.get("current_version")) ? new JsonArray()
                : guides.getAsJsonObject("pages").get(chipType).deepCopy());
        return reply;
    }

    /** The dashboard's activation code of the account's pack: its eSIM's, encoded as the app reads it. */
    static String activationCode(State st, State.Account account) {
        JsonObject pack = pack(st, "iccid", account.iccid);
        return pack != null && pack.has("lpa") ? encode5t2FTS(pack.get("lpa").getAsString()) : "";
    }

    /** A pack as the app's XPack reads it. */
    private static JsonObject xPack(JsonObject pack, State.Account account, String base) {
        boolean esim = pack.get("chip_type").getAsString().equals("ESIM");
        boolean inUse = pack.get("iccid").getAsString().equals(account.iccid);
        int code = !inUse ? 5 : esim && !flag(pack, "installed") ? 2 : 1;
        JsonObject reply = new JsonObject();
        reply.addProperty("sku", pack.get("sku").getAsString());
        reply.addProperty("chip_type", pack.get("chip_type").getAsString());
        reply.addProperty("status", code == 5 ? "Replaced" : code == 2 ? "Not installed" : "In use");
        reply.addProperty("status_code", code);
        reply.addProperty("img", base + "web/img/" + pack.get("sku").getAsString() + ".png");
        reply.addProperty("description", esim ? "eSIM" : "SIM card");
        reply.addProperty("info", code == 2 ? "Install this eSIM on your phone." : "");
        reply.addProperty("paste_iccid", pack.get("iccid").getAsString());
        reply.addProperty("scan_msg", esim ? "" : "The pack ID is printed under the barcode.");
        reply.addProperty("lpa", esim ? encode5t2FTS(pack.get("lpa").getAsString()) : "");
        reply.addProperty("text1", esim ? "Scan this QR code in your phone's eSIM settings." : "");
        reply.addProperty("text2", esim ? "Or enter the activation code: " : "");
        reply.addProperty("share_msg", "");
        reply.addProperty("share_link", "");
        reply.addProperty("enable_auto_installation", esim ? 1 : 0);
        return reply;
    }

    private static JsonObject pack(State st, String field, String value) {
        for (JsonElement element : st.data.getAsJsonArray("packs")) {
            if (!value.isEmpty() && element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean flag(JsonObject pack, String name) {
        return pack.has(name) && pack.get(name).getAsBoolean();
    }

    /** The caller's eSIM pack with the request's sku, or the refusal to reply instead (it has a status). */
    private static JsonObject ownEsim(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject pack = pack(st, "sku", r.get("sku"));
        if (pack == null || !pack.get("user_id").getAsString().equals(account.user_id)
                || !pack.get("chip_type").getAsString().equals("ESIM")) {
            return Server.fail("This eSIM is not on your account.");
        }
        return pack;
    }

    /**
     * The app's encoding of hidden values (it decodes them with its own decoder): five rounds of
     * Base64 without padding, each reversed.
     */
    static String encode5t2FTS(String value) {
        String result = value;
        for (int i = 0; i < 5; i++) {
            result = new StringBuilder(Base64.getEncoder().withoutPadding()
                    .encodeToString(result.getBytes(StandardCharsets.UTF_8))).reverse().toString();
        }
        return result;
    }
}
