package com.dorbevo.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevo.app.rest.data.stores.Store;
import com.dorbevo.app.ui.activities.BrandActivity;
import com.dorbevo.app.ui.activities.CatalogActivity;
import com.dorbevo.app.ui.activities.InAppBrowserActivity;
import com.dorbevo.app.ui.activities.StoreDetailsActivity;
import com.dorbevo.app.ui.activities.TestDriveActivity;
import com.dorbevo.kilshayapp.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static com.dorbevo.app.FollowTest.answer;
import static com.dorbevo.app.FollowTest.catalog;
import static com.dorbevo.app.FollowTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The brand screen, calls, the test drive and the in-app browser. */
public class BrandTest extends AppTestBase {

    @Before
    public void inKuwait() {
        // The distances asserted below, such as 5.03 km to the closest store, are measured from
        // these Kuwait coordinates.
        setKuwait();
    }

    /**
     * Taps the catalog logo and builds the brand screen it starts. It then waits for the brand
     * name and a further 1.5 s of looper time, so the phone, catalog and store rows have filled
     * before callers read them.
     */
    private static BrandActivity brandOf(CatalogActivity catalog) {
        catalog.findViewById(R.id.imageViewCatalogLogo).performClick();
        BrandActivity brand = next(catalog, BrandActivity.class);
        FollowTest.untilShown(brand, R.id.textViewBrandName);
        idleFor(1500);
        return brand;
    }

    /**
     * Cast helper for containers whose child rows the tests count or click.
     */
    private static ViewGroup group(android.app.Activity activity, int id) {
        return (ViewGroup) activity.findViewById(id);
    }

    /**
     * Consumes the activity's next started intent, asserts that it only opens the dialer
     * (ACTION_DIAL), and returns the number from its tel: data, for example "+965 2200 1100".
     */
    private static String dialed(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        return intent.getData().getSchemeSpecificPart();
    }

    @Test
    public void brandScreenShowsPhonesCatalogsAndClosestStores() throws Exception {
        // Falcon Motors is the brand of catalog 101.
        BrandActivity brand = brandOf(catalog(101));
        // texts() lists visible, non-empty text views in layout order: name, closest-store
        // distance, about, the two labelled phones, the test drive button, then each store with
        // its distance, nearest first.
        assertEquals(Arrays.asList("Falcon Motors", "5.03 km (closest store)", "About", "New cars, SUVs and after-sales service.",
                "Sales", "+965 2200 1100", "Service", "+965 2200 1200", "Request a test drive", "Locations",
                "Shuwaikh Industrial, Street 40", "5.03 km", "Ahmadi, Block 3", "34.81 km"),
                texts(brand.getWindow().getDecorView()));
        // The catalog rows arrive later than the texts, so the test waits for both rows before
        // clicking.
        idleUntil(() -> group(brand, R.id.layoutCatalogs).getChildCount() == 2);
        // The row at index 1 opens catalog 101, which is read from the started intent's extra.
        group(brand, R.id.layoutCatalogs).getChildAt(1).performClick();
        assertEquals(101, shadowOf(brand).getNextStartedActivity().getIntExtra("key_catalog_bundle_id", -1));

        // The location row at index 1 carries the whole Store object (id 202) as a serializable
        // extra rather than an id.
        group(brand, R.id.layoutBrandLocationsContainer).getChildAt(1).performClick();
        Intent store = shadowOf(brand).getNextStartedActivity();
        assertEquals(StoreDetailsActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(202, ((Store) store.getSerializableExtra("key_store_id")).StoreID);
    }

    @Test
    public void brandScreenWithoutABrandIdSaysSoAndGoesBack() {
        // Built with no intent extras, so there is no brand id; the screen shows the "idNull!"
        // toast and finishes during setup.
        BrandActivity brand = Robolectric.buildActivity(BrandActivity.class).setup().get();
        assertEquals("idNull!", ShadowToast.getTextOfLatestToast());
        assertTrue(brand.isFinishing());
    }

    @Test
    public void brandScreenForABrandTheServerNoLongerHasGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class).putExtra("key_brand_id", 99);
        BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, intent).setup().get();
        idleUntil(brand::isFinishing);
    }

    /** Coming back to the brand screen while a catalog image still loads does not add that catalog again. */
    @Test
    public void brandScreenResumedWhileCatalogsLoadShowsEachOnce() throws Exception {
        // With Picasso's cache gone, the thumbnail has to be fetched over HTTP, where holdBackend
        // can hold it.
        clearStatic(Picasso.class, "singleton"); // no thumbnail in memory yet
        CountDownLatch thumbnail = new CountDownLatch(1);
        // Answers for this image path block until the latch opens, which keeps a catalog load
        // pending across pause and resume.
        HttpServer server = holdBackend("/images/catalogs/101/1_t.jpg", thumbnail);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class).putExtra("key_brand_id", 1);
            ActivityController<BrandActivity> controller = Robolectric.buildActivity(BrandActivity.class, intent).setup();
            idleUntil(() -> group(controller.get(), R.id.layoutCatalogs).getChildCount() == 2);
            // Pausing and resuming while the image is still held; the release comes only
            // afterwards.
            controller.pause().resume();
            thumbnail.countDown();
            idleFor(1500);
            // Still two rows: the resume did not append the pending catalog a second time.
            assertEquals(2, group(controller.get(), R.id.layoutCatalogs).getChildCount());
        } finally {
            // Opens the latch again in case an assertion failed before the release, so the held
            // server thread is freed. A latch already at zero stays at zero. Removing the context
            // gives the next tests the backend's normal handling of this path.
            thumbnail.countDown();
            server.removeContext("/images/catalogs/101/1_t.jpg");
        }
    }

    @Test
    public void callDialsOneNumberListsSeveralAndSaysNaForNone() throws Exception {
        // Catalog 104's brand has one number, so the call button dials it directly.
        CatalogActivity pearl = catalog(104);
        pearl.findViewById(R.id.imageButtonCatalogTapBarCall).performClick();
        assertEquals("+965 2255 3300", dialed(pearl));

        CatalogActivity falcon = catalog(101);
        falcon.findViewById(R.id.imageButtonCatalogTapBarCall).performClick();
        // Catalog 101's brand has two numbers, so the button shows a list instead; 300 ms lets the
        // list appear.
        ListView numbers = (ListView) falcon.findViewById(R.id.listViewPhoneNumbers);
        idleFor(300);
        assertEquals(View.VISIBLE, falcon.findViewById(R.id.listViewPhoneNumbersLayout).getVisibility());
        assertEquals(Arrays.asList("Sales: +965 2200 1100", "Service: +965 2200 1200"), texts(numbers));
        // Item 1 is the Service line, so its number is dialed.
        shadowOf(numbers).performItemClick(1);
        assertEquals("+965 2200 1200", dialed(falcon));

        // Catalog 109's brand has no number, and a dialog showing "n/a" appears in place of a
        // call.
        CatalogActivity basket = catalog(109);
        basket.findViewById(R.id.imageButtonCatalogTapBarCall).performClick();
        assertTrue(dialog(), dialog().contains("n/a"));

        // On the brand screen and on the store details screen a phone row dials directly, with no
        // list in between.
        BrandActivity brand = brandOf(falcon);
        group(brand, R.id.layoutBrandTelephonesContainer).getChildAt(0).performClick();
        assertEquals("+965 2200 1100", dialed(brand));
        group(brand, R.id.layoutBrandLocationsContainer).getChildAt(1).performClick();
        StoreDetailsActivity store = next(brand, StoreDetailsActivity.class);
        FollowTest.untilShown(store, R.id.textViewStoreDetailsTelephoneValue);
        store.findViewById(R.id.textViewStoreDetailsTelephoneValue).performClick();
        assertEquals("+965 2200 1300", dialed(store));
    }

    /**
     * Opens the form from catalog 101's test drive button and waits for the brand name to show.
     */
    private static TestDriveActivity testDriveForm() throws Exception {
        CatalogActivity catalog = catalog(101);
        catalog.findViewById(R.id.imageButtonCatalogTestDrive).performClick();
        TestDriveActivity form = next(catalog, TestDriveActivity.class);
        FollowTest.untilShown(form, R.id.textViewBrandName);
        return form;
    }

    /**
     * Fills the four fields and presses Request. It returns once a dialog with "OK" is up, which
     * the success reply and the validation error both show.
     */
    private static void fill(TestDriveActivity form, String name, String email, String phone, String comment) {
        ((EditText) form.findViewById(R.id.editTextTestDriveName)).setText(name);
        ((EditText) form.findViewById(R.id.editTextTestDriveEmail)).setText(email);
        ((EditText) form.findViewById(R.id.editTextTestDrivePhone)).setText(phone);
        ((EditText) form.findViewById(R.id.editTextTestDriveComments)).setText(comment);
        form.findViewById(R.id.buttonRequestTestDrive).performClick();
        // Waiting for the dialog covers the round trip to the backend in the success case.
        idleUntil(() -> dialog().contains("OK"));
    }

    @Test
    public void testDriveRequestIsPostedAndTheReplyShown() throws Exception {
        int before = servers.backend.testDrives().size();
        TestDriveActivity form = testDriveForm();
        assertEquals("Falcon Motors", ((TextView) form.findViewById(R.id.textViewBrandName)).getText().toString());
        fill(form, "Sara", "sara@mail.example", "+965 5555 1234", "Saturday morning");
        JsonObject sent = servers.backend.testDrives().get(before);
        // Shows the body as posted: the four form fields, then BrandID and CatalogName taken from
        // catalog 101.
        assertEquals("{\"email\":\"sara@mail.example\",\"phone\":\"+965 5555 1234\",\"comment\":\"Saturday morning\","
                + "\"name\":\"Sara\",\"BrandID\":1,\"CatalogName\":\"New Models 2026\"}", sent.toString());
        assertTrue(dialog(), dialog().contains("Thank you Sara. Your test drive request for Falcon Motors has been sent"));
        // Dismissing the confirmation closes the form.
        answer(R.id.textViewConfirmationSingleOption);
        assertTrue(form.isFinishing());
    }

    @Test
    public void testDriveWithABadEmailIsNotSentAndMarksTheEmail() throws Exception {
        int before = servers.backend.testDrives().size();
        TestDriveActivity form = testDriveForm();
        // "sara@mail" has no dot after the @ and is rejected before sending: no request reaches
        // the backend, the email field turns red, the name field stays gray and the form stays
        // open.
        fill(form, "Sara", "sara@mail", "+965 5555 1234", "Saturday morning");
        assertTrue(dialog(), dialog().contains("Please fill in all fields."));
        answer(R.id.textViewConfirmationSingleOption);
        assertEquals(before, servers.backend.testDrives().size());
        assertEquals(R.drawable.button_rounded_red_ef_25dp,
                shadowOf(form.findViewById(R.id.editTextTestDriveEmail).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.button_rounded_gray_ef_25dp,
                shadowOf(form.findViewById(R.id.editTextTestDriveName).getBackground()).getCreatedFromResId());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void brandInfoLinkOpensInTheAppAndOutside() throws Exception {
        // Dubai, because catalog 107 (Oasis Fashion) is served for that city.
        setCity("Dubai", "دبي", "AE", 25.2048, 55.2708);
        BrandActivity brand = brandOf(catalog(107));
        String link = servers.baseUrl + "/pages/oasis-fashion";
        assertEquals(link, ((TextView) brand.findViewById(R.id.textViewBrandInfo)).getText().toString());
        // Tapping it opens the in-app browser on the same URL; the external button then hands that
        // URL to ACTION_VIEW.
        brand.findViewById(R.id.textViewBrandInfo).performClick();
        InAppBrowserActivity browser = next(brand, InAppBrowserActivity.class);
        assertEquals(link, shadowOf((android.webkit.WebView) browser.findViewById(R.id.webViewInAppBrowser)).getLastLoadedUrl());
        browser.findViewById(R.id.imageButtonInAppOpenExt).performClick();
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(link, outside.getDataString());

        // The browser started without a URL finishes at once.
        assertTrue(Robolectric.buildActivity(InAppBrowserActivity.class).setup().get().isFinishing());
    }

    /** A brand holding catalogs and stores can be serialized, as when passed between screens, and comes back whole. */
    @Test
    public void brandWithCatalogsAndStoresSerializes() throws Exception {
        // This is the models package's Brand, not the REST Brand. Its catalog holds a reference
        // back to the brand, so writing the brand writes that cycle too.
        com.dorbevo.app.models.Brand brand = new com.dorbevo.app.models.Brand(1, "logo.png", "Falcon Motors", "فالكون");
        brand.getCatalogs().put(101, new com.dorbevo.app.models.Catalog(101, "New Models", "جديد", 6, "pages/", "2036-12-31", brand, "1"));
        brand.getStores().put(7, new com.dorbevo.app.models.Store(7, 1, "29.37", "47.97", true, "Street 40", "شارع", "2 km"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(brand);
        com.dorbevo.app.models.Brand copy = (com.dorbevo.app.models.Brand)
                new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("New Models", copy.getCatalogs().get(101).getCatalogName());
        // The store's latitude and longitude strings come back as a LatLng.
        assertEquals(new LatLng(29.37, 47.97), copy.getStores().get(7).getPosition());
    }
}
