// Stands in for the app's catalog backend: every /v2/api/... call of rest/services and TagsAutocompleteAdapter, and the images its answers name.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers are computed from data.json and the request: the locality / CountryShortName filters, catalog type,
 * categories, SearchKeyword, OrderBy (new, popular, expiry, nearby, featured), page / per_page, and distances
 * from Latitude / Longitude. Only catalogs whose ValidFrom..ValidTo holds today are listed. Paths match
 * case-insensitively, with or without a trailing slash. Unknown ids: empty list for brands, null data for a
 * catalog or a store.
 */
public class CatalogBackend implements HttpHandler {
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
    private static final Pattern PAGE_IMAGE = Pattern.compile("(\\d+)(_m|_t)?\\.jpg");
    private static final Pattern PNG = Pattern.compile("(\\d+)\\.png");

    private final JsonObject data = StubServers.loadData();
    private final List<JsonObject> testDrives = new CopyOnWriteArrayList<>();
    /** When set, the version check answers this Android version instead of the data file's. */
    public volatile String androidVersion;
    /** When set, catalog lists answer without their pagination block, as a single page may come. */
    public volatile boolean unpaged;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    final HttpServer server;
    public final String url;

    CatalogBackend() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = StubServers.serve(this);
        url = StubServers.url(server);
    }

    /** The test-drive request bodies received so far (TestDriveBody's JSON: name, email, phone, comment, BrandID, CatalogName). */
    public List<JsonObject> testDrives() {
        return testDrives;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            List<String> p = new ArrayList<>();
            for (String s : uri.getRawPath().split("/")) {
                if (!s.isEmpty()) p.add(StubServers.decode(s.replace("+", "%2B")));
            }
            Map<String, String> q = StubServers.query(uri.getRawQuery());
            if (p.size() >= 3 && p.get(0).equalsIgnoreCase("v2") && p.get(1).equalsIgnoreCase("api")) {
                api(ex, p.get(2).toLowerCase(Locale.ROOT), p.size() > 3 ? p.get(3) : null, q, uri.getRawPath());
            } else if (p.size() >= 3 && p.get(0).equals("images") && image(p) != null) {
                StubServers.send(ex, 200, p.get(p.size() - 1).endsWith(".png") ? "image/png" : "image/jpeg", image(p));
            } else if (p.size() == 2 && p.get(0).equals("pages")) {
                String page = "<html><body><h1>" + p.get(1).replace("<", "&lt;") + "</h1></body></html>";
                StubServers.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                StubServers.sendJson(ex, 404, StubServers.error("Not found: " + uri.getPath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            StubServers.sendJson(ex, 500, StubServers.error(String.valueOf(e)));
        }
    }

    private void api(HttpExchange ex, String resource, String id, Map<String, String> q, String path) throws IOException {
        if (resource.equals("testdrive") && ex.getRequestMethod().equals("POST")) {
            testDrive(ex);
            return;
        }
        double[] pt = point(q);
        JsonObject answer;
        switch (resource) {
            case "categories":
                answer = envelope(categories(), null);
                break;
            case "locations":
                answer = envelope(locations(), null);
                break;
            case "versions":
                JsonObject versions = data.getAsJsonObject("versions").deepCopy();
                if (androidVersion != null) versions.addProperty("AndroidVersion", androidVersion);
                answer = envelope(versions, null);
                break;
            case "catalogs":
            case "featuredcatalogs":
                if (id != null) {
                    JsonObject c = find("catalogs", "CatalogID", id);
                    answer = envelope(c == null ? null : catalog(c, null), null);
                } else {
                    answer = page(catalogs(q, pt, resource.equals("featuredcatalogs")), q, path);
                }
                break;
            case "brandcatalogs":
                answer = envelope(catalogArray(c -> s(c, "BrandID").equals(q.get("id")) && inCity(s(c, "City"), q), pt), null);
                break;
            case "brands":
                JsonArray brands = new JsonArray();
                for (JsonObject b : all("brands")) {
                    if (id == null ? present(b, q) : s(b, "Id").equals(id)) brands.add(brand(b, q, pt));
                }
                answer = envelope(brands, null);
                break;
            case "tags":
                answer = envelope(tags(q), null);
                break;
            case "products":
                answer = envelope(products(id != null ? id : q.get("id"), q), null);
                break;
            case "stores":
                if (id != null) {
                    JsonObject s = find("stores", "StoreID", id);
                    answer = envelope(s == null ? null : store(s, null), null);
                } else {
                    answer = envelope(stores(q, pt), null);
                }
                break;
            default:
                StubServers.sendJson(ex, 404, StubServers.error("Not found: " + ex.getRequestURI().getPath()));
                return;
        }
        StubServers.sendJson(ex, 200, answer);
    }

    // ---- answers ----

    private JsonArray categories() {
        JsonArray out = new JsonArray();
        for (JsonObject c : all("categories")) {
            JsonObject o = copy(c, new JsonObject(), "CategoryID", "CategoryName", "CategoryNameAr", "ModifiedDate");
            o.addProperty("Icon", url + "/images/categories/" + s(c, "CategoryID") + ".png");
            out.add(o);
        }
        return out;
    }

    private JsonArray locations() {
        JsonArray out = new JsonArray();
        for (JsonObject l : all("locations")) {
            JsonObject o = copy(l, new JsonObject(), "locationID", "countryName", "countryShortName", "locality", "locality_ar",
                    "latitude", "longitude");
            o.add("city", l.get("locality"));
            o.add("cityAr", l.get("locality_ar"));
            out.add(o);
        }
        return out;
    }

    private List<JsonObject> catalogs(Map<String, String> q, double[] pt, boolean featuredOnly) {
        String type = q.get("CatalogType"), categories = q.get("categories"), keyword = q.get("SearchKeyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : all("catalogs")) {
            if (active(c) && inCity(s(c, "City"), q) && (!featuredOnly || bool(c, "Featured"))
                    && (empty(type) || s(c, "CatalogType").equals(type))
                    && (empty(keyword) || matches(c, keyword))
                    && (empty(categories) || anyIn(c.getAsJsonArray("Categories"), categories))) {
                found.add(c);
            }
        }
        String orderBy = q.get("OrderBy") == null ? "" : q.get("OrderBy").toLowerCase(Locale.ROOT);
        Comparator<JsonObject> order;
        switch (orderBy) {
            case "popular":
                order = Comparator.comparing((JsonObject c) -> -num(c, "Views"));
                break;
            case "expiry":
                order = Comparator.comparing((JsonObject c) -> s(c, "ValidTo"));
                break;
            case "nearby":
                order = Comparator.comparing((JsonObject c) -> nearestKm(num(c, "BrandID"), s(c, "City"), pt));
                break;
            case "featured":
                order = Comparator.comparing((JsonObject c) -> !bool(c, "Featured"));
                break;
            default:
                order = newest();
        }
        found.sort(order.thenComparing(newest()));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : found) out.add(catalog(c, pt));
        return out;
    }

    private JsonObject catalog(JsonObject c, double[] pt) {
        int id = num(c, "CatalogID");
        JsonObject b = find("brands", "Id", s(c, "BrandID")), city = city(s(c, "City"));
        JsonObject o = copy(c, new JsonObject(), "CatalogID", "CatalogName", "CatalogNameAr", "CatalogType", "TotalPages",
                "CurrentPage", "BrandID", "Exclusive", "HasEStore", "ValidTo");
        o.addProperty("ValidToShort", LocalDate.parse(s(c, "ValidTo")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        o.addProperty("ShopNowURL", link(s(c, "ShopNowURL")));
        o.add("BrandName", b.get("BrandName"));
        o.add("BrandNameAr", b.get("BrandNameAr"));
        o.addProperty("BrandLogo", logo(b));
        o.add("CountryShortName", city.get("countryShortName"));
        o.add("locality", city.get("locality"));
        o.add("locality_ar", city.get("locality_ar"));
        o.addProperty("BrandHasOffers", count(x -> s(x, "BrandID").equals(s(c, "BrandID")) && s(x, "City").equals(s(c, "City"))) > 0);
        if (b.has("TestInfo")) o.add("TestInfo", testInfo(b));
        o.addProperty("Distance", nearestKm(num(b, "Id"), s(c, "City"), pt));
        o.addProperty("ImagesPath", url + "/images/catalogs/" + id + "/");
        JsonArray pages = new JsonArray();
        for (int n = 1; n <= num(c, "TotalPages"); n++) {
            JsonObject info = new JsonObject();
            info.addProperty("ID", id * 100 + n);
            info.addProperty("Number", n);
            info.addProperty("Width", 600);
            info.addProperty("Height", 776);
            pages.add(info);
        }
        o.add("ImagesInfo", pages);
        JsonArray addons = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("Addons")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("url", link(s(a, "url")));
            addons.add(a);
        }
        o.add("Addons", addons);
        return o;
    }

    /** Active catalogs passing the filter, newest first. */
    private JsonArray catalogArray(Predicate<JsonObject> filter, double[] pt) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : all("catalogs")) {
            if (active(c) && filter.test(c)) found.add(c);
        }
        found.sort(newest());
        JsonArray out = new JsonArray();
        for (JsonObject c : found) out.add(catalog(c, pt));
        return out;
    }

    private int count(Predicate<JsonObject> filter) {
        int n = 0;
        for (JsonObject c : all("catalogs")) {
            if (active(c) && filter.test(c)) n++;
        }
        return n;
    }

    private JsonObject brand(JsonObject b, Map<String, String> q, double[] pt) {
        String id = s(b, "Id");
        JsonObject o = new JsonObject();
        o.add("Id", b.get("Id"));
        o.add("BrandID", b.get("Id"));
        o.add("Name", b.get("BrandName"));
        copy(b, o, "BrandName", "BrandNameAr", "Info", "InfoAr");
        o.addProperty("Info", link(s(b, "Info")));
        o.addProperty("BrandLogo", logo(b));
        JsonArray catalogs = catalogArray(c -> s(c, "BrandID").equals(id) && inCity(s(c, "City"), q), pt);
        int offers = 0;
        for (JsonElement c : catalogs) {
            if (num(c.getAsJsonObject(), "CatalogType") == 2) offers++;
        }
        o.add("Catalogs", catalogs);
        o.addProperty("CatalogsQuantity", catalogs.size() - offers);
        o.addProperty("OffersQuantity", offers);
        o.addProperty("HasOffers", catalogs.size() > 0);
        JsonArray stores = new JsonArray();
        for (JsonObject s : sortedStores(s -> s(s, "BrandID").equals(id) && inCity(s(s, "City"), q), pt)) stores.add(s);
        o.add("Stores", stores);
        JsonArray phones = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("Telephones")) {
            JsonObject t = e.getAsJsonObject();
            if (!inCity(s(t, "City"), q)) continue;
            JsonObject phone = copy(t, new JsonObject(), "Id", "Number", "LabelEn", "LabelAr");
            phone.add("BrandId", b.get("Id"));
            phones.add(phone);
        }
        o.add("Telephones", phones);
        if (b.has("TestInfo")) o.add("TestInfo", testInfo(b));
        JsonObject city = city(q.get("locality") == null ? null : q.get("locality").replace('_', ' '));
        if (city != null) {
            o.add("CountryName", city.get("countryName"));
            o.add("CountryShortName", city.get("countryShortName"));
            o.add("locality", city.get("locality"));
            o.add("locality_ar", city.get("locality_ar"));
        }
        return o;
    }

    private JsonObject testInfo(JsonObject b) {
        JsonObject t = b.getAsJsonObject("TestInfo").deepCopy();
        t.add("Brand", b.get("BrandName"));
        t.add("BrandID", b.get("Id"));
        return t;
    }

    private JsonObject store(JsonObject s, double[] pt) {
        JsonObject b = find("brands", "Id", s(s, "BrandID"));
        boolean eStore = bool(s, "IsEStore");
        JsonObject o = copy(s, new JsonObject(), "StoreID", "BrandID", "Latitude", "Longitude", "Sponsored", "IsEStore",
                "Telephone", "Timings", "TimingsAr", "Info", "InfoAr");
        o.addProperty("Address", eStore ? link(s(s, "Address")) : s(s, "Address"));
        o.addProperty("AddressAr", eStore ? link(s(s, "AddressAr")) : s(s, "AddressAr"));
        o.add("BrandName", b.get("BrandName"));
        o.add("BrandNameAr", b.get("BrandNameAr"));
        o.addProperty("BrandLogo", logo(b));
        o.addProperty("Distance", eStore || pt == null ? 0
                : round(StubServers.km(pt[0], pt[1], dbl(s, "Latitude"), dbl(s, "Longitude"))));
        JsonArray catalogs = catalogArray(c -> s(c, "BrandID").equals(s(s, "BrandID")) && s(c, "City").equals(s(s, "City")), null);
        int offers = 0;
        for (JsonElement c : catalogs) {
            if (num(c.getAsJsonObject(), "CatalogType") == 2) offers++;
        }
        o.add("Catalogs", catalogs);
        o.addProperty("HasCatalogs", catalogs.size() > 0);
        o.addProperty("CatalogsQuantity", catalogs.size() - offers);
        o.addProperty("OffersQuantity", offers);
        return o;
    }

    /** Stores passing the filter, nearest first, e-stores last. */
    private List<JsonObject> sortedStores(Predicate<JsonObject> filter, double[] pt) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : all("stores")) {
            if (filter.test(s)) out.add(store(s, pt));
        }
        out.sort(Comparator.comparing((JsonObject s) -> bool(s, "IsEStore")).thenComparing(s -> dbl(s, "Distance"))
                .thenComparing(s -> num(s, "StoreID")));
        return out;
    }

    private JsonArray stores(Map<String, String> q, double[] pt) {
        String brandId = q.get("BrandID"), brandName = q.get("BrandName"), categories = q.get("categories");
        boolean withOffers = "true".equalsIgnoreCase(q.get("storeswithoffers"));
        double radius = empty(q.get("radius")) ? Double.MAX_VALUE : Double.parseDouble(q.get("radius"));
        int limit = empty(q.get("limit")) ? Integer.MAX_VALUE : Integer.parseInt(q.get("limit"));
        JsonArray out = new JsonArray();
        for (JsonObject s : sortedStores(s -> {
            JsonObject b = find("brands", "Id", s(s, "BrandID"));
            return inCity(s(s, "City"), q)
                    && (empty(brandId) || s(s, "BrandID").equals(brandId))
                    && (empty(brandName) || contains(b, brandName, "BrandName", "BrandNameAr") || bool(s, "Sponsored"))
                    && (empty(categories) || anyIn(b.getAsJsonArray("Categories"), categories));
        }, pt)) {
            if (out.size() < limit && (!withOffers || bool(s, "HasCatalogs")) && dbl(s, "Distance") <= radius) out.add(s);
        }
        return out;
    }

    private JsonArray tags(Map<String, String> q) {
        String text = q.get("id");
        JsonArray out = new JsonArray();
        if (q.get("tagnames") != null) {
            for (String name : q.get("tagnames").split(",")) {
                JsonObject tag = null;
                for (JsonObject t : all("tags")) {
                    if (name.trim().equalsIgnoreCase(s(t, "Name")) || name.trim().equals(s(t, "NameAr"))) tag = t;
                }
                if (tag == null) continue;
                JsonArray catalogs = catalogArray(taggedIn(s(tag, "Id"), q), null);
                // a product is shown at its page of the catalog: the first page where no other is given
                for (JsonElement c : catalogs) c.getAsJsonObject().addProperty("CurrentPage", Math.max(1, num(c.getAsJsonObject(), "CurrentPage")));
                JsonObject o = new JsonObject();
                o.addProperty("TagName", name.trim());
                o.addProperty("HasCatalogs", catalogs.size() > 0);
                o.addProperty("HasSomeNotViewedCatalogs", catalogs.size() > 0);
                o.add("Catalogs", catalogs);
                out.add(o);
            }
        } else if ("true".equalsIgnoreCase(q.get("OnlyBrand"))) {
            for (JsonObject b : all("brands")) {
                if (present(b, q) && (empty(text) || contains(b, text, "BrandName", "BrandNameAr") || s(b, "Id").equals(text))) {
                    out.add(brand(b, q, null));
                }
            }
        } else {
            boolean ar = "ar".equalsIgnoreCase(q.get("lang"));
            for (JsonObject t : all("tags")) {
                if ((empty(text) || contains(t, text, "Name", "NameAr") || s(t, "Id").equals(text))
                        && count(taggedIn(s(t, "Id"), q)) > 0) {
                    out.add(tag(t.get("Id"), t.get(ar ? "NameAr" : "Name")));
                }
            }
            for (JsonObject b : all("brands")) {
                if ((empty(text) || contains(b, text, "BrandName", "BrandNameAr"))
                        && count(c -> s(c, "BrandID").equals(s(b, "Id")) && inCity(s(c, "City"), q)) > 0) {
                    out.add(tag(b.get("Id"), b.get(ar ? "BrandNameAr" : "BrandName")));
                }
            }
        }
        return out;
    }

    private static JsonObject tag(JsonElement id, JsonElement name) {
        JsonObject o = new JsonObject();
        o.add("Id", id);
        o.add("Name", name);
        return o;
    }

    private JsonArray products(String keyword, Map<String, String> q) {
        JsonArray out = new JsonArray();
        if (empty(keyword)) return out;
        JsonObject city = city(q.get("locality") == null ? null : q.get("locality").replace('_', ' '));
        for (JsonObject t : all("tags")) {
            if (!bool(t, "Product") || !contains(t, keyword, "Name", "NameAr")) continue;
            JsonArray catalogs = catalogArray(taggedIn(s(t, "Id"), q), null);
            if (catalogs.size() == 0) continue;
            TreeSet<Integer> brandIds = new TreeSet<>();
            int offers = 0;
            for (JsonElement e : catalogs) {
                brandIds.add(num(e.getAsJsonObject(), "BrandID"));
                if (num(e.getAsJsonObject(), "CatalogType") == 2) offers++;
            }
            JsonObject o = copy(t, new JsonObject(), "Id", "Name");
            JsonArray ids = new JsonArray();
            for (Integer brandId : brandIds) ids.add(brandId);
            o.add("brandIds", ids);
            o.addProperty("catalogsQuantity", catalogs.size() - offers);
            o.addProperty("offersQuantity", offers);
            if (city != null) {
                o.add("CountryShortName", city.get("countryShortName"));
                o.add("locality", city.get("locality"));
                o.add("locality_ar", city.get("locality_ar"));
            }
            out.add(o);
        }
        return out;
    }

    private void testDrive(HttpExchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(StubServers.body(ex)).getAsJsonObject();
        JsonObject b = body.has("BrandID") ? find("brands", "Id", s(body, "BrandID")) : null;
        if (b == null) {
            StubServers.sendJson(ex, 404, StubServers.error("Unknown brand"));
            return;
        }
        testDrives.add(body);
        String name = body.has("name") ? s(body, "name") : "";
        JsonObject reply = new JsonObject();
        for (String lang : new String[]{"En", "Ar"}) {
            reply.addProperty(lang, s(data.getAsJsonObject("testDriveReply"), lang).replace("{name}", name)
                    .replace("{brandAr}", s(b, "BrandNameAr")).replace("{brand}", s(b, "BrandName")));
        }
        StubServers.sendJson(ex, 200, envelope(reply, null));
    }

    private JsonObject page(List<JsonObject> items, Map<String, String> q, String path) {
        int perPage = empty(q.get("per_page")) ? 20 : Math.max(1, Integer.parseInt(q.get("per_page")));
        int page = empty(q.get("page")) ? 1 : Math.max(1, Integer.parseInt(q.get("page")));
        int total = items.size(), pages = (total + perPage - 1) / perPage;
        JsonArray data = new JsonArray();
        for (int k = (page - 1) * perPage; k < Math.min(total, (long) page * perPage); k++) data.add(items.get(k));
        JsonObject p = new JsonObject();
        p.addProperty("count", data.size());
        p.addProperty("per_page", perPage);
        p.addProperty("total", total);
        p.addProperty("current_page", page);
        p.addProperty("total_pages", pages);
        JsonObject links = new JsonObject();
        if (page < pages) links.addProperty("next", pageUrl(path, q, page + 1));
        if (page > 1 && pages > 0) links.addProperty("previous", pageUrl(path, q, Math.min(page - 1, pages)));
        p.add("links", links);
        return envelope(data, unpaged ? null : p);
    }

    private String pageUrl(String path, Map<String, String> q, int page) {
        StringBuilder b = new StringBuilder(url).append(path).append("?page=").append(page);
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().equalsIgnoreCase("page")) continue;
            try {
                b.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (IOException ignored) {
            }
        }
        return b.toString();
    }

    private static JsonObject envelope(JsonElement data, JsonObject pagination) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        meta.addProperty("timestamp", Instant.now().toString());
        if (pagination != null) meta.add("pagination", pagination);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("data", data);
        return o;
    }

    // ---- images ----

    private byte[] image(List<String> p) throws IOException {
        String key = String.join("/", p);
        byte[] img = images.get(key);
        if (img != null) return img;
        if (p.size() == 4 && p.get(1).equals("catalogs")) {
            JsonObject c = find("catalogs", "CatalogID", p.get(2));
            Matcher m = PAGE_IMAGE.matcher(p.get(3));
            if (c != null && m.matches() && Integer.parseInt(m.group(1)) >= 1 && Integer.parseInt(m.group(1)) <= num(c, "TotalPages")) {
                int scale = "_t".equals(m.group(2)) ? 4 : "_m".equals(m.group(2)) ? 2 : 1;
                JsonObject b = find("brands", "Id", s(c, "BrandID"));
                img = picture(600 / scale, 776 / scale, Color.decode(s(b, "Color")), m.group(1), "jpg");
            }
        } else if (p.size() == 3 && (p.get(1).equals("brands") || p.get(1).equals("categories"))) {
            Matcher m = PNG.matcher(p.get(2));
            JsonObject o = m.matches() ? find(p.get(1), p.get(1).equals("brands") ? "Id" : "CategoryID", m.group(1)) : null;
            int size = p.get(1).equals("brands") ? 200 : 64;
            if (o != null) img = picture(size, size, Color.decode(s(o, "Color")), m.group(1), "png");
        }
        if (img != null) images.put(key, img);
        return img;
    }

    /** A solid colour with the number drawn in white block digits (no fonts needed). */
    private static byte[] picture(int w, int h, Color background, String number, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        int cell = Math.max(1, Math.min(w / (number.length() * 4 + 1), h / 7) / 2);
        int x0 = (w - (number.length() * 4 - 1) * cell) / 2, y0 = (h - 5 * cell) / 2;
        for (int k = 0; k < number.length(); k++) {
            String glyph = DIGITS[number.charAt(k) - '0'];
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 3; c++) {
                    if (glyph.charAt(r * 3 + c) == '1') g.fillRect(x0 + (k * 4 + c) * cell, y0 + r * cell, cell, cell);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    // ---- data helpers ----

    private List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject o : all(name)) {
            if (s(o, key).equals(value)) return o;
        }
        return null;
    }

    private JsonObject city(String locality) {
        for (JsonObject l : all("locations")) {
            if (s(l, "locality").equalsIgnoreCase(locality) || s(l, "locality_ar").equals(locality)) return l;
        }
        return null;
    }

    /** Whether a city (English name) passes the request's locality (English or Arabic, "_" for space) and CountryShortName. */
    private boolean inCity(String cityName, Map<String, String> q) {
        JsonObject c = city(cityName);
        String locality = q.get("locality"), country = q.get("CountryShortName");
        if (!empty(locality) && city(locality.replace('_', ' ').trim()) != c) return false;
        return empty(country) || country.equalsIgnoreCase(s(c, "countryShortName"));
    }

    /** A brand is present in the asked city when it has a store or an active catalog there. */
    private boolean present(JsonObject b, Map<String, String> q) {
        for (JsonObject s : all("stores")) {
            if (s(s, "BrandID").equals(s(b, "Id")) && inCity(s(s, "City"), q)) return true;
        }
        return count(c -> s(c, "BrandID").equals(s(b, "Id")) && inCity(s(c, "City"), q)) > 0;
    }

    private Predicate<JsonObject> taggedIn(String tagId, Map<String, String> q) {
        return c -> inCity(s(c, "City"), q) && c.getAsJsonArray("Tags").contains(JsonParser.parseString(tagId));
    }

    /** SearchKeyword: brand, catalog, tag or category names (English or Arabic) containing it, ignoring case. */
    private boolean matches(JsonObject c, String keyword) {
        if (contains(c, keyword, "CatalogName", "CatalogNameAr")
                || contains(find("brands", "Id", s(c, "BrandID")), keyword, "BrandName", "BrandNameAr")) return true;
        for (JsonElement t : c.getAsJsonArray("Tags")) {
            if (contains(find("tags", "Id", t.getAsString()), keyword, "Name", "NameAr")) return true;
        }
        for (JsonElement t : c.getAsJsonArray("Categories")) {
            if (contains(find("categories", "CategoryID", t.getAsString()), keyword, "CategoryName", "CategoryNameAr")) return true;
        }
        return false;
    }

    private double nearestKm(int brandId, String cityName, double[] pt) {
        double best = Double.MAX_VALUE;
        for (JsonObject s : all("stores")) {
            if (pt != null && num(s, "BrandID") == brandId && s(s, "City").equals(cityName) && !bool(s, "IsEStore")) {
                best = Math.min(best, StubServers.km(pt[0], pt[1], dbl(s, "Latitude"), dbl(s, "Longitude")));
            }
        }
        return best == Double.MAX_VALUE ? 0 : round(best);
    }

    private static boolean active(JsonObject c) {
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse(s(c, "ValidFrom"))) && !today.isAfter(LocalDate.parse(s(c, "ValidTo")));
    }

    private static Comparator<JsonObject> newest() {
        return Comparator.comparing((JsonObject c) -> s(c, "ValidFrom")).thenComparing(c -> num(c, "CatalogID")).reversed();
    }

    private static boolean anyIn(JsonArray ids, String commaList) {
        for (String id : commaList.split(",")) {
            for (JsonElement e : ids) {
                if (e.getAsString().equals(id.trim())) return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonObject o, String text, String... keys) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        for (String k : keys) {
            if (s(o, k) != null && s(o, k).toLowerCase(Locale.ROOT).contains(t)) return true;
        }
        return false;
    }

    private static double[] point(Map<String, String> q) {
        try {
            return new double[]{Double.parseDouble(q.get("Latitude")), Double.parseDouble(q.get("Longitude"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String logo(JsonObject brand) {
        return url + "/images/brands/" + s(brand, "Id") + ".png";
    }

    private String link(String path) {
        return path != null && path.startsWith("/") ? url + path : path;
    }

    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k)) to.add(k, from.get(k));
        }
        return to;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static double dbl(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static double round(double km) {
        return Math.round(km * 100) / 100.0;
    }
}
