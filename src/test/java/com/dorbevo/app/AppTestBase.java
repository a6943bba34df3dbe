package com.dorbevo.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.util.GoogleAPIClientUtil;
import com.dorbevo.app.ui.activities.SplashActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubs.server.StubServers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in servers: a fresh preferences file and REST client for each test, the
 * settings pointed at the servers, and helpers that drive the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Started once and shared by every test in the JVM.
     */
    protected static StubServers servers;

    @Before
    public void pointAtStandIns() throws Exception {
        if (servers == null) {
            servers = StubServers.start();
        }
        // the app keeps these as process-wide singletons; each test has a new application
        clearStatic(AppPreferences.class, "instance");
        clearStatic(RestManager.class, "mInstance");
        clearStatic(GoogleAPIClientUtil.class, "mInstance");
        // The URLs go into the fresh preferences cleared just above. Setting them before the clear
        // would write into the previous test's instance.
        AppPreferences.setBaseUrl(servers.baseUrl);
        AppPreferences.setGoogleApiUrl(servers.googleApiUrl);
        AppPreferences.setEventApiUrl(servers.eventApiUrl);
    }

    /** The next test's application reads its language in onCreate, before pointAtStandIns: it must not see this test's file. */
    @After
    public void dropPreferences() throws Exception {
        clearStatic(AppPreferences.class, "instance");
    }

    protected static void clearStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields declared on that class itself. A renamed field fails
        // with NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Has the stand-in server answer the path (and the paths under it) with the handler; the test removes the context after. */
    protected static HttpServer override(Object standIn, String path, HttpHandler handler) throws Exception {
        Field field = standIn.getClass().getDeclaredField("server");
        field.setAccessible(true);
        HttpServer server = (HttpServer) field.get(standIn);
        // HttpServer picks the longest matching context path, so this wins over the server's own
        // handlers for the path. Creating a path that is already taken throws, which is why the
        // test must remove it.
        server.createContext(path, handler);
        return server;
    }

    /** Has the backend stand-in hold its answers under the path until the latch opens. */
    protected static HttpServer holdBackend(String path, CountDownLatch latch) throws Exception {
        return override(servers.backend, path, exchange -> {
            try {
                // This blocks the server thread handling the request, not the main looper, so the
                // app keeps running meanwhile.
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Once the latch opens, the backend answers as it normally does.
            servers.backend.handle(exchange);
        });
    }

    protected static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is in bytes, not characters: each Arabic letter takes two bytes in UTF-8.
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Stores the city as the user's chosen location. */
    protected static void setCity(String city, String cityAr, String country, double latitude, double longitude) {
        DorbevoLocation location = new DorbevoLocation();
        location.setLocality(city);
        location.setLocality_ar(cityAr);
        location.countryShortName = country;
        location.latitude = latitude;
        location.longitude = longitude;
        AppPreferences.setLocation(location);
    }

    protected static void setKuwait() {
        setCity("Kuwait", "الكويت", "KW", 29.3759, 47.9774);
    }

    /** Runs the main looper, with the clock moving, until the condition holds (at most 20 s of real time). */
    protected static void idleUntil(BooleanSupplier condition) {
        // The 20 s bound is real time, however far the simulated clock has moved.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round moves simulated time by 100 ms. The short sleep lets worker threads post
            // their HTTP results to the looper.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper run for the given simulated time, waiting a little for answers from worker threads. */
    protected static void idleFor(long millis) {
        // Steps of 100 ms: 500 gives 5 steps, and 150 rounds up to 2 steps, i.e. 200 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app as the launcher does, with the permissions the splash screen asks for granted. */
    protected static SplashActivity launch() {
        // Granted before setup(), so they already hold while the splash screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** The activity that the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent. A second call returns the next one, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown text views under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        // Invisible and gone views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
