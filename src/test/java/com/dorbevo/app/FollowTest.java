/*
 * Robolectric tests drive the app's screens through following and unfollowing brands and products.
 * Each test checks the follows stored in AppPreferences, the FirebaseMessaging.TOPICS set, dialog
 * text and follow-button drawables. Helpers open a catalog screen and wait for its private brand
 * field, read the top dialog, click a dialog option, read an ImageView's resource id, and render
 * followed brands as "id@locality". The @Before method clears TOPICS and calls setKuwait before
 * every test. Names such as Falcon Motors for brand 1 and Pearl Electronics for brand 2 come from
 * the backend the base class serves; two tests hold back or replace one endpoint and remove it in
 * a finally block.
 */
package com.dorbevo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.products.Product;
import com.dorbevo.app.rest.data.stores.Store;
import com.dorbevo.app.ui.activities.BrandActivity;
import com.dorbevo.app.ui.activities.CatalogActivity;
import com.dorbevo.app.ui.activities.FollowedActivity;
import com.dorbevo.app.ui.activities.FollowedBrandDetailsActivity;
import com.dorbevo.app.ui.activities.FollowedProductDetailsActivity;
import com.dorbevo.app.ui.activities.ProductsActivity;
import com.dorbevo.app.ui.activities.SaveCatalogActivity;
import com.dorbevo.app.ui.activities.SearchBrandsActivity;
import com.dorbevo.app.ui.activities.StoreDetailsActivity;
import com.dorbevo.kilshayapp.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Following brands and products from each place that offers it, and the followed lists. */
public class FollowTest extends AppTestBase {

    @Before
    public void inKuwait() {
        // TOPICS is a static set, so it keeps subscriptions from earlier tests; without clearing
        // it, the singleton and empty-set assertions would see leftovers.
        FirebaseMessaging.TOPICS.clear();
        setKuwait();
    }

    /** A catalog opened as the main grid opens it, once its brand has arrived (no view tells it for every brand). */
    static CatalogActivity catalog(int id) throws Exception {
        // These are the same two extras, bundle id and page 0, that the followed-products test
        // expects a catalog to be opened with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class)
                .putExtra("key_catalog_bundle_id", id).putExtra("key_catalog_page", 0);
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        // setup() returns before the brand has loaded, so the test polls the private field through
        // reflection; renaming the field makes getDeclaredField throw, which is why the method
        // declares Exception.
        Field brand = CatalogActivity.class.getDeclaredField("brand");
        brand.setAccessible(true);
        idleUntil(() -> {
            try {
                return brand.get(catalog) != null;
            } catch (IllegalAccessException e) {
                // The polling lambda cannot throw a checked exception, so the exception is
                // wrapped; after setAccessible(true) it is not expected.
                throw new AssertionError(e);
            }
        });
        return catalog;
    }

    static void untilShown(Activity activity, int textViewId) {
        // A non-empty text in the given view is taken as the sign that the screen's data has
        // arrived; the id must belong to a TextView or the cast fails.
        idleUntil(() -> ((TextView) activity.findViewById(textViewId)).length() > 0);
    }

    /** The texts of the dialog on top (confirmation or message). */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string is returned when no dialog exists or the latest one was dismissed, so
        // contains checks then fail and the negated check passes.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()).toString() : "";
    }

    static void answer(int optionId) {
        // This throws NullPointerException if no dialog has been created; the pause lets the
        // chosen option's effects finish.
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
        idleFor(500);
    }

    static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String followed() {
        StringBuilder out = new StringBuilder();
        for (Brand brand : AppPreferences.getFollowedBrands().data) {
            // Each follow becomes, for example, "2@Kuwait" plus a space; trim drops the last
            // space, and with no follows the result is "".
            out.append(brand.BrandID).append('@').append(brand.getLocality(null)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void catalogScreenFollowsOnLeavingPromptOnceAndFromTheSaveScreen() throws Exception {
        // Catalog 104 belongs to brand 2, Pearl Electronics, as the following assertions expect.
        CatalogActivity catalog = catalog(104);
        // While the brand is not followed, leaving the catalog shows a follow prompt instead of
        // finishing.
        catalog.onBackPressed();
        assertTrue(dialog(), dialog().contains("Would you like to follow this brand"));
        answer(R.id.textViewConfirmationUpperOpt);
        assertEquals("2@Kuwait", followed());
        assertEquals(Collections.singleton("Kuwait_Brand_2"), FirebaseMessaging.TOPICS);
        assertTrue(dialog(), dialog().contains("You are now following Pearl Electronics."));
        // On this screen ic_follow_inactive marks a followed brand and ic_dorbevo_white an
        // unfollowed one.
        assertEquals(R.drawable.ic_follow_inactive, icon(catalog, R.id.imageButtonCatalogFollow));
        assertTrue(!catalog.isFinishing());

        // Tapping the button on a followed brand unfollows it and drops the Kuwait_Brand_2 topic.
        catalog.findViewById(R.id.imageButtonCatalogFollow).performClick();
        assertEquals("", followed());
        assertEquals(Collections.emptySet(), FirebaseMessaging.TOPICS);
        assertEquals(R.drawable.ic_dorbevo_white, icon(catalog, R.id.imageButtonCatalogFollow));
        catalog.onBackPressed();
        // The prompt has already been shown once on this activity, so this second back press
        // finishes it.
        assertTrue("offered only once", catalog.isFinishing());

        CatalogActivity again = catalog(104);
        again.findViewById(R.id.imageButtonCatalogSave).performClick();
        // The save screen opens after the click has been handled, so the test waits for the
        // started intent before taking it.
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        SaveCatalogActivity save = next(again, SaveCatalogActivity.class);
        // Following from the save screen stores the same entry as following from the prompt.
        save.findViewById(R.id.imageButtonSaveFollow).performClick();
        assertEquals("2@Kuwait", followed());
        assertEquals(R.drawable.ic_follow_inactive, icon(save, R.id.imageButtonSaveFollow));
    }

    /** A store's Follow tapped before its brand has answered follows nothing; once it is there, the first follow names it. */
    @Test
    public void storeFollowWaitsForTheBrand() throws Exception {
        // The brand response is held until this latch is counted down, so the store screen loads
        // before its brand.
        CountDownLatch brandAnswers = new CountDownLatch(1);
        HttpServer server = holdBackend("/v2/api/brands/1", brandAnswers);
        try {
            Store store = new Store();
            store.StoreID = 201;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class)
                    .putExtra("key_brand_id", 1).putExtra("key_store_id", store);
            StoreDetailsActivity details = Robolectric.buildActivity(StoreDetailsActivity.class, intent).setup().get();
            // The telephone value appearing shows the store has loaded while its brand is still
            // held back.
            untilShown(details, R.id.textViewStoreDetailsTelephoneValue);
            details.findViewById(R.id.imageButtonBrandFollow).performClick();
            // A follow tap before the brand arrives stores nothing and shows no "following"
            // message.
            assertEquals("", followed());
            assertTrue(dialog(), !dialog().contains("following"));

            brandAnswers.countDown();
            // The follow_blue icon, the unfollowed look on this button, appears only after the
            // brand has answered.
            idleUntil(() -> icon(details, R.id.imageButtonBrandFollow) == R.drawable.follow_blue);
            details.findViewById(R.id.imageButtonBrandFollow).performClick();
            assertEquals("1@Kuwait", followed());
            assertTrue(dialog(), dialog().contains("You are now following Falcon Motors."));
        } finally {
            // Counting down again lets the held request finish even when an assertion failed
            // first; on a latch already at zero this has no effect.
            brandAnswers.countDown();
            server.removeContext("/v2/api/brands/1");
        }
    }

    @Test
    public void brandScreenAndItsStoreShareTheFollowMark() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class).putExtra("key_brand_id", 1);
        ActivityController<BrandActivity> controller = Robolectric.buildActivity(BrandActivity.class, intent).setup();
        BrandActivity brand = controller.get();
        untilShown(brand, R.id.textViewBrandName);
        idleFor(1500);
        // Brand 1 is Falcon Motors; a follow here adds the Kuwait_Brand_1 topic.
        brand.findViewById(R.id.imageButtonBrandFollow).performClick();
        assertEquals("1@Kuwait", followed());
        assertEquals(Collections.singleton("Kuwait_Brand_1"), FirebaseMessaging.TOPICS);
        assertTrue(dialog(), dialog().contains("You are now following Falcon Motors."));
        assertEquals(R.drawable.follow_blue_inactive, icon(brand, R.id.imageButtonBrandFollow));

        ((android.view.ViewGroup) brand.findViewById(R.id.layoutBrandLocationsContainer)).getChildAt(0).performClick();
        // The first location row opens that store's details screen.
        Activity store = next(brand, com.dorbevo.app.ui.activities.StoreDetailsActivity.class);
        untilShown(store, R.id.textViewStoreDetailsTelephoneValue);
        // The store screen already shows the followed icon, so it reads the follow that the brand
        // screen stored.
        assertEquals(R.drawable.follow_blue_inactive, icon(store, R.id.imageButtonBrandFollow));
        // Unfollowing from the store removes the stored brand and its topic.
        store.findViewById(R.id.imageButtonBrandFollow).performClick();
        assertEquals("", followed());
        assertEquals(Collections.emptySet(), FirebaseMessaging.TOPICS);

        // Pausing and resuming makes the brand screen show the unfollow made on the store screen.
        controller.pause().resume();
        assertEquals(R.drawable.follow_blue, icon(brand, R.id.imageButtonBrandFollow));
    }

    @Test
    public void searchBrandsSuggestsFindsAndFollowsFromTheList() {
        FollowedActivity follow = Robolectric.buildActivity(FollowedActivity.class).setup().get();
        // On the brands tab the add button opens the brand search.
        follow.findViewById(R.id.imageButtonFollowedAdd).performClick();
        SearchBrandsActivity search = next(follow, SearchBrandsActivity.class);
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.editTextSearchBrands);
        // Two letters are enough to bring suggestions into the field's adapter.
        field.setText("pe");
        idleUntil(() -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        idleFor(200);
        field.setListSelection(0);
        // Completing with the first suggestion runs the search that fills the result list.
        field.performCompletion();
        ListView results = (ListView) search.findViewById(R.id.listViewSearchBrands);
        idleUntil(() -> results.getCount() > 0);
        // The extra idle lets the list lay out its rows, since getChildAt only returns views that
        // have been created.
        idleFor(300);
        assertEquals(Arrays.asList("Pearl Electronics"), texts(results));

        // Brand result rows use the imageViewProductFollow id for their follow button.
        results.getChildAt(0).findViewById(R.id.imageViewProductFollow).performClick();
        idleUntil(() -> !followed().isEmpty());
        assertEquals("2@Kuwait", followed());
        assertEquals(Collections.singleton("Kuwait_Brand_2"), FirebaseMessaging.TOPICS);
        assertTrue(dialog(), dialog().contains("You are now following Pearl Electronics."));
        assertEquals(R.drawable.follow_blue_inactive,
                shadowOf(((ImageView) results.getChildAt(0).findViewById(R.id.imageViewProductFollow)).getDrawable()).getCreatedFromResId());
        // A second tap on the same row unfollows the brand.
        results.getChildAt(0).findViewById(R.id.imageViewProductFollow).performClick();
        idleUntil(() -> followed().isEmpty());

        field.setText("no such brand");
        // A search with no match empties the result list.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> results.getCount() == 0);
    }

    @Test
    public void searchProductsFollowsWithCountsAndUnfollowsInALaterSearch() {
        FollowedActivity follow = Robolectric.buildActivity(FollowedActivity.class).setup().get();
        // Switching to the products tab makes the add button open the product search instead of
        // the brand search.
        follow.findViewById(R.id.textViewFollowedProducts).performClick();
        idleFor(500);
        follow.findViewById(R.id.imageButtonFollowedAdd).performClick();
        ProductsActivity products = next(follow, ProductsActivity.class);
        AutoCompleteTextView field = (AutoCompleteTextView) products.findViewById(R.id.editTextSearchProducts);
        field.setText("phones");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) products.findViewById(R.id.listViewProducts);
        idleUntil(() -> results.getCount() > 0);
        idleFor(300);
        assertEquals(Arrays.asList("Phones"), texts(results));
        results.getChildAt(0).findViewById(R.id.imageViewProductFollow).performClick();
        // The follow is saved after the click has been handled, so the test polls the stored
        // products.
        idleUntil(() -> AppPreferences.getProducts().data.length == 1);
        Product stored = AppPreferences.getProducts().data[0];
        // The stored product keeps the counts and brand ids from the search result plus the
        // locality: one catalog, one offer, brand 2, Kuwait.
        assertEquals("Phones 1 catalogs 1 offers brands [2] in Kuwait", stored.Name + " " + stored.catalogsQuantity
                + " catalogs " + stored.offersQuantity + " offers brands " + Arrays.toString(stored.brandIds) + " in " + stored.getLocality(null));
        assertEquals(Collections.singleton("Kuwait_Product_304"), FirebaseMessaging.TOPICS);
        assertTrue(dialog(), dialog().contains("You are now following this product."));

        // another day: the search result comes without the city it was followed in
        products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        AutoCompleteTextView again = (AutoCompleteTextView) products.findViewById(R.id.editTextSearchProducts);
        again.setText("phones");
        again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView later = (ListView) products.findViewById(R.id.listViewProducts);
        idleUntil(() -> later.getCount() > 0);
        idleFor(300);
        // Although this result lacks a locality, the tap matches the stored product and unfollows
        // it, clearing both the store and the topic.
        later.getChildAt(0).findViewById(R.id.imageViewProductFollow).performClick();
        assertEquals(0, AppPreferences.getProducts().data.length);
        assertEquals(Collections.emptySet(), FirebaseMessaging.TOPICS);
    }

    @Test
    public void followedBrandsShowCountsOpenTheirCatalogsAndReadAllClearsUnread() {
        // Brands are stored directly rather than through a screen; the list shows them in the
        // order they were followed.
        AppPreferences.followBrand(stored("{BrandID:3,BrandName:'Oasis Fashion'}"), true);
        AppPreferences.followBrand(stored("{BrandID:1,BrandName:'Falcon Motors'}"), true);
        ActivityController<FollowedActivity> controller = Robolectric.buildActivity(FollowedActivity.class).setup();
        FollowedActivity follow = controller.get();
        ListView rows = (ListView) follow.findViewById(R.id.listViewFollowedBrands);
        idleUntil(() -> texts(rows).toString().contains("Unread"));
        // Each row gives three texts; Falcon Motors has 1 offer and 1 catalog, so 2 unread, while
        // Oasis Fashion with 0 of each shows no Unread part.
        assertEquals(Arrays.asList("Oasis Fashion", "0 Offers | 0 Catalogs", "KW - Kuwait",
                "Falcon Motors", "1 Offers | 1 Catalogs | 2 Unread", "KW - Kuwait"), texts(rows));

        // Oasis Fashion, with nothing to list, opens the brand screen with its id 3 instead of the
        // details screen.
        shadowOf(rows).performItemClick(0);
        Intent brand = shadowOf(follow).getNextStartedActivity();
        assertEquals(BrandActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals(3, brand.getIntExtra("key_brand_id", -1));

        shadowOf(rows).performItemClick(1);
        FollowedBrandDetailsActivity details = next(follow, FollowedBrandDetailsActivity.class);
        ListView catalogs = (ListView) details.findViewById(R.id.listViewFollowedDetailsListView);
        idleUntil(() -> catalogs.getCount() == 2);
        idleFor(300);
        assertTrue(texts(details.getWindow().getDecorView()).toString(),
                texts(details.getWindow().getDecorView()).containsAll(Arrays.asList("Falcon Motors (2)", "Service Week", "New Models 2026")));
        // The second catalog item is expected to open catalog bundle 101.
        shadowOf(catalogs).performItemClick(1);
        assertEquals(101, shadowOf(details).getNextStartedActivity().getIntExtra("key_catalog_bundle_id", -1));

        // Read all marks both items as read, ids 101 and 102, split between read catalogs and read
        // offers.
        details.findViewById(R.id.textViewFollowedCatalogsReadAll).performClick();
        idleFor(1500);
        // Both sets are merged and sorted, so the assertion does not depend on which set holds
        // which id.
        assertEquals(Arrays.asList("101", "102"), sorted(AppPreferences.getReadCatalogs(), AppPreferences.getReadOffers()));
        controller.pause().resume();
        // After resume the unread count is gone from the Falcon Motors row.
        idleUntil(() -> texts(rows).contains("1 Offers | 1 Catalogs"));

        // Removing the second row, Falcon Motors, leaves three texts, only brand 3 stored, and
        // only its topic.
        rows.getChildAt(1).findViewById(R.id.imageButtonFollowedBrandRemove).performClick();
        idleUntil(() -> texts(rows).size() == 3);
        assertEquals("3@Kuwait", followed());
        assertEquals(Collections.singleton("Kuwait_Brand_3"), FirebaseMessaging.TOPICS);
    }

    /** A followed brand that the server no longer has, or has without catalogs, closes its details. */
    @Test
    public void followedBrandDetailsGoBackForAGoneBrandOrOneWithoutCatalogs() throws Exception {
        // Brand 99 is not on the server, so its details screen finishes by itself.
        FollowedBrandDetailsActivity gone = Robolectric.buildActivity(FollowedBrandDetailsActivity.class,
                new Intent().putExtra("key_brand_id", stored("{BrandID:99,BrandName:'Gone'}"))).setup().get();
        idleUntil(gone::isFinishing);

        // This replaces the /v2/api/Brands/1 response with one whose Catalogs is null, which also
        // makes the details screen finish.
        HttpServer server = override(servers.backend, "/v2/api/Brands/1",
                exchange -> sendJson(exchange, 200, "{\"data\":[{\"Id\":1,\"BrandID\":1,\"Catalogs\":null}]}"));
        try {
            FollowedBrandDetailsActivity empty = Robolectric.buildActivity(FollowedBrandDetailsActivity.class,
                    new Intent().putExtra("key_brand_id", stored("{BrandID:1,BrandName:'Falcon Motors'}"))).setup().get();
            idleUntil(empty::isFinishing);
        } finally {
            server.removeContext("/v2/api/Brands/1");
        }
    }

    private static List<String> sorted(Set<String> a, Set<String> b) {
        // Duplicates across the two sets are kept, so a shared id would appear twice.
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        Collections.sort(out);
        return out;
    }

    private static Brand stored(String json) {
        // Every closing brace gets the country and locality fields, so this works only for flat
        // objects; Gson reads the unquoted names and single quotes leniently.
        return new Gson().fromJson(json.replace("}", ",CountryShortName:'KW',locality:'Kuwait',locality_ar:'الكويت'}"), Brand.class);
    }

    @Test
    public void followedProductsShowCountsAndOpenTheirCatalogs() {
        // The product is stored directly with Kuwait as its locality, so its row shows "KW -
        // Kuwait".
        AppPreferences.followProduct(new Gson().fromJson("{Id:304,Name:'Phones',CountryShortName:'KW',locality:'Kuwait',"
                + "locality_ar:'الكويت',brandIds:[2]}", Product.class), true);
        FollowedActivity follow = Robolectric.buildActivity(FollowedActivity.class).setup().get();
        follow.findViewById(R.id.textViewFollowedProducts).performClick();
        // The products list is the second page of the pager and reuses the listViewFollowedBrands
        // id, so the lookup is limited to that page.
        ListView rows = (ListView) ((android.view.ViewGroup) follow.findViewById(R.id.viewPagerFollowed)).getChildAt(1)
                .findViewById(R.id.listViewFollowedBrands);
        idleUntil(() -> texts(rows).contains("1 Offers | 1 Catalogs"));
        assertEquals(Arrays.asList("Phones", "1 Offers | 1 Catalogs", "KW - Kuwait"), texts(rows));

        shadowOf(rows).performItemClick(0);
        FollowedProductDetailsActivity details = next(follow, FollowedProductDetailsActivity.class);
        ListView catalogs = (ListView) details.findViewById(R.id.listViewFollowedDetailsListView);
        idleUntil(() -> catalogs.getCount() == 2);
        idleFor(300);
        // The product header is written without a space before the count, unlike the brand header.
        assertTrue(texts(details.getWindow().getDecorView()).toString(),
                texts(details.getWindow().getDecorView()).containsAll(Arrays.asList("Phones(2)", "Phone Deals", "Page 1/3")));
        shadowOf(catalogs).performItemClick(0);
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), opened.getComponent().getClassName());
        // The first catalog item opens bundle 105 at page 0.
        assertEquals(105, opened.getIntExtra("key_catalog_bundle_id", -1));
        assertEquals(0, opened.getIntExtra("key_catalog_page", -1));

        // Removing the product row clears the stored product and its Kuwait_Product_304 topic.
        rows.getChildAt(0).findViewById(R.id.imageButtonFollowedProductRemove).performClick();
        idleFor(500);
        assertEquals(0, AppPreferences.getProducts().data.length);
        assertEquals(Collections.emptySet(), FirebaseMessaging.TOPICS);
    }
}
