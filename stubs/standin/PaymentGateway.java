/*
 * Stand-in for the card-payment gateway (a billing service, so not rebuilt): it answers the app's
 * three v2 calls on BackendServer's HTTP server. InitiatePayment lists the payment methods,
 * ExecutePayment opens an invoice and gives its PaymentURL, and DirectPayment charges a card for
 * that invoice, which this stand-in always refuses: it answers unpaid (IsSuccess false).
 * Only code among the tests may set answersPaid to make it answer paid; the app and the start never do.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Each ExecutePayment call takes the next invoice number, starting at 1001, and stores a pending
 * invoice in a static map, keyed by a payment id built from "07", that number and six random
 * digits, along with a random two-digit key. DirectPayment then looks the invoice up by the
 * payment id and key from its path, and accepts only invoices made with method 2 and requests
 * carrying a "Card" field. It marks the invoice Failed or Paid according to answersPaid. reset()
 * empties the map and restarts numbering at 1001 under BackendServer's class lock, so invoices
 * from earlier calls no longer resolve.
 */
public final class PaymentGateway {

    static final int CARD_METHOD = 2;
    private static final String[] METHODS = {null, "KNET", "Debit/Credit Cards"};

    /** For tests alone: when true, DirectPayment answers paid. reset() sets it back to false. */
    public static volatile boolean answersPaid = false;

    private static final Map<String, JsonObject> invoices = new HashMap<>();
    private static long nextInvoiceId = 1001;

    private PaymentGateway() {
    }

    static void reset() {
        synchronized (BackendServer.class) {
            invoices.clear();
            nextInvoiceId = 1001;
        }
        answersPaid = false;
    }

    static BackendServer.Reply route(HttpExchange ex, byte[] body) throws BackendServer.Fail {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || authorization.trim().isEmpty())
            throw fail(401, "Authorization is required.");
        String path = ex.getRequestURI().getPath();
        if (!ex.getRequestMethod().equals("POST"))
            throw fail(405, "Only POST is served.");
        if (path.equalsIgnoreCase("/v2/InitiatePayment"))
            return BackendServer.ok(initiate(BackendServer.json(body)));
        if (path.equalsIgnoreCase("/v2/ExecutePayment"))
            return BackendServer.ok(execute(ex, BackendServer.json(body)));
        String[] parts = path.split("/");
        if (parts.length == 5 && parts[2].equalsIgnoreCase("DirectPayment"))
            return BackendServer.ok(pay(parts[3], parts[4], BackendServer.json(body)));
        throw fail(404, "No such gateway call: " + path);
    }

    private static JsonObject initiate(JsonObject body) throws BackendServer.Fail {
        double amount = body.has("InvoiceAmount") ? body.get("InvoiceAmount").getAsDouble() : 0;
        if (amount <= 0)
            throw fail(400, "InvoiceAmount must be greater than zero.");
        String currency = BackendServer.str(body, "CurrencyIso");
        JsonArray methods = new JsonArray();
        for (int id = 1; id < METHODS.length; id++) {
            JsonObject method = new JsonObject();
            method.addProperty("PaymentMethodId", id);
            method.addProperty("PaymentMethodEn", METHODS[id]);
            method.addProperty("IsDirectPayment", id == CARD_METHOD);
            method.addProperty("TotalAmount", amount);
            method.addProperty("CurrencyIso", currency);
            methods.add(method);
        }
        JsonObject data = new JsonObject();
        data.add("PaymentMethods", methods);
        return success("Initiated Successfully!", data);
    }

    /**
     * Opens an invoice. Its PaymentURL carries the payment id after "Key=" and ends in the
     * invoice's two-character key, the two values that DirectPayment/<id>/<key> takes.
     */
    private static JsonObject execute(HttpExchange ex, JsonObject body) throws BackendServer.Fail {
        int method = body.has("PaymentMethodId") ? body.get("PaymentMethodId").getAsInt() : 0;
        double value = body.has("InvoiceValue") ? body.get("InvoiceValue").getAsDouble() : 0;
        if (method < 1 || method >= METHODS.length)
            throw fail(400, "Invalid PaymentMethodId.");
        if (value <= 0)
            throw fail(400, "InvoiceValue must be greater than zero.");
        long invoiceId = nextInvoiceId++;
        String paymentId = "07" + invoiceId + ThreadLocalRandom.current().nextInt(100000, 1000000);
        String key = String.format("%02d", ThreadLocalRandom.current().nextInt(100));
        JsonObject invoice = new JsonObject();
        invoice.addProperty("InvoiceId", invoiceId);
        invoice.addProperty("Key", key);
        invoice.addProperty("PaymentMethodId", method);
        invoice.addProperty("InvoiceValue", value);
        invoice.addProperty("Status", "Pending");
        invoices.put(paymentId, invoice);

        JsonObject data = new JsonObject();
        data.addProperty("InvoiceId", invoiceId);
        data.addProperty("IsDirectPayment", method == CARD_METHOD);
        data.addProperty("PaymentURL", "http://" + ex.getRequestHeaders().getFirst("Host")
                + "/v2/DirectPayment?Key=" + paymentId + "&ik=" + key);
        data.addProperty("CustomerReference", BackendServer.str(body, "CustomerReference"));
        data.addProperty("UserDefinedField", BackendServer.str(body, "UserDefinedField"));
        return success("Invoice Created Successfully!", data);
    }

    private static JsonObject pay(String paymentId, String key, JsonObject card) throws BackendServer.Fail {
        JsonObject invoice = invoices.get(paymentId);
        if (invoice == null || !key.equals(BackendServer.str(invoice, "Key")))
            throw fail(404, "No invoice for this payment id and key.");
        if (invoice.get("PaymentMethodId").getAsInt() != CARD_METHOD || !card.has("Card"))
            throw fail(400, "This invoice is paid by card: send the card.");
        JsonObject data = new JsonObject();
        data.addProperty("InvoiceId", invoice.get("InvoiceId").getAsLong());
        data.addProperty("PaymentId", paymentId);
        if (!answersPaid) {
            invoice.addProperty("Status", "Failed");
            data.addProperty("Status", "FAILED");
            JsonObject reply = success("The card was declined.", data);
            reply.addProperty("IsSuccess", false);
            return reply;
        }
        invoice.addProperty("Status", "Paid");
        data.addProperty("Status", "SUCCESS");
        return success("Paid.", data);
    }

    private static JsonObject success(String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsSuccess", true);
        reply.addProperty("Message", message);
        reply.add("Data", data);
        return reply;
    }

    private static BackendServer.Fail fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsSuccess", false);
        reply.addProperty("Message", message);
        return new BackendServer.Fail(code, reply);
    }
}
