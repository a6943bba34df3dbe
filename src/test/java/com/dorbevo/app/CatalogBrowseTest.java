/*
 * Covers the main screen's three catalog tabs (pager fragments that each hold a RecyclerView
 * grid), the keyword search with its suggestion popup, and the filter drawer. main() goes through
 * the splash screen with Kuwait stored and builds the main screen from the intent the splash
 * started. It returns only once tab 0 holds 3 catalogs and tab 2 holds 6. A tab is read as a flat
 * list of brand name and page count, two entries per catalog. showing() polls until a tab matches;
 * on timeout it asserts equality, so a failure prints both lists.
 */
package com.dorbevo.app;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.ui.activities.MainActivity;
import com.dorbevo.app.ui.activities.SplashActivity;
import com.dorbevo.kilshayapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's three catalog tabs, the keyword search and the filter drawer (TALL shows whole tabs; the
 * suggestion list needs native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogBrowseTest extends AppTestBase {
    /**
     * A 1200dp-tall screen, so the grids lay out every item; texts() only sees views that exist.
     */
    private static final String TALL = "w320dp-h1200dp";
    /**
     * Tab 0 in Kuwait, and also what tab 0 shows again after a search is closed.
     */
    private static final String[] KUWAIT_FEATURED = {"Fresh Basket", "4", "Pearl Electronics", "3", "Falcon Motors", "6"};

    /** The launcher with Kuwait stored: the main screen, focused (as on a device) and with its tabs filled. */
    private static MainActivity main() {
        // Stored before launch, so the splash screen reads them when it chooses the next screen.
        setKuwait();
        AppPreferences.setUserGuideSeen();
        SplashActivity splash = launch();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity on the
        // next line.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // windowFocusChanged(true) gives the screen focus, as a device would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        // Tab 0 and tab 2 are the counts waited on; the extra 500 ms lets the grids lay out before
        // they are read.
        idleUntil(() -> grid(main, 0).getAdapter().getItemCount() == 3 && grid(main, 2).getAdapter().getItemCount() == 6);
        idleFor(500);
        return main;
    }

    private static Fragment fragment(MainActivity main, int position) {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", which
        // is how a tab's fragment is found.
        return main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerMain + ":" + position);
    }

    private static RecyclerView grid(MainActivity main, int position) {
        return (RecyclerView) fragment(main, position).getView().findViewById(R.id.recyclerViewFragmentCatalogs);
    }

    /** Brand name and page count of each catalog the tab shows. */
    private static List<String> tab(MainActivity main, int position) {
        // Two strings per catalog: the brand name and the page count.
        return texts(grid(main, position));
    }

    /** Waits (bounded) until the tab shows these brand names and page counts. */
    private static void showing(MainActivity main, int position, String... catalogs) {
        // A timeout in idleUntil is caught and replaced by an assertEquals that reports expected
        // against actual.
        try {
            idleUntil(() -> tab(main, position).equals(asList(catalogs)));
        } catch (AssertionError e) {
            assertEquals(asList(catalogs), tab(main, position));
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null. The test uses it
     * to find the suggestion list, which lives in its own popup window.
     */
    private static ListView dropDown(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = dropDown(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = TALL)
    public void mainTabsShowTheCitysCatalogsAndPullToRefreshReloads() {
        MainActivity main = main();
        // Tabs 1 and 2 hold the same six catalogs in different orders.
        assertEquals(asList(KUWAIT_FEATURED), tab(main, 0));
        assertEquals(asList("Fresh Basket", "4", "Pearl Electronics", "3", "Falcon Motors", "2", "Falcon Motors", "6",
                "Pearl Electronics", "8", "Fresh Basket", "1"), tab(main, 1));
        assertEquals(asList("Pearl Electronics", "8", "Falcon Motors", "6", "Pearl Electronics", "3", "Fresh Basket", "4",
                "Falcon Motors", "2", "Fresh Basket", "1"), tab(main, 2));
        // With no stored choice, the sort label reads Popular.
        assertEquals("POPULAR", text(main, R.id.textViewMainPopular));
        // Item 0 is a catalog with no badge; item 1 is an offer and shows a badge.
        View catalog = grid(main, 0).getChildAt(0), offer = grid(main, 0).getChildAt(1);
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.imageViewCatalogItemIsCatalog).getVisibility());
        assertEquals(View.GONE, catalog.findViewById(R.id.imageViewCatalogItemIsOffer).getVisibility());
        assertEquals(View.GONE, catalog.findViewById(R.id.catalogBadgeImage).getVisibility());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.imageViewCatalogItemIsOffer).getVisibility());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.catalogBadgeImage).getVisibility());

        // The offer is catalog 105 and opens at page 0. The default of -2 makes a missing page
        // extra fail the assertion.
        offer.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(105, open.getIntExtra("key_catalog_bundle_id", 0));
        assertEquals(0, open.getIntExtra("key_catalog_page", -2));

        // Changing the city and then refreshing only tab 1 refills it with Dubai's four catalogs.
        setCity("Dubai", "دبي", "AE", 25.2048, 55.2708);
        ((SwipeRefreshLayout.OnRefreshListener) fragment(main, 1)).onRefresh();
        showing(main, 1, "Oasis Fashion", "2", "Oasis Fashion", "6", "Falcon Motors", "5", "Pearl Electronics", "4");
    }

    @Test
    public void searchSuggestsFromTwoCharactersAndRefillsEveryTab() {
        MainActivity main = main();
        main.findViewById(R.id.imageButtonMainSearch).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMainSearch).getVisibility());
        AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.editTextMainSearch);
        search.requestFocus();
        // A single character gives no suggestions and no popup; two characters do.
        search.setText("P");
        idleFor(1000);
        assertEquals(0, search.getAdapter().getCount());
        assertFalse(search.isPopupShowing());

        search.setText("Ph");
        idleUntil(search::isPopupShowing);
        idleFor(300);
        ListView suggestions = null;
        // The popup is a separate window, so every window is searched, and the last one holding a
        // list is kept.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (dropDown(window) != null) {
                suggestions = dropDown(window);
            }
        }
        assertEquals(asList("Phones"), texts(suggestions));
        // Choosing "Phones" fills the field and refills all three tabs with Pearl Electronics' two
        // catalogs, which tab 2 orders as 8 pages before 3.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("Phones", search.getText().toString());
        showing(main, 0, "Pearl Electronics", "3", "Pearl Electronics", "8");
        showing(main, 1, "Pearl Electronics", "3", "Pearl Electronics", "8");
        showing(main, 2, "Pearl Electronics", "8", "Pearl Electronics", "3");

        // The keyboard's search action searches the typed word directly, with no suggestion
        // picked.
        search.setText("fresh");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        showing(main, 0, "Fresh Basket", "4", "Fresh Basket", "1");

        // the button beside the field closes the search and shows every catalog again
        main.findViewById(R.id.imageButtonMainSearchGo).performClick();
        // The search layout is hidden as INVISIBLE rather than GONE, and the field is emptied.
        showing(main, 0, KUWAIT_FEATURED);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layoutMainSearch).getVisibility());
        assertEquals("", search.getText().toString());
    }

    /** A search on a screen rebuilt by the system (as on rotation): the search refills the tabs the pager shows again. */
    @Test
    public void searchOnARebuiltMainScreenRefillsItsTabs() {
        // recreate() rebuilds the activity as the system does on rotation, and the pager restores
        // new fragment instances that the search has to reach.
        ActivityController<MainActivity> controller = FirstRunTest.mainScreen();
        idleUntil(() -> grid(controller.get(), 0).getAdapter().getItemCount() == 3);
        MainActivity main = controller.recreate().get();
        idleUntil(() -> grid(main, 0).getAdapter().getItemCount() == 3);
        main.findViewById(R.id.imageButtonMainSearch).performClick();
        AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.editTextMainSearch);
        search.setText("fresh");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        showing(main, 0, "Fresh Basket", "4", "Fresh Basket", "1");
    }

    /** A search made while the tabs still load shows only its own catalogs. */
    @Test
    public void searchWhileTheTabsLoadShowsOnlyItsCatalogs() {
        MainActivity main = main();
        // Starts a reload and searches at once. The extra second afterwards checks that the
        // reload's later answer does not overwrite the search results.
        main.onFilterChanged();
        AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.editTextMainSearch);
        search.setText("fresh");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        showing(main, 0, "Fresh Basket", "4", "Fresh Basket", "1");
        idleFor(1000);
        assertEquals(asList("Fresh Basket", "4", "Fresh Basket", "1"), tab(main, 0));
    }

    /** An answer that comes as a single page, with no paging block, fills the tab too. */
    @Test
    public void singlePageAnswerWithoutPagingFillsTheTab() {
        MainActivity main = main();
        AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.editTextMainSearch);
        servers.backend.unpaged = true;
        try {
            search.setText("fresh");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            showing(main, 0, "Fresh Basket", "4", "Fresh Basket", "1");
        } finally {
            servers.backend.unpaged = false;
        }
    }

    @Test
    @Config(qualifiers = TALL)
    public void filterDrawerReloadsTheTabsWhenItCloses() {
        MainActivity main = main();
        main.findViewById(R.id.imageButtonMainFilter).performClick();
        // The filter drawer is the sliding menu's secondary menu.
        assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
        assertEquals(asList("Filter", "Apply", "SHOW", "Catalogs", "Offers", "SORT BY", "Close by", "Near expiry", "Popular",
                "CATEGORIES", "All off", "Cars", "Electronics", "Fashion", "Groceries"), texts(main.getSlidingMenu().getSecondaryMenu()));
        // Turns catalogs off, leaving offers, picks near expiry and unticks the first category,
        // cars. Apply closes the drawer and reloads the tabs.
        main.findViewById(R.id.textViewMenuRightCatalogs).performClick();
        main.findViewById(R.id.textViewMenuRightNearExp).performClick();
        ((ViewGroup) main.findViewById(R.id.layoutMenuRightCategoriesContainer)).getChildAt(0).performClick();
        main.findViewById(R.id.textViewMenuRightApply).performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // offers only, no cars, nearest expiry first
        showing(main, 0, "Pearl Electronics", "3");
        showing(main, 2, "Pearl Electronics", "3", "Fresh Basket", "1");
        // The label under the tabs follows the chosen sort.
        assertEquals("NEAR EXPIRY", text(main, R.id.textViewMainPopular));
    }

    @Test
    @Config(qualifiers = TALL)
    public void filterKeepsOneKindAndOneCategoryTicked() {
        MainActivity main = main();
        ViewGroup categories = (ViewGroup) main.findViewById(R.id.layoutMenuRightCategoriesContainer);
        main.findViewById(R.id.imageButtonMainFilter).performClick();
        // Offers is turned off first, so the catalogs tap would leave no kind ticked and is
        // refused.
        main.findViewById(R.id.textViewMenuRightOffers).performClick();
        main.findViewById(R.id.textViewMenuRightCatalogs).performClick();
        // Unticking all four categories clears the first three; the last, groceries, cannot be
        // unticked.
        for (int i = 0; i < 4; i++) {
            categories.getChildAt(i).performClick();
        }
        main.findViewById(R.id.textViewMenuRightApply).performClick();
        // catalogs stayed on and the last category, groceries, stayed ticked
        showing(main, 1, "Fresh Basket", "4");

        main.findViewById(R.id.imageButtonMainFilter).performClick();
        // With one category ticked the toggle offers "All on". Pressing it ticks all and the label
        // becomes "All off"; pressing again clears all but the first category.
        TextView allOnOff = (TextView) main.findViewById(R.id.textViewMenuRightAllOn);
        assertEquals("All on", allOnOff.getText().toString());
        allOnOff.performClick();
        assertEquals("All off", allOnOff.getText().toString());
        allOnOff.performClick();
        main.findViewById(R.id.textViewMenuRightApply).performClick();
        // all off leaves the first category, cars
        showing(main, 1, "Falcon Motors", "6");
    }
}
