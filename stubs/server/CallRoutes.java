// Stands in for the app's backend: the endpoints of calls (rates, the check before a call, call
// history, caller-ID verification) and the Twilio side the app reaches on the same machine (the
// access-token server, and the keypad of the verification call the server places). Every reply is
// computed from the request and State.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * register creates two maps that its routes share for the server's lifetime, kept outside State:
 * pending codes by digits-only phone, and verified caller IDs by user. verify draws a six-digit
 * code, files it under the phone and queues a call message whose link leads to keypad. keypad,
 * given that phone and the matching digits, moves the phone into the user's set, which check and
 * later verify calls consult. A new verify for the same phone replaces the earlier code. token
 * gives an empty string for an unknown uid, else the value run through encode.
 */
final class CallRoutes {

    private static final String SIGNED_OUT = "Your session has ended. Please sign in again.";

    /** Caller-ID verification of one number: the code the person keys in on the call. */
    private static final class Verification {
        final String userId;
        final String code;

        Verification(String userId, String code) {
            this.userId = userId;
            this.code = code;
        }
    }

    private CallRoutes() {
    }

    static void register(Server server) {
        State st = server.state;
        Map<String, Verification> pending = new HashMap<>();
        Map<String, Set<String>> callerIds = new HashMap<>();
        server.route("calls/rate/*", r -> rate(st, r));
        server.route("calls/can-call", r -> canCall(st, r));
        server.route("calls/history", r -> history(st, r));
        server.route("callerid/verify/*", r -> verify(st, r, pending, callerIds));
        server.route("callerid/check/*", r -> check(st, r, callerIds));
        server.route("/twilio/callerid", r -> keypad(r, pending, callerIds));
        server.route("/twilio/token", r -> token(st, r));
    }

    /** rest: uid, country id. */
    private static JsonElement rate(State st, Server.Request r) {
        if (st.find("user_id", r.rest[0]) == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject country = st.country(r.rest.length > 1 ? r.rest[1] : "");
        JsonElement rate = country == null ? null : st.get("call_rates", country.get("id").getAsString());
        if (rate == null || !country.get("voice_call_allowed").getAsString().equals("1")) {
            return Server.fail("Calls to this country are not available.");
        }
        JsonObject reply = Server.ok("");
        reply.addProperty("callrate", String.format("USD %.2f / min", rate.getAsDouble()));
        return reply;
    }

    /** Calls come with an active data plan, to countries that take calls. */
    private static JsonElement canCall(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonObject country = st.country(r.get("countryid"));
        if (country == null || !country.get("voice_call_allowed").getAsString().equals("1")) {
            return Server.fail("Calls to this country are not available.");
        }
        for (State.Plan plan : account.plans) {
            if (plan.status.equals("active")) {
                return Server.ok("");
            }
        }
        return Server.fail("Calls come with an active data plan. Please get a plan first.");
    }

    private static JsonElement history(State st, Server.Request r) {
        if (st.find("user_id", r.get("uid")) == null) {
            return Server.fail(SIGNED_OUT);
        }
        JsonArray list = new JsonArray();
        for (JsonElement call : st.data.getAsJsonArray("call_history")) {
            if (call.getAsJsonObject().get("user_id").getAsString().equals(r.get("uid"))) {
                JsonObject entry = call.getAsJsonObject().deepCopy();
                entry.remove("user_id");
                list.add(entry);
            }
        }
        JsonObject reply = Server.ok("");
        reply.add("history_list", list);
        return reply;
    }

    /** rest: uid, phone. Places the verification call (outbox) and gives the app the code to show. */
    private static JsonElement verify(State st, Server.Request r, Map<String, Verification> pending,
                                      Map<String, Set<String>> callerIds) {
        if (st.find("user_id", r.rest[0]) == null) {
            return Server.fail(SIGNED_OUT);
        }
        String phone = r.rest.length > 1 ? r.rest[1].replaceAll("\\D", "") : "";
        if (phone.length() < 8) {
            return Server.fail("Please enter a valid phone number.");
        }
        if (callerIds.getOrDefault(r.rest[0], new HashSet<>()).contains(phone)) {
            return Server.fail("This number is already your verified caller ID.");
        }
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        pending.put(phone, new Verification(r.rest[0], code));
        st.outbox.add(new State.Message("call", "+" + phone,
                "Verification call: key in the code the app shows.",
                r.base() + "twilio/callerid?phone=" + phone + "&digits="));
        JsonObject reply = Server.ok("We are calling +" + phone + ".");
        reply.addProperty("verificationCode", code);
        return reply;
    }

    /** rest: uid[, phone]. Without a phone: the account's mobile number. */
    private static JsonElement check(State st, Server.Request r, Map<String, Set<String>> callerIds) {
        State.Account account = st.find("user_id", r.rest[0]);
        if (account == null) {
            return Server.fail(SIGNED_OUT);
        }
        String phone = r.rest.length > 1 ? r.rest[1].replaceAll("\\D", "") : st.fullMobile(account);
        boolean verified = callerIds.getOrDefault(account.user_id, new HashSet<>()).contains(phone);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", verified ? "OK" : "Failed");
        reply.addProperty("msg", verified ? "" : "This number is not a verified caller ID yet.");
        reply.addProperty("phone", phone.isEmpty() ? "" : "+" + phone);
        return reply;
    }

    /** The keypad of the verification call: the right code makes the number the user's caller ID. */
    private static JsonElement keypad(Server.Request r, Map<String, Verification> pending,
                                      Map<String, Set<String>> callerIds) {
        Verification verification = pending.get(r.get("phone"));
        if (verification == null || !verification.code.equals(r.get("digits"))) {
            return Server.fail("The code is wrong.");
        }
        pending.remove(r.get("phone"));
        callerIds.computeIfAbsent(verification.userId, id -> new HashSet<>()).add(r.get("phone"));
        return Server.ok("The number is verified.");
    }

    /** A voice access token for the user, as raw text in the app's own encoding. */
    private static JsonElement token(State st, Server.Request r) {
        State.Account account = st.find("user_id", r.get("uid"));
        return new JsonPrimitive(account == null ? "" : encode("voice:" + account.user_id + ":" + st.token()));
    }

    /** The app's encoding of values it decodes (AppUtils.decode5t2FTS): five rounds of Base64, each reversed. */
    private static String encode(String value) {
        String text = value;
        for (int i = 0; i < 5; i++) {
            text = new StringBuilder(Base64.getEncoder().withoutPadding()
                    .encodeToString(text.getBytes(StandardCharsets.UTF_8))).reverse().toString();
        }
        return text;
    }
}
