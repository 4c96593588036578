// Stands in for the app's backend: the endpoints that only the older screens call, straight through
// Ion: the 24-hour referral challenge (its stats and the claim of the data it earned) and the X2
// request (scanning a request code, the user's request and its QR code). Every reply is computed
// from the request and State; the data file holds the challenges ("referral_challenges") and the
// X2 request texts and codes ("x2_request").
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class LegacyRoutes {

    private static final String SIGNED_OUT = "Your session has ended. Please sign in again.";

    private LegacyRoutes() {
    }

    static void register(Server server) {
        State st = server.state;
        Set<String> claimed = new HashSet<>();
        Map<String, String> x2Codes = new HashMap<>();
        server.route("referral/campaign/*", r -> campaign(st, r));
        server.route("referral/claim/*", r -> claim(st, r, claimed));
        server.route("x2/request", r -> x2Request(st, r, x2Codes));
    }

    /** The user's challenge whose field has that value; an empty value means the user's latest one. */
    private static JsonObject challenge(State st, String userId, String field, String value) {
        JsonObject found = null;
        for (JsonElement element : st.data.getAsJsonArray("referral_challenges")) {
            JsonObject challenge = element.getAsJsonObject();
            if (challenge.get("user_id").getAsString().equals(userId) && (value.isEmpty()
                    || challenge.get(field).getAsString().equals(value))) {
                found = challenge;
            }
        }
        return found;
    }

    private static int earnedMb(JsonObject challenge) {
        return challenge.get("referrals").getAsInt() * challenge.get("mb_per_referral").getAsInt();
    }

    /** rest: uid, campaign id. */
    private static JsonElement campaign(State st, Server.Request r) {
        if (st.find("user_id", r.rest[0]) == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject challenge = challenge(st, r.rest[0], "campaign_id", r.rest.length > 1 ? r.rest[1] : "");
        if (challenge == null) {
            return Server.fail("You have no referral challenge.");
        }
        long left;
        try {
            long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(challenge.get("end_date").getAsString()).getTime();
            left = Math.max(0, (end - System.currentTimeMillis()) / 1000);
        } catch (ParseException e) {
            throw new IllegalStateException("bad end_date in the data file", e);
        }
        JsonObject reply = Server.ok(challenge.get("terms").getAsString());
        reply.addProperty("data_earned", earnedMb(challenge) + "MB");
        reply.addProperty("referral_count", challenge.get("referrals").getAsString());
        reply.addProperty("secondleft", String.valueOf(left));
        reply.addProperty("start_date", challenge.get("start_date").getAsString());
        reply.addProperty("end_date", challenge.get("end_date").getAsString());
        reply.addProperty("campaign_status", left > 0 ? "1" : "0");
        reply.addProperty("ucid", challenge.get("ucid").getAsString());
        return reply;
    }

    /** rest: uid, ucid. The data earned goes onto the user's active plan, once. */
    private static JsonElement claim(State st, Server.Request r, Set<String> claimed) {
        State.Account account = st.find("user_id", r.rest[0]);
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject challenge = r.rest.length > 1 ? challenge(st, account.user_id, "ucid", r.rest[1]) : null;
        if (challenge == null || earnedMb(challenge) == 0) {
            return Server.fail("There is no data to claim.");
        }
        if (claimed.contains(challenge.get("ucid").getAsString())) {
            return Server.fail("You have claimed this data already.");
        }
        for (State.Plan plan : account.plans) {
            if (plan.status.equals("active")) {
                plan.data_left_mb += earnedMb(challenge);
                claimed.add(challenge.get("ucid").getAsString());
                return Server.ok(earnedMb(challenge) + "MB was added to your plan.");
            }
        }
        return Server.fail("You need an active plan to claim the data.");
    }

    /** A request code from a scan makes the user's request; without one, the user's request as it is. */
    private static JsonElement x2Request(State st, Server.Request r, Map<String, String> x2Codes) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject texts = st.get("x2_request").getAsJsonObject();
        String msg = "";
        if (!r.get("code").isEmpty()) {
            if (!texts.getAsJsonArray("codes").contains(new JsonPrimitive(r.get("code")))) {
                return Server.fail("This request code is not valid.");
            }
            x2Codes.put(account.user_id, "X2:" + account.user_id + ":" + r.get("code"));
            msg = "Your request was received.";
        }
        String qrcode = x2Codes.getOrDefault(account.user_id, "");
        JsonObject scan = texts.getAsJsonObject(qrcode.isEmpty() ? "not_scanned" : "scanned");
        JsonObject request = new JsonObject();
        request.addProperty("status", qrcode.isEmpty() ? 0 : 1);
        request.addProperty("txt1", texts.get("title").getAsString());
        request.addProperty("txt2", texts.get("launch_msg").getAsString());
        request.addProperty("txt3", texts.get("details").getAsString());
        request.addProperty("txt4", scan.get("title").getAsString());
        request.addProperty("txt5", scan.get("msg").getAsString());
        request.addProperty("txt6", scan.get("button").getAsString());
        request.addProperty("txt7", texts.get("qrcode_msg").getAsString());
        request.addProperty("qrcode", qrcode);
        JsonObject reply = Server.ok(msg);
        reply.add("request", request);
        return reply;
    }
}
