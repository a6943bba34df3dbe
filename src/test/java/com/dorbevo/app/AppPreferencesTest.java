package com.dorbevo.app;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.data.products.Product;
import com.dorbevo.kilshayapp.Dorbevo;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/** The stored rules the follow, save, language and unread jobs rest on. */
public class AppPreferencesTest extends AppTestBase {

    /**
     * TOPICS is static and outlives each test, so one test's subscriptions would otherwise count
     * in the next.
     */
    @Before
    public void inKuwait() {
        FirebaseMessaging.TOPICS.clear();
        setKuwait();
    }

    private static Brand brand(int id, String locality, String localityAr) {
        Brand brand = new Brand();
        brand.BrandID = id;
        brand.setLocality(locality);
        brand.setLocality_ar(localityAr);
        return brand;
    }

    private static Product product(int id, String locality) {
        Product product = new Product();
        product.Id = id;
        product.setLocality(locality);
        return product;
    }

    private static Catalog page(int id, int page) {
        Catalog catalog = new Catalog();
        catalog.CatalogID = id;
        catalog.catalogPage = page;
        return catalog;
    }

    /** A follow is per brand and city; its topic uses the English city name whatever the language. */
    @Test
    public void brandFollowsArePerCityWithLanguageFreeTopics() {
        // The topic check only shows language-free names if the language really moves from English
        // to Arabic.
        assertEquals(Dorbevo.LANGUAGE.ENGLISH, AppPreferences.getSelectedLanguage());
        AppPreferences.setLanguage(Dorbevo.LANGUAGE.ARABIC);
        AppPreferences.followBrand(brand(1, "Abu Dhabi", "أبو ظبي"), true);
        AppPreferences.followBrand(brand(1, "Kuwait", "الكويت"), true);
        // A topic is the English city with spaces turned into underscores, then Brand_ and the id:
        // "Abu Dhabi" and 1 give Abu_Dhabi_Brand_1.
        assertEquals(Arrays.asList("Abu_Dhabi_Brand_1", "Kuwait_Brand_1"), Arrays.asList(FirebaseMessaging.TOPICS.toArray()));

        AppPreferences.setLanguage(Dorbevo.LANGUAGE.ENGLISH);
        // Unfollowing in English has to match the Kuwait follow made while Arabic was chosen.
        AppPreferences.unfollowBrand(brand(1, "Kuwait", "الكويت"), true);
        assertEquals(Collections.singleton("Abu_Dhabi_Brand_1"), FirebaseMessaging.TOPICS);
        Brand[] left = AppPreferences.getFollowedBrands().data;
        assertEquals(1, left.length);
        assertEquals("Abu Dhabi", left[0].getLocality(Dorbevo.LANGUAGE.ENGLISH));
    }

    /** Products follow the same rule: unfollowing in one city keeps the other city's follow and topic. */
    @Test
    public void productFollowsArePerCity() {
        AppPreferences.followProduct(product(304, "Dubai"), true);
        AppPreferences.followProduct(product(304, "Kuwait"), true);
        AppPreferences.unfollowProduct(product(304, "Kuwait"), true);
        assertEquals(Collections.singleton("Dubai_Product_304"), FirebaseMessaging.TOPICS);
        Product[] left = AppPreferences.getProducts().data;
        assertEquals(1, left.length);
        assertEquals("Dubai", left[0].getLocality(Dorbevo.LANGUAGE.ENGLISH));
    }

    /** Saving stamps the city; removing a page leaves the catalog's other page and its topic until the last goes. */
    @Test
    public void savedPagesAreRemovedOneByOne() {
        AppPreferences.saveCatalog(page(101, 2));
        AppPreferences.saveCatalog(page(101, 5));
        // Two pages of catalog 101 share one topic, Catalog_101, which holds no city.
        assertEquals(Collections.singleton("Catalog_101"), FirebaseMessaging.TOPICS);

        // data[1] is the later save, page 5.
        AppPreferences.removeCatalog(AppPreferences.getCatalogs().data[1]);
        Catalog[] left = AppPreferences.getCatalogs().data;
        assertEquals(1, left.length);
        assertEquals(2, left[0].catalogPage);
        // The city and country come from the stored location (setKuwait), not from the catalog
        // passed in.
        assertEquals("Kuwait", left[0].getLocality(Dorbevo.LANGUAGE.ENGLISH));
        assertEquals("KW", left[0].CountryShortName);
        assertEquals(Collections.singleton("Catalog_101"), FirebaseMessaging.TOPICS);

        AppPreferences.removeCatalog(left[0]);
        assertEquals(0, AppPreferences.getCatalogs().data.length);
        assertEquals(Collections.emptySet(), FirebaseMessaging.TOPICS);
    }

    /** On first run the device language and the filter defaults (all, popular first) hold until the user chooses. */
    @Test
    @Config(qualifiers = "ar")
    public void firstRunFollowsTheDeviceUntilAChoiceIsStored() {
        // The ar qualifier gives an Arabic device locale. With nothing stored, the language
        // follows it.
        assertEquals(Dorbevo.LANGUAGE.ARABIC, AppPreferences.getSelectedLanguage());
        assertEquals(AppPreferences.SORT_BY.popular, AppPreferences.getSortBy());
        assertEquals(AppPreferences.CATALOG_VS_OFFER.both, AppPreferences.getCatalogVsOffer());
        AppPreferences.setLanguage(Dorbevo.LANGUAGE.ENGLISH);
        assertEquals(Dorbevo.LANGUAGE.ENGLISH, AppPreferences.getSelectedLanguage());
    }

    /** Read marks gather per kind: a catalog read does not mark the offers set. */
    @Test
    public void readMarksGatherPerKind() {
        AppPreferences.setCatalogRead(101);
        AppPreferences.setCatalogRead(102);
        AppPreferences.setOfferRead(103);
        assertEquals(new HashSet<>(Arrays.asList("101", "102")), AppPreferences.getReadCatalogs());
        assertEquals(Collections.singleton("103"), AppPreferences.getReadOffers());
    }
}
