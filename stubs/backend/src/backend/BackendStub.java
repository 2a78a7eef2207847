/*
 * Stand-in for the app's backend (RestApi.Api, the server at the address RestApi names), which
 * can't be had here: a small HTTP server on a free loopback port that keeps devices, tokens,
 * subscriptions, applications and app lists in memory, over the categories and offers of
 * data.json beside it, and serves the pictures of img/. Every answer is the app's Res envelope;
 * code 4 asks the app to renew its token.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendStub {
    private final File mDir;
    private final JsonArray mCategories;
    private final JsonArray mOffers;
    private final HttpServer mServer;
    private final Map<String, Device> mDevices = new HashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private volatile boolean mDown;

    /** What the backend knows of one device. */
    public static class Device {
        public JsonObject info;
        public final Set<String> categories = new LinkedHashSet<>();
        /** Applications, newest first: offer id and the contact that was sent. */
        public final List<JsonObject> applications = new ArrayList<>();
        public JsonArray apps;
        public int tokensIssued;
    }

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    public BackendStub(File dir) throws IOException {
        mDir = dir;
        JsonObject data = parse(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        mCategories = data.getAsJsonArray("categories");
        mOffers = data.getAsJsonArray("offers");
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement offer : mOffers) {
            JsonObject o = offer.getAsJsonObject();
            if (o.has("ends_in_hours")) {
                o.addProperty("date_end", now + o.remove("ends_in_hours").getAsLong() * 3600);
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Forgets every device and token, and is up again. */
    public synchronized void reset() {
        mDevices.clear();
        mTokens.clear();
        mDown = false;
    }

    /** While down, every call is answered with an HTTP server error. */
    public void setDown(boolean down) {
        mDown = down;
    }

    /** Every token given so far stops working, so the next call is answered with code 4. */
    public synchronized void expireTokens() {
        mTokens.clear();
    }

    public synchronized Device device(String id) {
        return mDevices.get(id);
    }

    /** Registers a device as a returning one, subscribed to the given categories. */
    public synchronized void register(String id, String... categories) {
        Device device = new Device();
        device.info = new JsonObject();
        for (String category : categories) {
            device.categories.add(category);
        }
        mDevices.put(id, device);
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (mDown) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] answer;
        String type = "application/json";
        File picture = new File(mDir, path);
        if (path.startsWith("img/") && picture.isFile()) {
            answer = Files.readAllBytes(picture.toPath());
            type = "image/png";
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject res = new JsonObject();
            JsonObject error = new JsonObject();
            try {
                JsonObject data = new JsonObject();
                data.add("content", route(exchange.getRequestMethod() + " " + path,
                        query(exchange.getRequestURI().getRawQuery()),
                        body.isEmpty() ? new JsonObject() : parse(body),
                        exchange.getRequestHeaders().getFirst("Authorization")));
                res.add("data", data);
                error.addProperty("code", 0);
            } catch (Refusal refusal) {
                error.addProperty("code", refusal.code);
                error.addProperty("text", refusal.getMessage());
            }
            res.add("error", error);
            answer = new Gson().toJson(res).replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private synchronized JsonElement route(String call, Map<String, String> query, JsonObject body, String authorization)
            throws Refusal {
        if (call.equals("PUT device")) {
            String id = string(body, "device_id");
            boolean isNew = !mDevices.containsKey(id);
            if (isNew) {
                mDevices.put(id, new Device());
            }
            mDevices.get(id).info = body;
            JsonObject answer = new JsonObject();
            answer.addProperty("is_new", isNew);
            return answer;
        }
        if (call.equals("POST token")) {
            String id = string(body, "device_id");
            if (!mDevices.containsKey(id)) {
                throw new Refusal(3, "unknown device");
            }
            String token = UUID.randomUUID().toString();
            mTokens.put(token, id);
            mDevices.get(id).tokensIssued++;
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            return answer;
        }
        String id = authorization == null ? null : mTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (id == null) {
            throw new Refusal(4, "token expired");
        }
        Device device = mDevices.get(id);
        switch (call) {
            case "GET category": {
                JsonArray answer = new JsonArray();
                for (JsonElement category : mCategories) {
                    JsonObject c = category.getAsJsonObject().deepCopy();
                    c.addProperty("subcribed", device.categories.contains(c.get("id").getAsString()));
                    answer.add(c);
                }
                return answer;
            }
            case "PUT device_category":
                device.categories.clear();
                for (JsonElement category : array(body, "category_id_list")) {
                    device.categories.add(category.getAsString());
                }
                return null;
            case "GET offer": {
                List<JsonElement> offers = new ArrayList<>();
                for (JsonElement offer : mOffers) {
                    JsonObject o = offer.getAsJsonObject();
                    if (query.containsKey("id") ? o.get("id").getAsString().equals(query.get("id"))
                            : device.categories.contains(o.get("category_id").getAsString())) {
                        offers.add(o);
                    }
                }
                return page(offers, query);
            }
            case "PUT device_offer": {
                JsonObject offer = offer(body.has("offer_id") ? body.get("offer_id").getAsLong() : -1);
                if (offer == null) {
                    throw new Refusal(5, "unknown offer");
                }
                body.addProperty("offer_id", offer.get("id").getAsLong());
                device.applications.add(0, body);
                return null;
            }
            case "GET offer_history": {
                List<JsonElement> offers = new ArrayList<>();
                for (JsonObject application : device.applications) {
                    offers.add(offer(application.get("offer_id").getAsLong()));
                }
                return page(offers, query);
            }
            case "POST notice_install":
                device.apps = array(body, "apps");
                return null;
            default:
                throw new Refusal(9, "unknown call " + call);
        }
    }

    private JsonObject offer(long id) {
        for (JsonElement offer : mOffers) {
            if (offer.getAsJsonObject().get("id").getAsLong() == id) {
                return offer.getAsJsonObject();
            }
        }
        return null;
    }

    /** limit and offset count items; a limit of 0 means all. */
    private static JsonArray page(List<JsonElement> items, Map<String, String> query) {
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 0;
        JsonArray answer = new JsonArray();
        for (int i = offset; i < items.size() && (limit == 0 || i < offset + limit); i++) {
            answer.add(items.get(i));
        }
        return answer;
    }

    private static String string(JsonObject body, String key) throws Refusal {
        if (!body.has(key) || body.get(key).isJsonNull()) {
            throw new Refusal(2, key + " is missing");
        }
        return body.get(key).getAsString();
    }

    private static JsonArray array(JsonObject body, String key) throws Refusal {
        if (!body.has(key) || !body.get(key).isJsonArray()) {
            throw new Refusal(2, key + " is missing");
        }
        return body.getAsJsonArray(key);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    @SuppressWarnings("deprecation")
    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }
}
