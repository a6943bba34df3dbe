// Stands in for Google's Geocoding web API (reverse geocode, GET /maps/api/geocode/json?latlng=..&language=..&key=..).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

/** Answers with the nearest city of the data file's locations, in English or Arabic, as GeocoderResponse reads it. */
public class GeocodeServer implements HttpHandler {
    private final JsonArray cities = StubServers.loadData().getAsJsonArray("locations");
    final HttpServer server;
    public final String url;

    GeocodeServer() throws IOException {
        server = StubServers.serve(this);
        url = StubServers.url(server);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().endsWith("/geocode/json")) {
            StubServers.sendJson(ex, 404, StubServers.error("Not found"));
            return;
        }
        // The key parameter is never read here, whereas Google's Geocoding API answers a missing
        // or invalid key with status REQUEST_DENIED.
        Map<String, String> q = StubServers.query(ex.getRequestURI().getRawQuery());
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        answer.add("results", results);
        double lat, lng;
        try {
            String[] latlng = q.get("latlng").split(",");
            lat = Double.parseDouble(latlng[0].trim());
            lng = Double.parseDouble(latlng[1].trim());
        } catch (Exception e) {
            answer.addProperty("status", "INVALID_REQUEST");
            StubServers.sendJson(ex, 200, answer);
            return;
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : cities) {
            JsonObject c = e.getAsJsonObject();
            double d = StubServers.km(lat, lng, c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble());
            if (d < best) {
                best = d;
                nearest = c;
            }
        }
        // Only "ar" switches the names, and any other language gets the English ones, while Google
        // localizes into many languages.
        boolean ar = "ar".equalsIgnoreCase(q.get("language"));
        String city = nearest.get(ar ? "locality_ar" : "locality").getAsString();
        String country = nearest.get(ar ? "countryNameAr" : "countryName").getAsString();
        // Exactly one result is built, with just a locality and a country component, where Google
        // usually returns several results with fuller components such as route, postal code and
        // administrative areas.
        JsonArray components = new JsonArray();
        components.add(component(city, city, "locality"));
        components.add(component(country, nearest.get("countryShortName").getAsString(), "country"));
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        results.add(result);
        answer.addProperty("status", "OK");
        StubServers.sendJson(ex, 200, answer);
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", longName);
        o.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        o.add("types", types);
        return o;
    }
}
