/*
 * Stand-in for the card payment gateway behind ApiClientPayment, used for local runs and tests.
 * POST /authpost opens a payment session (a fresh numeric token and the URL of its payment page);
 * GET /pay/<token> shows a plain page for that session. No payment is ever taken or marked paid.
 */
package lankstub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * Every opened session stays in one in-memory map keyed by its token for the life of the process.
 * open and the lookup in page both lock this handler, because the payment server runs it on two
 * threads. Tokens run from 100000000000 to 999999999999 and are drawn again on a collision, so
 * each has twelve digits.
 */
final class Payment implements HttpHandler {
    private final Map<Long, Map<String, String>> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = Http.body(ex);
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/authpost")) {
                Http.json(ex, 200, open(Http.params(ex, body), Http.origin(ex, "http")));
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/pay/")) {
                page(ex, path.substring(5));
            } else {
                Http.send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Http.send(ex, 500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refusal has an empty "status" and a message saying why, as FinalPreviewFragment reads it. */
    private synchronized JsonObject open(Map<String, String> p, String origin) {
        JsonObject reply = new JsonObject();
        String problem = null;
        double amount = 0;
        try {
            amount = Double.parseDouble(p.getOrDefault("Amount", "").trim());
        } catch (NumberFormatException e) {
            problem = "Amount is not a number: " + p.get("Amount");
        }
        if (problem == null && amount <= 0) {
            problem = "Amount must be above zero.";
        } else if (problem == null && p.getOrDefault("MerchantCode", "").trim().isEmpty()) {
            problem = "MerchantCode is missing.";
        } else if (problem == null && (p.getOrDefault("SuccessUrl", "").isEmpty() || p.getOrDefault("FailureUrl", "").isEmpty())) {
            problem = "SuccessUrl and FailureUrl are needed.";
        }
        if (problem != null) {
            reply.addProperty("status", "");
            reply.addProperty("message", problem);
            return reply;
        }
        long token;
        do {
            token = 100000000000L + (long) (random.nextDouble() * 900000000000L);
        } while (sessions.containsKey(token));
        Map<String, String> session = new HashMap<>(p);
        session.put("opened", LocalDateTime.now().toString());
        session.put("state", "awaiting card details");
        sessions.put(token, session);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        // PaymentDetailActivity drops the first "//" and then appends the token, so the page address
        // is given with a doubled "//" after the scheme.
        data.addProperty("paymenturl", origin.replaceFirst("//", "////") + "/pay/");
        reply.addProperty("status", "success");
        reply.addProperty("message", "Payment session opened.");
        reply.add("data", data);
        return reply;
    }

    private void page(HttpExchange ex, String tokenText) throws IOException {
        Map<String, String> session;
        synchronized (this) {
            try {
                session = sessions.get(Long.parseLong(tokenText));
            } catch (NumberFormatException e) {
                session = null;
            }
        }
        String html;
        int code = 200;
        if (session == null) {
            code = 404;
            html = "<h1>Unknown payment session</h1><p>No session has the token " + escape(tokenText) + ".</p>";
        } else {
            html = "<h1>Card payment</h1>"
                    + "<p>Merchant: " + escape(session.get("MerchantCode")) + "</p>"
                    + "<p>Booking: " + escape(session.get("Variable3")) + " &middot; Car: " + escape(session.get("Variable2")) + "</p>"
                    + "<p>Amount: " + escape(session.get("Amount")) + "</p>"
                    + "<p>Status: " + escape(session.get("state")) + "</p>"
                    + "<p>This is the local stand-in of the payment gateway: it takes no card and marks nothing paid.</p>";
        }
        Http.send(ex, code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>"
                + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
