// Stands in for the three servers the app talks to (catalog backend, Google geocode, event API): starts them on free loopback ports.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Start with {@code StubServers s = StubServers.start()}, then point the app at it with
 * {@code AppPreferences.setBaseUrl(s.baseUrl)}, {@code setGoogleApiUrl(s.googleApiUrl)} and
 * {@code setEventApiUrl(s.eventApiUrl)} (before RestManager is first used); {@code s.stop()} at the end.
 */
public final class StubServers {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    public final CatalogBackend backend;
    public final GeocodeServer geocode;
    public final EventServer events;
    /** For AppPreferences.setBaseUrl, e.g. http://127.0.0.1:40001 (no trailing slash). */
    public final String baseUrl;
    /** For AppPreferences.setGoogleApiUrl, e.g. http://127.0.0.1:40002/maps/api. */
    public final String googleApiUrl;
    /** For AppPreferences.setEventApiUrl, e.g. http://127.0.0.1:40003/event/create? */
    public final String eventApiUrl;

    private StubServers() throws IOException {
        backend = new CatalogBackend();
        geocode = new GeocodeServer();
        events = new EventServer();
        baseUrl = backend.url;
        // Plain http on loopback, unlike Google's API, which is served only over https.
        googleApiUrl = geocode.url + "/maps/api";
        eventApiUrl = events.url + "/event/create?";
    }

    public static StubServers start() throws IOException {
        return new StubServers();
    }

    public void stop() {
        backend.server.stop(0);
        geocode.server.stop(0);
        events.server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServers s = start();
        System.out.println("backend (BASE_URL):  " + s.baseUrl);
        System.out.println("google web API:      " + s.googleApiUrl);
        System.out.println("event API:           " + s.eventApiUrl);
    }

    // ---- shared by the servers ----

    static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
    }

    static JsonObject loadData() {
        try (InputStream in = StubServers.class.getResourceAsStream("data.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query parameters, decoded, looked up case-insensitively (the app sends "Latitude" next to "longitude"). */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (rawQuery == null) return q;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
