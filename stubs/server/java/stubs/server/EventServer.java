// Stands in for the app's event API (ApiConstants.URL_EVENT_API, ".../event/create?" + the event query) that FireAnalytics sends to.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records every event query it receives (decoded, e.g. "event_type=store_viewed&brand_name=Falcon Motors&..."), answers 200. */
public class EventServer implements HttpHandler {
    private final List<String> received = new CopyOnWriteArrayList<>();
    final HttpServer server;
    public final String url;

    EventServer() throws IOException {
        server = StubServers.serve(this);
        url = StubServers.url(server);
    }

    /** The event queries received so far, oldest first. */
    public List<String> received() {
        return received;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().replaceAll("/+$", "").equalsIgnoreCase("/event/create")) {
            StubServers.sendJson(ex, 404, StubServers.error("Not found"));
            return;
        }
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) raw = StubServers.body(ex);
        received.add(StubServers.decode(raw));
        StubServers.sendJson(ex, 200, new JsonObject());
    }
}
