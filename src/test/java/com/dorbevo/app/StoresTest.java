/*
 * Tests the store screens under Robolectric against the test backend's store data. It covers the
 * Stores tab's map and list in StoresUpdatedActivity with the marker window, search, clustering
 * and the only-offers filter, and the brand's nearby stores reached from a catalog. It also covers
 * StoreDetailsActivity for a normal store, a store whose brand request fails, an e-store and an
 * unknown id. Screens are reached either by walking from the launcher (openStoresTab) or by
 * building the activity straight from an Intent (openDetails). The map comes through getMapAsync,
 * and markers are found by exact position. Stores pass between screens as serialized Store objects
 * under key_store_id.
 */
package com.dorbevo.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.stores.Store;
import com.dorbevo.app.ui.activities.CatalogActivity;
import com.dorbevo.app.ui.activities.InAppBrowserActivity;
import com.dorbevo.app.ui.activities.MainActivity;
import com.dorbevo.app.ui.activities.NearbyStoresActivity;
import com.dorbevo.app.ui.activities.SplashActivity;
import com.dorbevo.app.ui.activities.StoreDetailsActivity;
import com.dorbevo.app.ui.activities.StoresUpdatedActivity;
import com.dorbevo.app.ui.dialog.ProgressDialog;
import com.dorbevo.kilshayapp.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoresTest extends AppTestBase {

    /** Launcher, main screen, then the Stores tab, once the stores are counted in the header. */
    private static StoresUpdatedActivity openStoresTab(String count) {
        SplashActivity splash = launch();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = next(splash, MainActivity.class);
        main.findViewById(R.id.textViewBaseTapBarStores).performClick();
        StoresUpdatedActivity stores = next(main, StoresUpdatedActivity.class);
        // Waiting on the header makes sure the city's stores have been counted before map or list
        // is read; the count is compared as text, so Stores (5) needs exactly 5.
        idleUntil(() -> header(stores).equals("Stores (" + count + ")"));
        return stores;
    }

    private static String header(Activity stores) {
        return ((TextView) stores.findViewById(R.id.textViewStoresCount)).getText().toString();
    }

    private static GoogleMap map(Activity activity) {
        // A one-element array lets the callback lambda store the map, since a captured local could
        // not be reassigned; the callback may run later, hence the wait.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null);
        return map[0];
    }

    private static MapFragment mapFragment(Activity activity) {
        // MapFragment is a framework fragment, so it is found through getFragmentManager, not
        // through a support manager.
        return (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
    }

    private static Marker markerAt(GoogleMap map, double latitude, double longitude) {
        for (Marker marker : map.getMarkers()) {
            // LatLng equality is exact, so the given coordinates must match the store data
            // exactly; 47.9410 and 47.941 are the same double.
            if (marker.getPosition().equals(new LatLng(latitude, longitude))) {
                return marker;
            }
        }
        // The message carries the number of markers present, which tells an empty map apart from a
        // wrong position.
        throw new AssertionError("no marker at " + latitude + "," + longitude + " in " + map.getMarkers().size());
    }

    private static Store storeExtra(Intent intent) {
        // Despite the key's name, the extra holds the whole Store, so StoreID is read from the
        // deserialized object.
        return (Store) intent.getSerializableExtra("key_store_id");
    }

    /** The city's stores as markers and as the list, sponsored first; toggle, info window, row, search. */
    @Test
    public void storesTabShowsCityStoresOnMapAndList() {
        setKuwait();
        StoresUpdatedActivity stores = openStoresTab("5");
        ListView list = (ListView) stores.findViewById(R.id.listViewStores);
        GoogleMap map = map(stores);
        // The marker count must reach the header's five before the list and the icons are checked.
        idleUntil(() -> map.getMarkers().size() == 5);
        List<String> rows = texts(list);
        // texts flattens the rows, so each row's texts follow one another. The sponsored Shuwaikh
        // store gives three (address, sponsored distance, counts) and the Hawally store gives two.
        assertEquals(Arrays.asList("Shuwaikh Industrial, Street 40", "Sponsored -  5.03 km away", "Offers (1) - Catalogs (1)",
                "Hawally, Tunis Street", "6.90 km away"), rows.subList(0, 5));
        // This only checks that the sponsored store's marker has an icon set.
        assertNotNull(markerAt(map, 29.3436, 47.9410).getIcon());

        stores.findViewById(R.id.imageButtonStoresMapList).performClick();
        idleFor(500);
        // A list x above 10 is taken as proof that the toggle slid the list aside.
        assertTrue(list.getX() > 10);

        map.clickMarker(markerAt(map, 29.3436, 47.9410));
        // The info window's texts are read from the map fragment's view: name, address, hours,
        // distance and counts.
        assertEquals(Arrays.asList("Falcon Motors", "Shuwaikh Industrial, Street 40", "Sat-Thu 9:00-21:00",
                "Distance: 5.03 km", "Offers: 1 | Catalogs: 1"), texts(mapFragment(stores).getView()));
        map.clickInfoWindow();
        Intent details = shadowOf(stores).getNextStartedActivity();
        assertEquals(StoreDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The window passes store 201, plus brand id 1 as an int under key_brand_id.
        assertEquals(201, storeExtra(details).StoreID);
        assertEquals(1, details.getIntExtra("key_brand_id", -1));

        // Position 1 is the list's second store, the Hawally one, whose id is 204.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(204, storeExtra(shadowOf(stores).getNextStartedActivity()).StoreID);

        // a brand search keeps the sponsored store of another brand, first
        stores.findViewById(R.id.imageButtonMainSearch).performClick();
        EditText search = (EditText) stores.findViewById(R.id.editTextMainSearch);
        // The search is submitted through the editor's search action.
        search.setText("pearl");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> header(stores).equals("Stores (3)") && map.getMarkers().size() == 3);
        // Each of the three rows now has three texts, so indexes 0, 3 and 6 pick each row's first
        // text, the address. Shuwaikh is the sponsored store of another brand and stays first.
        assertEquals(Arrays.asList("Shuwaikh Industrial, Street 40", "Hawally, Tunis Street", "Salmiya, Salem Al Mubarak Street"),
                Arrays.asList(texts(list).get(0), texts(list).get(3), texts(list).get(6)));
    }

    /** More than ten stores close together make one cluster, a tap zooms in to them; "only offers" filters on. */
    @Test
    public void clusterTapZoomsInAndOnlyOffersFilterEmptiesTheCity() {
        // Sharjah's coordinates come back at the end as the camera target the map falls back to.
        setCity("Sharjah", "Sharjah", "AE", 25.3463, 55.4209);
        StoresUpdatedActivity stores = openStoresTab("12");
        GoogleMap map = map(stores);
        // There are twelve stores but two markers: one cluster of the close stores and one store
        // lying apart.
        idleUntil(() -> map.getMarkers().size() == 2);
        float zoom = map.getCameraPosition().zoom;
        Marker cluster = null;
        for (Marker marker : map.getMarkers()) {
            // The cluster is taken to be the marker west of longitude 55.5; if several matched,
            // the last one would win.
            if (marker.getPosition().longitude < 55.5) {
                cluster = marker;
            }
        }
        map.clickMarker(cluster);
        idleUntil(() -> map.getMarkers().size() == 12);
        // Tapping the cluster must zoom in by more than three levels and split it into all twelve
        // store markers.
        assertTrue(map.getCameraPosition().zoom > zoom + 3);

        // none of these stores has a catalog: the map falls back to the city
        stores.findViewById(R.id.imageButtonMainFilter).performClick();
        stores.findViewById(R.id.textViewMenuRightOnlyOffers).performClick();
        // Closing the right menu is what applies the filter here; the header then drops to zero.
        stores.findViewById(R.id.imageButtonRightMenuClose).performClick();
        idleUntil(() -> header(stores).equals("Stores (0)"));
        // Zoom 6 on the city coordinates is the fallback view when no store is left; the float is
        // compared exactly.
        idleUntil(() -> map.getCameraPosition().zoom == 6);
        assertEquals(new LatLng(25.3463, 55.4209), map.getCameraPosition().target);
        // The filter choice is stored in AppPreferences.
        assertTrue(AppPreferences.getStoresOnlyOffers());
    }

    /** The catalog's stores button shows the brand's nearby stores as logo pins; a pin's window opens the store. */
    @Test
    public void catalogStoresButtonShowsBrandStoresAsLogoPins() {
        setKuwait();
        // The catalog screen is built straight from an Intent carrying catalog bundle 101,
        // skipping the splash and main screens.
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("key_catalog_bundle_id", 101)).setup().get();
        ListView phones = (ListView) catalog.findViewById(R.id.listViewPhoneNumbers);
        // The phone-number list filling up is taken as the sign that the catalog has loaded before
        // the stores button is used.
        idleUntil(() -> phones.getAdapter().getCount() > 0);
        catalog.findViewById(R.id.imageButtonCatalogTapBarStores).performClick();
        NearbyStoresActivity nearby = next(catalog, NearbyStoresActivity.class);
        GoogleMap map = map(nearby);
        // The two markers are the brand's stores, drawn as logo pins.
        idleUntil(() -> map.getMarkers().size() == 2);
        assertEquals("Falcon Motors", ((TextView) nearby.findViewById(R.id.textViewNearbyStoresBrandName)).getText().toString());
        // The brand logo is cached under the files directory, named after brand id 1.
        assertTrue(new File(nearby.getFilesDir(), "DorbevoLogoCache/1.jpg").exists());

        map.clickMarker(markerAt(map, 29.3436, 47.9410));
        assertTrue(texts(mapFragment(nearby).getView()).contains("Distance: 5.03 km"));
        map.clickInfoWindow();
        Intent details = shadowOf(nearby).getNextStartedActivity();
        assertEquals(201, storeExtra(details).StoreID);
        // From this screen the brand goes along as a whole Brand under key_brand, not as an int
        // under key_brand_id as it does from the Stores tab.
        assertEquals(1, ((Brand) details.getSerializableExtra("key_brand")).BrandID);
        // The trailing & keeps store_id=201 from matching a longer id such as 2010.
        idleUntil(() -> servers.events.received().stream().anyMatch(e -> e.contains("store_id=201&")));
    }

    private static StoreDetailsActivity openDetails(int storeId, double distance) {
        // Only StoreID and Distance are set, so the address, phone and hours asserted later must
        // come from the screen's own loading, not from this object.
        Store store = new Store();
        store.StoreID = storeId;
        store.Distance = distance;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class)
                .putExtra("key_brand_id", 1).putExtra("key_store_id", store);
        return Robolectric.buildActivity(StoreDetailsActivity.class, intent).setup().get();
    }

    /** The store's details and its own catalogs; directions open the maps address of the store. */
    @Test
    public void storeDetailsShowStoreAndDirections() {
        setKuwait();
        StoreDetailsActivity details = openDetails(201, 5.03);
        View root = details.getWindow().getDecorView();
        // Two children in layoutCatalogs show that the store's catalogs have been added, so the
        // details are loaded before texts are read.
        idleUntil(() -> ((android.view.ViewGroup) details.findViewById(R.id.layoutCatalogs)).getChildCount() == 2);
        List<String> shown = texts(root);
        assertEquals("Falcon Motors", ((TextView) details.findViewById(R.id.textViewBrandName)).getText().toString());
        // The distance passed in shows in two formats, with and without a space before km.
        for (String text : new String[]{"Distance: 5.03 km", "Shuwaikh Industrial, Street 40", "5.03km", "+965 2200 1100",
                "Sat-Thu 9:00-21:00", "Showroom and service centre"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        details.findViewById(R.id.textViewStoreDetailsDirections).performClick();
        Intent maps = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // saddr is empty and daddr is the store position; the double 47.9410 prints as 47.941.
        assertEquals(Uri.parse("http://maps.google.com/maps?saddr=&daddr=29.3436,47.941"), maps.getData());
    }

    /** Store details when the store's brand can't be had: the store, its directions and its number still work. */
    @Test
    public void storeDetailsWithoutItsBrandStillGiveDirectionsAndCall() throws Exception {
        setKuwait();
        // override answers brand 1 with a 500 and an empty JSON object; the finally removes that
        // path's context again even when an assertion fails.
        HttpServer server = override(servers.backend, "/v2/api/brands/1", exchange -> sendJson(exchange, 500, "{}"));
        try {
            StoreDetailsActivity details = openDetails(201, 5.03);
            idleUntil(() -> ((android.view.ViewGroup) details.findViewById(R.id.layoutCatalogs)).getChildCount() == 2);
            // Without its brand, the follow button is hidden while the store's own data still
            // shows.
            assertEquals(View.GONE, details.findViewById(R.id.imageButtonBrandFollow).getVisibility());
            details.findViewById(R.id.textViewStoreDetailsDirections).performClick();
            assertEquals(Uri.parse("http://maps.google.com/maps?saddr=&daddr=29.3436,47.941"), shadowOf(details).getNextStartedActivity().getData());
            details.findViewById(R.id.textViewStoreDetailsTelephoneValue).performClick();
            // The tel: URI keeps the number's spaces as they are.
            assertEquals("tel:+965 2200 1100", shadowOf(details).getNextStartedActivity().getDataString());
        } finally {
            server.removeContext("/v2/api/brands/1");
        }
    }

    /** Nearby stores with no city chosen: no stores are asked for, and the progress dialog goes away. */
    @Test
    public void nearbyStoresWithoutACityLeaveNoProgressShowing() {
        // There is no setCity call here, so no city is stored. The Brand comes from Gson's lenient
        // parse of unquoted JSON and travels under the key brand.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyStoresActivity.class)
                .putExtra("brand", new Gson().fromJson("{BrandID:1,BrandName:'Falcon Motors'}", Brand.class));
        NearbyStoresActivity nearby = Robolectric.buildActivity(NearbyStoresActivity.class, intent).setup().get();
        // The test only waits for the map, so the dialog is checked once the screen has set up its
        // map.
        map(nearby);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The progress dialog was created but is no longer showing, so it does not stay up without
        // a city.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** An e-store has no directions and its address opens in the app; an unknown store goes back. */
    @Test
    public void eStoreAddressOpensBrowserAndUnknownStoreGoesBack() {
        setCity("Dubai", "Dubai", "AE", 25.2048, 55.2708);
        // Store 208 is the e-store in the Dubai data.
        StoreDetailsActivity eStore = openDetails(208, 0);
        TextView address = (TextView) eStore.findViewById(R.id.textViewStoreDetailsAddress);
        // An e-store's address is a web address, here ending in its page path; waiting on it also
        // waits for the details to load.
        idleUntil(() -> address.getText().toString().endsWith("/pages/pearl-online-store"));
        assertEquals(View.GONE, eStore.findViewById(R.id.textViewStoreDetailsDirections).getVisibility());
        address.performClick();
        Intent browse = shadowOf(eStore).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The in-app browser gets the address text unchanged as its URL.
        assertEquals(address.getText().toString(), browse.getStringExtra("key_inapp_browse_url"));

        StoreDetailsActivity unknown = openDetails(999, 0);
        // For an id with no details, the screen shows a toast and finishes on its own.
        idleUntil(unknown::isFinishing);
        assertEquals("No details available!", ShadowToast.getTextOfLatestToast());
    }
}
