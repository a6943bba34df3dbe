/*
 * Robolectric tests cover the app's first start and what follows from it. This includes the splash
 * screen loading categories and asking for permissions, the language choice, the profile form, the
 * city chosen from a list or named from the device location by the geocode server, and the two
 * guides. Tests set state through AppPreferences and Robolectric shadows of the location manager
 * and permissions. They swap single server routes with override and remove them in finally blocks.
 * They judge results by preferences, FirebaseMessaging.TOPICS, started intents and the events
 * server's received records. The static helpers at the end get a running main screen through the
 * splash screen, open side-menu screens, read dialogs and run the address lookup service.
 */
package com.dorbevo.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.services.FetchLocationIntentService;
import com.dorbevo.app.rest.util.GoogleAPIClientUtil;
import com.dorbevo.app.rest.util.LOCATION_STATUS;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.activities.FirstVisitInstructionsActivity;
import com.dorbevo.app.ui.activities.LanguageActivity;
import com.dorbevo.app.ui.activities.MainActivity;
import com.dorbevo.app.ui.activities.RegisterActivity;
import com.dorbevo.app.ui.activities.RegisterLocationActivity;
import com.dorbevo.app.ui.activities.SplashActivity;
import com.dorbevo.app.ui.activities.UserGuideInstructionsActivity;
import com.dorbevo.app.ui.adapters.CustomList;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start, language, profile, city and the guide. */
public class FirstRunTest extends AppTestBase {

    @Before
    public void clearRecords() {
        // Both stores are static and collect across tests. Clearing them means contains checks
        // only see this test's topics and events.
        FirebaseMessaging.TOPICS.clear();
        servers.events.received().clear();
    }

    /** The first start loads the categories, then offers the language picker, whose Continue asks for the profile. */
    @Test
    public void firstStartLoadsCategoriesAndOffersLanguagePicker() {
        SplashActivity splash = launch();
        View picker = splash.findViewById(R.id.layoutSplashLangContainer);
        // The picker fades in, so an alpha of exactly 1 means its animation has ended and the
        // categories step is over.
        idleUntil(() -> picker.getAlpha() == 1f);
        // Four categories come back from the backend and are kept in preferences before the picker
        // shows.
        assertEquals(4, AppPreferences.getCategories().data.length);
        assertEquals(asList("Choose your language", "English", "العربية", "Continue"), texts(picker));
        splash.findViewById(R.id.buttonSplashContinue).performClick();
        next(splash, RegisterActivity.class);
    }

    /** The first start when the categories can't be had at first: the splash screen asks again, then goes on. */
    @Test
    public void firstStartAsksForTheCategoriesAgainAfterAFailure() throws Exception {
        // Counts requests to the categories route, so the first can fail and later ones go on to
        // the normal handler.
        AtomicInteger asked = new AtomicInteger();
        // The first request gets a 500. Every later one is passed to servers.backend.handle, so
        // the retry receives the real categories.
        HttpServer server = override(servers.backend, "/v2/api/categories", exchange -> {
            if (asked.incrementAndGet() == 1) {
                sendJson(exchange, 500, "{}");
            } else {
                servers.backend.handle(exchange);
            }
        });
        try {
            SplashActivity splash = launch();
            View picker = splash.findViewById(R.id.layoutSplashLangContainer);
            idleUntil(() -> picker.getAlpha() == 1f);
            // Exactly two requests: the failed one and a single retry.
            assertEquals(2, asked.get());
            assertEquals(4, AppPreferences.getCategories().data.length);
        } finally {
            // The override route is dropped in finally, even when an assertion above fails.
            server.removeContext("/v2/api/categories");
        }
    }

    /** A start with automatic location on, where the device's place can't be named: the city is asked for, none is kept. */
    @Test
    public void startWithAutomaticLocationThatCannotBeNamedOffersThePicker() throws Exception {
        setKuwait();
        // Passing the Kuwait location just stored turns automatic location on with that city as
        // its starting value.
        AppPreferences.setAutoLocation(AppPreferences.getAppLocation());
        AppPreferences.setUserGuideSeen();
        // Places the device as a last known GPS fix for the splash screen's lookup to find.
        placeDevice(25.2, 55.27);
        // An empty results list with ZERO_RESULTS leaves the coordinates without a name.
        HttpServer server = override(servers.geocode, "/maps/api/geocode/json",
                exchange -> sendJson(exchange, 200, "{\"results\":[],\"status\":\"ZERO_RESULTS\"}"));
        try {
            SplashActivity splash = launch();
            // Robolectric does not run started services by itself, so the lookup service is run
            // here for the splash screen to get its answer.
            runAddressLookup(splash);
            View picker = splash.findViewById(R.id.layoutSplashLangContainer);
            idleUntil(() -> picker.getAlpha() == 1f);
            // The stored Kuwait city is cleared rather than kept, and no screen is started, so the
            // language picker is what the user sees.
            assertNull(AppPreferences.getAppLocation());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            server.removeContext("/maps/api/geocode/json");
        }
    }

    /** A start with automatic location on: the splash screen locates the device again before the main screen. */
    @Test
    public void startWithAutomaticLocationTakesTheDeviceCity() {
        setKuwait();
        AppPreferences.setAutoLocation(AppPreferences.getAppLocation());
        AppPreferences.setUserGuideSeen();
        placeDevice(25.2, 55.27);
        SplashActivity splash = launch();
        runAddressLookup(splash);
        // The splash screen starts the next screen only after the lookup answers, so the test
        // polls for the started intent.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, MainActivity.class);
        assertEquals("Dubai", AppPreferences.getAppLocation().getLocality());
        // The topic for the automatic city is the country code "AE", while a city picked from the
        // list subscribes by city name.
        assertTrue(FirebaseMessaging.TOPICS.contains("AE"));
    }

    /** Denied permissions are asked for again, or, never to be asked, lead to the app's settings page. */
    @Test
    public void deniedPermissionsAreAskedAgainOrLeadToAppSettings() {
        // No permissions are granted here, so the splash screen requests them, and the request
        // holds four.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(4, asked.requestedPermissions.length);
        // All four answers are denied, which is what onRequestPermissionsResult receives next.
        int[] denied = new int[4];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // With a rationale due for CALL_PHONE, the denial leads to the dialog whose positive
        // button asks again.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("Service Permissions are required for this app", alertMessage());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        // A new request object after the tap shows that permissions were asked again, not merely
        // the dialog closed.
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());

        // Without a rationale, Android will no longer show the request. The same dialog's positive
        // button then opens the app's settings page.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        // The settings intent's data is the package: URI of the app, which targets its own details
        // page.
        assertEquals("package:com.dorbevo.kilshayapp", settings.getDataString());
    }

    /** The language on the splash picker: Arabic recreates the screen right to left in Arabic, English brings it back; topics follow. */
    @Test
    public void splashPickerSwitchesLanguageAndTopics() {
        // With all permissions granted, the splash screen asks for none, and the picker can be
        // used at once.
        grantPermissions();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().findViewById(R.id.textViewSplashArabic).performClick();
        // The language tap recreates the activity through posted work. Idling the main looper lets
        // that run, and controller.get() then returns the new instance.
        shadowOf(getMainLooper()).idle();
        SplashActivity arabic = controller.get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        assertTrue(texts(arabic.getWindow().getDecorView()).contains("متابعة"));
        // Comparing the whole topic list checks that AR is the only topic, so the earlier language
        // topic was dropped.
        assertEquals(asList("AR"), asList(FirebaseMessaging.TOPICS.toArray()));

        arabic.findViewById(R.id.textViewSplashEnglish).performClick();
        shadowOf(getMainLooper()).idle();
        SplashActivity english = controller.get();
        // Switching back to English makes yet another instance, so the direction and texts below
        // come from a fresh screen.
        assertNotSame(arabic, english);
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
        assertTrue(texts(english.getWindow().getDecorView()).contains("Continue"));
        assertEquals(asList("EN"), asList(FirebaseMessaging.TOPICS.toArray()));
    }

    /** The language from the side menu: Arabic on the Language screen relaunches the main screen in Arabic, right to left. */
    @Test
    public void languageScreenRelaunchesMainInArabic() {
        ActivityController<MainActivity> controller = mainScreen();
        MainActivity main = controller.get();
        LanguageActivity language = menuRow(main, R.id.textViewLeftMenuLanguage, LanguageActivity.class);
        language.findViewById(R.id.textViewLanguageArabic).performClick();
        assertTrue(FirebaseMessaging.TOPICS.contains("AR"));
        assertFalse(FirebaseMessaging.TOPICS.contains("EN"));

        // Resuming brings main back to the front, where it finishes itself and starts a new main
        // screen in the chosen language.
        controller.pause().resume();
        assertTrue(main.isFinishing());
        MainActivity arabic = next(main, MainActivity.class);
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        assertTrue(texts(arabic.getWindow().getDecorView()).contains("الرئيسية"));
    }

    /** Continue names the first missing field; the chosen nationality, age and gender are stored, then the city step opens. */
    @Test
    public void profileAsksForMissingFieldsThenStoresChoices() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View next = register.findViewById(R.id.buttonRegisterContinue);
        // Nothing is chosen yet, so Continue stops at the first field, nationality.
        next.performClick();
        assertTrue(dialogTexts().contains("Please select your nationality."));
        // Closing the list with OK and no row chosen leaves nationality unset, so the same message
        // comes back.
        pick(register, R.id.textViewRegistrationNationality, -1);
        next.performClick();
        assertTrue(dialogTexts().contains("Please select your nationality."));

        // Row 2 of the English list is France, and row 1 of the age list is 18-24, as the screen
        // texts then show.
        pick(register, R.id.textViewRegistrationNationality, 2);
        next.performClick();
        assertTrue(dialogTexts().contains("Please select your age."));
        pick(register, R.id.textViewRegistrationAge, 1);
        register.findViewById(R.id.textViewRegistrationFemale).performClick();
        assertTrue(texts(register.getWindow().getDecorView()).containsAll(asList("France", "18-24")));
        next.performClick();
        // Continue stores the three choices only once all are set, then moves on to the city step.
        assertEquals(asList("France", "18-24", "Female"),
                asList(AppPreferences.getNationality(), AppPreferences.getAge(), AppPreferences.getGender()));
        next(register, RegisterLocationActivity.class);
    }

    /** A nationality picked from the Arabic list is stored under its English name. */
    @Test
    public void arabicNationalityIsStoredInEnglish() {
        AppPreferences.setLanguage(Dorbevo.LANGUAGE.ARABIC);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Row 0 of the Arabic list is shown in Arabic but must be stored under its English name,
        // Germany.
        pick(register, R.id.textViewRegistrationNationality, 0);
        pick(register, R.id.textViewRegistrationAge, 0);
        assertTrue(texts(register.getWindow().getDecorView()).contains("ألمانيا"));
        register.findViewById(R.id.buttonRegisterContinue).performClick();
        assertEquals("Germany", AppPreferences.getNationality());
    }

    /** The city on the first run: Continue with no city asks for one; a city from the list is stored and opens a new main task. */
    @Test
    public void cityFromListOpensMainAsNewTask() {
        RegisterLocationActivity screen = Robolectric.buildActivity(RegisterLocationActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.layoutRegisterLocationsContainer);
        // The city rows are filled from the server, so the test waits for all four before tapping.
        idleUntil(() -> rows.getChildCount() == 4);
        screen.findViewById(R.id.buttonRegisterContinue).performClick();
        assertTrue(dialogTexts().contains("Please choose your location."));

        // Row 1 is Dubai, and choosing a row from the list turns automatic location off, which
        // shows as null.
        rows.getChildAt(1).performClick();
        screen.findViewById(R.id.buttonRegisterContinue).performClick();
        assertEquals("Dubai", AppPreferences.getAppLocation().getLocality());
        assertNull(AppPreferences.getAutoLocationOn());
        assertTrue(FirebaseMessaging.TOPICS.contains("Dubai"));
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started with CLEAR_TASK, so the registration screens don't stay
        // beneath it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The profile event is sent in the background, so the test polls for its exact query
        // string.
        idleUntil(() -> servers.events.received().contains(
                "event_type=profile_data&language=English&push_disabled=false&locality=Dubai"));
    }

    /** Automatic city: the device location, named by the geocode service, becomes the stored automatic city. */
    @Test
    public void automaticRowOffersTheDeviceCity() {
        grantPermissions();
        // These coordinates are named Kuwait by the geocode server, shown on the automatic row as
        // "Kuwait, KW".
        placeDevice(29.33, 48.0);
        RegisterLocationActivity screen = Robolectric.buildActivity(RegisterLocationActivity.class).setup().get();
        TextView automatic = (TextView) screen.findViewById(R.id.textViewRegistrationAutoLocation);
        runAddressLookup(screen);
        // The row's text changes only after the address lookup answers, so the test polls for it.
        idleUntil(() -> automatic.getText().toString().equals("Kuwait, KW"));
        automatic.performClick();
        screen.findViewById(R.id.buttonRegisterContinue).performClick();
        // Choosing the automatic row stores automatic location on, with the named city as the app
        // location.
        assertTrue(AppPreferences.getAutoLocationOn().automaticLocation);
        assertEquals("Kuwait", AppPreferences.getAppLocation().getLocality());
        assertTrue(FirebaseMessaging.TOPICS.contains("Kuwait"));
    }

    /** Automatic city in Arabic: a place named in Arabic but with no English city is not offered. */
    @Test
    public void automaticRowInArabicSkipsAPlaceWithNoEnglishCity() throws Exception {
        AppPreferences.setLanguage(Dorbevo.LANGUAGE.ARABIC);
        grantPermissions();
        placeDevice(24.71, 46.67);
        String country = "{\"long_name\":\"Saudi Arabia\",\"short_name\":\"SA\",\"types\":[\"country\",\"political\"]}";
        String city = "{\"long_name\":\"الرياض\",\"short_name\":\"الرياض\",\"types\":[\"locality\",\"political\"]}";
        AtomicInteger answered = new AtomicInteger();
        // Only a request with language=ar gets the locality component. The English reply names
        // just the country, so no English city exists.
        HttpServer server = override(servers.geocode, "/maps/api/geocode/json", exchange -> {
            sendJson(exchange, 200, "{\"status\":\"OK\",\"results\":[{\"address_components\":["
                    + (exchange.getRequestURI().getQuery().contains("language=ar") ? city + "," : "") + country + "]}]}");
            answered.incrementAndGet();
        });
        try {
            RegisterLocationActivity screen = Robolectric.buildActivity(RegisterLocationActivity.class).setup().get();
            TextView automatic = (TextView) screen.findViewById(R.id.textViewRegistrationAutoLocation);
            runAddressLookup(screen);
            // Two answers, the Arabic one and the English one, must arrive before the screen can
            // decide.
            idleUntil(() -> answered.get() == 2);
            idleFor(3000); // the named place reaches the screen
            // The row falls back to the "location not available" text. Tapping it and pressing
            // Continue then stores no city.
            assertEquals(LangUtil.getString(screen, R.attr.location_not_available), automatic.getText().toString());
            automatic.performClick();
            screen.findViewById(R.id.buttonRegisterContinue).performClick();
            assertNull(AppPreferences.getAppLocation());
        } finally {
            server.removeContext("/maps/api/geocode/json");
        }
    }

    /** The city from the side menu: a new city returns to the main screen, which reloads for it. */
    @Test
    public void menuLocationRowChangesCityAndMainReloads() {
        ActivityController<MainActivity> controller = mainScreen();
        MainActivity main = controller.get();
        RegisterLocationActivity screen = menuRow(main, R.id.textViewLeftMenuLocation, RegisterLocationActivity.class);
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.layoutRegisterLocationsContainer);
        idleUntil(() -> rows.getChildCount() == 4);
        rows.getChildAt(1).performClick();
        screen.findViewById(R.id.buttonRegisterContinue).performClick();
        // From the side menu, Continue only finishes this screen and starts nothing. Main reacts
        // when it resumes.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // On resume, main starts a fresh main screen for the new city, and that screen's menu
        // shows Dubai.
        controller.pause().resume();
        MainActivity dubai = next(main, MainActivity.class);
        assertEquals("Dubai", ((TextView) dubai.findViewById(R.id.textViewLeftMenuLocation)).getText().toString());
    }

    /** A disconnect while a screen still listens keeps the shared location client for that screen. */
    @Test
    public void locationClientStaysWhileAScreenListens() {
        // initialize returns a shared client, and a second call gives the same instance while it
        // is kept.
        GoogleAPIClientUtil client = GoogleAPIClientUtil.initialize(RuntimeEnvironment.getApplication());
        client.addLocationListener(new GoogleAPIClientUtil.LocationStatusListener() {
            @Override
            public void onLocationStatus(LOCATION_STATUS locationStatus) {
            }

            @Override
            public void onLocationUpdate(Location location) {
            }
        });
        // A listener is still registered, so this disconnect leaves the shared client in place, as
        // assertSame checks.
        client.disconnect();
        assertSame(client, GoogleAPIClientUtil.initialize(RuntimeEnvironment.getApplication()));
    }

    /** A checklist keeps its chosen row ticked when the row is drawn again. */
    @Test
    public void checklistKeepsItsTickWhenRedrawn() {
        Activity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // Row 1 is given as the chosen row when the list is built.
        CustomList list = new CustomList(screen, new String[]{"English", "العربية"}, 1);
        // The row is drawn once and then again with no recycled view. The tick must appear on the
        // second draw too.
        list.getView(1, null, null);
        ImageView tick = list.getView(1, null, null).findViewById(R.id.lot_item_checklist_img);
        // getCreatedFromResId names the resource the drawable was loaded from, which proves the
        // active tick icon is shown.
        assertEquals(R.drawable.ic_check_active_blue, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    /** The first-visit guide after the first start pages to Finish and closes; the menu's user guide skips. */
    @Test
    public void guidesPageToFinishAndSkip() {
        // Kuwait is stored but the guide is not marked seen, so main goes on to start the
        // first-visit guide.
        setKuwait();
        SplashActivity splash = launch();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = next(splash, MainActivity.class);
        ActivityController<FirstVisitInstructionsActivity> guide = Robolectric.buildActivity(
                FirstVisitInstructionsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TextView next = (TextView) guide.get().findViewById(R.id.user_guide_next);
        // Three taps move the guide from page 0 to page 3, its last page, where the button reads
        // Finish.
        for (int i = 0; i < 3; i++) {
            next.performClick();
        }
        assertEquals(3, ((ViewPager) guide.get().findViewById(R.id.viewPagerMain)).getCurrentItem());
        assertEquals("Finish", next.getText().toString());
        next.performClick();
        assertTrue(guide.get().isFinishing());
        // Destroying the guide completes its lifecycle before the test checks that the guide is
        // marked seen.
        guide.destroy();
        assertTrue(AppPreferences.getUserGuideSeen());

        UserGuideInstructionsActivity userGuide = menuRow(main, R.id.textViewLeftMenuUserGuide, UserGuideInstructionsActivity.class);
        // The menu's user guide has five pages, one more than the first-visit guide's four.
        assertEquals(5, ((ViewPager) userGuide.findViewById(R.id.viewPagerMain)).getAdapter().getCount());
        userGuide.findViewById(R.id.user_guide_skip).performClick();
        assertTrue(userGuide.isFinishing());
        // Skip finishes the guide, and the viewed event is sent in the background, so the test
        // polls for it.
        idleUntil(() -> servers.events.received().contains("event_type=user_guide_viewed&locality=Kuwait"));
    }

    /** In Arabic the guide starts at the right end and pages leftwards to Finish. */
    @Test
    public void arabicGuideRunsFromTheRight() {
        AppPreferences.setLanguage(Dorbevo.LANGUAGE.ARABIC);
        FirstVisitInstructionsActivity guide = Robolectric.buildActivity(FirstVisitInstructionsActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPagerMain);
        // In Arabic the pager starts at item 3, the last index, and each Next moves one place
        // lower.
        assertEquals(3, pager.getCurrentItem());
        TextView next = (TextView) guide.findViewById(R.id.user_guide_next);
        for (int i = 0; i < 3; i++) {
            next.performClick();
        }
        // After three taps the pager is at item 0 but not yet finished. Only the fourth tap closes
        // it.
        assertEquals(0, pager.getCurrentItem());
        assertFalse(guide.isFinishing());
        next.performClick();
        assertTrue(guide.isFinishing());
    }

    // ---- helpers, also used by SideMenuTest ----

    /** The app started with Kuwait stored and the guide seen: the main screen the splash opens, with its controller. */
    static ActivityController<MainActivity> mainScreen() {
        setKuwait();
        // With the guide marked seen, the splash screen opens main directly, and main shows no
        // guide over it.
        AppPreferences.setUserGuideSeen();
        SplashActivity splash = launch();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Main is built from the intent the splash screen started, so it gets the same extras and
        // flags a real start would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        // Half a second lets main's first loading settle before callers tap its menu.
        idleFor(500);
        return main;
    }

    /** Opens the side menu and taps the row; the screen it opens. */
    static <T extends Activity> T menuRow(MainActivity main, int row, Class<T> type) {
        // The menu button opens the side menu first, so the row can be clicked from it.
        main.findViewById(R.id.imageButtonMenu).performClick();
        main.findViewById(row).performClick();
        return next(main, type);
    }

    static List<String> dialogTexts() {
        // Idling first lets a dialog shown through posted work appear before the latest dialog is
        // read.
        shadowOf(getMainLooper()).idle();
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void clickAlert(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling after the click lets the button's posted work, such as a new permission request,
        // run before the test checks it.
        shadowOf(getMainLooper()).idle();
    }

    private static void grantPermissions() {
        // These are the same four permissions the splash screen asks for, so it finds all granted
        // and asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void placeDevice(double latitude, double longitude) {
        // The fix is set as the GPS provider's last known location. The screens' location lookups
        // then read it without any real updates.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the address lookup service the screen started, as Android would. */
    private static void runAddressLookup(Activity screen) {
        idleUntil(() -> {
            // getNextStartedService removes each intent it returns, so started services other than
            // the lookup are passed over while polling.
            Intent service = shadowOf(screen).getNextStartedService();
            // Only the lookup service's intent is used. Anything else makes the poll try again on
            // the next check.
            if (service == null || !service.getComponent().getClassName().equals(FetchLocationIntentService.class.getName())) {
                return false;
            }
            // The service is created and its command run with flags 0 and start id 1, as if
            // Android had started it.
            Robolectric.buildService(FetchLocationIntentService.class, service).create().startCommand(0, 1);
            return true;
        });
    }

    /** Taps the field, then the list row at the position (none when negative), then OK. */
    private static void pick(RegisterActivity register, int field, int position) {
        register.findViewById(field).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listViewDialogCountries);
        // The dialog's list is filled after it opens, so the test waits for both an adapter and
        // drawn rows before clicking.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        if (position >= 0) {
            // The row's position doubles as its id in the click. A negative position skips the
            // click, so OK closes with nothing chosen.
            list.performItemClick(list.getChildAt(position), position, position);
        }
        dialog.findViewById(R.id.buttonDialogCountriesOk).performClick();
        // Half a second after OK lets the chosen value reach the field's text before the test
        // reads it.
        idleFor(500);
    }
}
