/*
 * Stand-in for Authy's phone verification API (api.authy.com), used for local runs and tests.
 * POST /protected/json/phones/verification/start makes a random 4-digit code for the phone and
 * "sends" it by printing "AUTHY CODE +<country code> <phone>: <code>" to standard output;
 * GET /protected/json/phones/verification/check checks it. Errors come Authy-style: a non-2xx
 * status with a JSON body of success, error_code, message and errors.message.
 */
package lankstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class Authy implements HttpHandler {
    private static final long LIFETIME_MS = 10 * 60 * 1000;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> sentAt = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = Http.body(ex);
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/protected/json/phones/verification/start")) {
                Map<String, String> p = Http.params(ex, body);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/json") && body.length > 0) {
                    JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        p.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
                    }
                }
                start(ex, p);
            } else if ("GET".equals(ex.getRequestMethod()) && path.equals("/protected/json/phones/verification/check")) {
                check(ex, Http.params(ex, body));
            } else {
                error(ex, 404, "60000", "Not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 500, "60000", "Server error: " + e);
        }
    }

    private void start(HttpExchange ex, Map<String, String> p) throws IOException {
        String phone = digits(p.get("phone_number"));
        String country = digits(p.get("country_code"));
        // Any non-blank api_key is accepted here, and the same holds in check, whereas the real
        // Authy service rejects keys it does not know.
        if (p.getOrDefault("api_key", "").trim().isEmpty()) {
            error(ex, 401, "60001", "Invalid API key");
            return;
        }
        if (phone.length() < 4 || country.isEmpty()) {
            error(ex, 400, "60033", "Phone number is invalid");
            return;
        }
        String via = p.getOrDefault("via", "sms");
        if (!via.equals("sms") && !via.equals("call")) {
            error(ex, 400, "60009", "Invalid via: " + via);
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (this) {
            codes.put(country + " " + phone, code);
            sentAt.put(country + " " + phone, System.currentTimeMillis());
        }
        System.out.println("AUTHY CODE +" + country + " " + phone + ": " + code);
        System.out.flush();
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", (via.equals("sms") ? "Text message sent to +" : "Call to +") + country + " " + phone
                + (via.equals("sms") ? "." : " initiated."));
        reply.addProperty("is_cellphone", true);
        reply.addProperty("seconds_to_expire", LIFETIME_MS / 1000);
        Http.json(ex, 200, reply);
    }

    private void check(HttpExchange ex, Map<String, String> p) throws IOException {
        String phone = digits(p.get("phone_number"));
        String country = digits(p.get("country_code"));
        String key = country + " " + phone;
        if (p.getOrDefault("api_key", "").trim().isEmpty()) {
            error(ex, 401, "60001", "Invalid API key");
            return;
        }
        String expected;
        synchronized (this) {
            Long at = sentAt.get(key);
            if (at != null && System.currentTimeMillis() - at > LIFETIME_MS) {
                codes.remove(key);
                sentAt.remove(key);
            }
            expected = codes.get(key);
        }
        if (expected == null) {
            error(ex, 404, "60023", "No pending verifications for +" + country + " " + phone + " found.");
            return;
        }
        if (!expected.equals(p.getOrDefault("verification_code", "").trim())) {
            error(ex, 401, "60022", "Verification code is incorrect");
            return;
        }
        synchronized (this) {
            codes.remove(key);
            sentAt.remove(key);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", "Verification code is correct.");
        Http.json(ex, 200, reply);
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        JsonObject errors = new JsonObject();
        errors.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("error_code", code);
        reply.addProperty("message", message);
        reply.add("errors", errors);
        Http.json(ex, status, reply);
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }
}
