/*
 * Serves HTTP on a loopback port the system picks, registering one handler per path in the
 * constructor and starting at once; startAsProxy then points the JVM's HTTP proxy properties at
 * that port. Each handler turns its answer into a 200 reply, or into a 400 whose body is the
 * exception text when the answer throws, with an empty body sent as no body at all. Data files are
 * read again on every request. Collected events go into a synchronized list that the server's
 * threads fill and getCollectedEvents copies under its lock.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers the app talks to, on loopback, reached through the JVM's
 * http.proxyHost/http.proxyPort, so the code keeps its URLs. It answers from the data files in
 * stubs/data by each request's own values:
 * <ul>
 * <li>the recipe service's {@code /api/v1/recipes?from=N[&date=D]}: the newest version of each
 * recipe (changed since D, in seconds, when given), PAGE_SIZE a page from the N-th; a version's
 * "changed" is in seconds relative to the server's start and is not served before then;</li>
 * <li>the insight collector's {@code /Repo/rep.gif}: records each event's parameters, answers 200;</li>
 * <li>the profile service's {@code /api/profile/user/segment} and {@code /api/profile/user}: the
 * segments of the requested site groups, the profile items in the requested groups;</li>
 * <li>recipe image URLs ({@code /images/...}): a plain placeholder image.</li>
 * </ul>
 */
public final class StubServer {

    public static final int PAGE_SIZE = 2;

    private final HttpServer server;
    private final Path dataDir;
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private final List<Map<String, String>> collectedEvents = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public StubServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/api/v1/recipes", "application/json", exchange -> recipes(query(exchange)));
        route("/Repo/rep.gif", "image/gif", exchange -> {
            collectedEvents.add(query(exchange));
            return new byte[0];
        });
        route("/api/profile/user/segment", "application/json", exchange -> segments(body(exchange)));
        route("/api/profile/user", "application/json", exchange -> user(body(exchange)));
        route("/images/", "image/png", exchange -> Files.readAllBytes(dataDir.resolve("image.png")));
        server.start();
    }

    /**
     * Starts a server on the data in stubs/data and points the JVM's HTTP proxy at it.
     */
    public static StubServer startAsProxy() throws IOException {
        StubServer stub = new StubServer(Paths.get(System.getProperty("stub.data", "stubs/data")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The parameters of each event the collector received, oldest first.
     */
    public List<Map<String, String>> getCollectedEvents() {
        synchronized (collectedEvents) {
            return new ArrayList<>(collectedEvents);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private byte[] recipes(Map<String, String> query) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        Long since = query.containsKey("date") ? Long.valueOf(query.get("date")) : null;
        Map<String, JsonObject> newest = new LinkedHashMap<>();
        Map<String, Long> newestChange = new LinkedHashMap<>();
        for (JsonElement element : readJson("recipes.json").getAsJsonArray("changes")) {
            JsonObject change = element.getAsJsonObject();
            long changed = startSeconds + change.get("changed").getAsLong();
            JsonObject recipe = change.getAsJsonObject("recipe");
            String id = recipe.get("id").getAsString();
            if (changed <= now && (!newestChange.containsKey(id) || newestChange.get(id) <= changed)) {
                newest.put(id, recipe);
                newestChange.put(id, changed);
            }
        }
        JsonArray page = new JsonArray();
        int from = Integer.parseInt(query.getOrDefault("from", "0"));
        int index = 0;
        for (Map.Entry<String, JsonObject> recipe : newest.entrySet()) {
            if (since == null || newestChange.get(recipe.getKey()) > since) {
                if (index >= from && index < from + PAGE_SIZE) {
                    page.add(recipe.getValue());
                }
                index++;
            }
        }
        JsonObject response = new JsonObject();
        response.add("recipes", page);
        return response.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] segments(JsonObject request) throws IOException {
        if (!request.has("identities") || request.getAsJsonArray("identities").size() == 0) {
            throw new IOException("no identities");
        }
        JsonObject segmentsBySiteGroup = readJson("segments.json").getAsJsonObject("segments");
        JsonArray segments = new JsonArray();
        for (JsonElement siteGroup : request.getAsJsonArray("siteGroupIds")) {
            if (segmentsBySiteGroup.has(siteGroup.getAsString())) {
                segments.addAll(segmentsBySiteGroup.getAsJsonArray(siteGroup.getAsString()));
            }
        }
        JsonObject response = new JsonObject();
        response.add("segments", segments);
        return response.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] user(JsonObject request) throws IOException {
        JsonArray profile = new JsonArray();
        for (JsonElement item : readJson("segments.json").getAsJsonArray("profile")) {
            JsonArray groups = new JsonArray();
            for (JsonElement group : item.getAsJsonObject().getAsJsonArray("groups")) {
                String name = group.getAsJsonObject().get("group").getAsString();
                if (!request.has("groups") || request.getAsJsonArray("groups").contains(new Gson().toJsonTree(name))) {
                    groups.add(group);
                }
            }
            if (groups.size() > 0) {
                JsonObject kept = new JsonObject();
                kept.add("item", item.getAsJsonObject().get("item"));
                kept.add("groups", groups);
                profile.add(kept);
            }
        }
        JsonObject response = new JsonObject();
        response.add("id", request.get("id"));
        response.add("type", request.get("type"));
        response.add("profile", profile);
        JsonArray identityTypes = new JsonArray();
        identityTypes.add(request.get("type"));
        response.add("identityTypes", identityTypes);
        return response.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private interface Answer {
        byte[] get(HttpExchange exchange) throws Exception;
    }

    /**
     * Answers the requests under the path, or 400 when the answer fails on the request.
     */
    private void route(String path, String contentType, Answer answer) {
        server.createContext(path, exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = answer.get(exchange);
            } catch (Exception e) {
                status = 400;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
