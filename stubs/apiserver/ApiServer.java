package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's API server, which cannot be had here: an HTTP server on this machine's
 * loopback that answers getOtp, accountInit, getPacks and requestTransactionId from the data in
 * stubs/api-data.json, and serves the sound files of stubs/media under /media/. In place of an SMS
 * or a voice call, getOtp writes the code it makes to the log. A request without a number or a user
 * is refused with 400; a number of fewer than eight digits gets a failure with its reason.
 */
public class ApiServer {
    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final AtomicInteger transactions = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    public ApiServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "api-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The code last issued for a number, written as its digits with the calling code, or null.
     */
    public String codeFor(String number) {
        return codes.get(number);
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/media/")) {
            sendMedia(exchange);
            return;
        }
        JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/getOtp":
                reply = getOtp(number(request, "cc_code"), text(request, "otpVendor"));
                break;
            case "/accountInit":
                reply = accountInit(number(request, null), text(request, "otp"));
                break;
            case "/getPacks":
                reply = text(request, "userId").isEmpty() ? null : success();
                if (reply != null) {
                    reply.add("packs", data.get("packs"));
                }
                break;
            case "/requestTransactionId":
                reply = requestTransactionId(text(request, "userId"), text(request, "packId"));
                break;
            default:
                reply = null;
        }
        byte[] body = (reply == null ? failure("bad request") : reply).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 400 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JsonObject getOtp(String number, String vendor) {
        if (number.isEmpty()) {
            return null;
        }
        if (number.length() < 8) {
            return failure("The number is not valid");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(number, code);
        System.out.println("ApiServer: code " + code + " for " + number + " by " + (vendor.isEmpty() ? "SMS" : vendor));
        JsonObject reply = success();
        reply.add("otherOptions", data.get("otherOptions"));
        return reply;
    }

    /**
     * Answers GET /media/NAME with the bytes of stubs/media/NAME, or 404 when there is no such
     * file.
     */
    private static void sendMedia(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs", "media").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file)) {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private JsonObject accountInit(String number, String otp) {
        if (number.isEmpty()) {
            return null;
        }
        if (!otp.equals(codes.get(number))) {
            return failure("The code is not right");
        }
        codes.remove(number);
        JsonObject reply = success();
        reply.addProperty("userId", UUID.nameUUIDFromBytes(number.getBytes(StandardCharsets.UTF_8)).toString());
        reply.add("appData", data.get("appData"));
        return reply;
    }

    private JsonObject requestTransactionId(String userId, String packId) {
        if (userId.isEmpty() || packId.isEmpty()) {
            return null;
        }
        JsonObject reply = success();
        reply.addProperty("transactionId", "TXN-" + packId + "-" + transactions.incrementAndGet() + "-" + userId.substring(0, Math.min(8, userId.length())));
        return reply;
    }

    /**
     * The request's number (base64), with the calling code in front when one is named, as digits
     * alone: "+44" and "7700900123" give "447700900123".
     */
    private static String number(JsonObject request, String callingCodeField) {
        String number = new String(Base64.getDecoder().decode(text(request, "msisdn")), StandardCharsets.UTF_8);
        String callingCode = callingCodeField == null ? "" : text(request, callingCodeField);
        return (callingCode + number).replaceAll("[^0-9]", "");
    }

    private static String text(JsonObject request, String field) {
        return request.has(field) && !request.get(field).isJsonNull() ? request.get(field).getAsString() : "";
    }

    private static JsonObject failure(String reason) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "failure");
        reply.addProperty("reason", reason);
        return reply;
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        return reply;
    }
}
