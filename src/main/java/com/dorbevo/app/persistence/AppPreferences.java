/*
 * Keeps the app's settings and cached server data in one private SharedPreferences file, reached
 * only through static methods that open the file on first use. Plain values are stored directly.
 * Response objects such as categories, locations, saved catalogs and followed brands and products
 * are stored as Gson JSON strings and decoded again on each read. Saving or removing a catalog and
 * following or unfollowing a brand or product can also log an analytics event and subscribe or
 * unsubscribe a Firebase Messaging topic, then rewrite the whole stored list. The list getters
 * create and store an empty list on first read, so they never return null.
 */
package com.dorbevo.app.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.dorbevo.app.localytics.LocalyticsUtil;
import com.dorbevo.app.rest.ApiConstants;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.data.catalog.Catalogs;
import com.dorbevo.app.rest.data.categories.CategoriesResponse;
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.data.locations.DorbevoLocations;
import com.dorbevo.app.rest.data.products.Product;
import com.dorbevo.app.rest.data.products.ProductsResponse;
import com.dorbevo.kilshayapp.Dorbevo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Callers use only static methods; the one private instance exists just to hold the
 * SharedPreferences handle that getPrefs() hands out.
 */
public class AppPreferences {

    /**
     * Preference key names. Each stored value is found only by this exact string, so changing a
     * value here leaves data saved under the old key unread. These fields are package-visible and
     * not final.
     */
    static class keys {
        static String is_registered = "KEY_REGISTERED";
        static String sort_by = "SORT_BY";
        static String catalog_vs_offer = "CATALOG_VS_OFFER";
        static String stores_only_offers = "STORES_ONLY_OFFERS";
        static String country_code = "KEY_COUNTRY_CODE";
        static String locality = "KEY_LOCALITY";
        static String selected_locality = "KEY_SELECTED_LOCALITY";
        static String email = "KEY_EMAIL";
        static String categories = "KEY_CATEGORIES";
        static String notifications_enabled = "KEY_NOTIFICATIONS_ENABLED";
        static String saved_catalogs = "KEY_SAVED_CATALOGS";
        static String followed_brands = "KEY_FOLLOWED_BRANDS";
        static String followed_products = "KEY_FOLLOWED_PRODUCTS";
        static String langage = "KEY_LANGUAGE";
        static String gcm_reg_id = "KEY_GCM_REG_ID";
        static String nationality = "KEY_NATIONALITY";
        static String age = "KEY_AGE";
        static String gender = "KEY_GENDER";
        static String customer_id = "CUSTOMER_ID";
        static String user_guide_seen = "KEY_USER_GUIDE_SEEN";
        static String automatic_location = "KEY_AUTOMATIC_LOCATION";
        static String read_catalogs = "KEY_READ_CATALOGS";
        static String read_offers = "KEY_READ_OFFERS";
        static String offer_notifications_set = "KEY_OFFERED_NOTIFICATIONS";
        static String follow_info_shown = "KEY_FOLLOW_INFO";
        static String follow_product_info_shown = "KEY_FOLLOW_PRODUCT_INFO";
        static String base_url = "BASE_URL";
        static String google_api_url = "GOOGLE_API_URL";
        static String event_api_url = "EVENT_API_URL";
        static String notification_id = "NOTIFICATION_ID";
        static String firebase_id = "FIREBASE_TOKEN";
        static String firebase_token = "FB_TOKEN";
    }

    /**
     * Created on the first getPrefs() call and then kept for the life of the process.
     */
    private static AppPreferences instance = null;
    private static final String KEY_PREFERENCES_NAME = "dorbevo_app_shared_prefs";

    private SharedPreferences sharedPreferences;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////SETTINGS///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private AppPreferences() {
        // Needs the application object from Dorbevo.getInstance() to exist already. MODE_PRIVATE
        // keeps the file readable only by this app.
        sharedPreferences = Dorbevo.getInstance().getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every accessor goes through here, so the file is opened once, by whichever accessor runs
     * first, and reused after that.
     */
    private static SharedPreferences getPrefs() {
        if (instance == null)
            instance = new AppPreferences();
        return instance.sharedPreferences;
    }

    public static void setIsRegistered(boolean isRegistered) {
        // commit() writes to disk before it returns, while a few setters below use apply(). Both
        // update the in-memory values at once, so a read right after sees the change.
        getPrefs().edit().putBoolean(keys.is_registered, isRegistered).commit();
    }

    public static boolean getIsRegistered() {
        // Defaults to false until setIsRegistered has been called.
        return getPrefs().getBoolean(keys.is_registered, false);
    }

    public static void setStoresOnlyOffers(boolean onlyOffers) {
        getPrefs().edit().putBoolean(keys.stores_only_offers, onlyOffers).commit();
    }

    public static boolean getStoresOnlyOffers() {
        return getPrefs().getBoolean(keys.stores_only_offers, false);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////CATEGORIES//////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void setCategories(CategoriesResponse categories) {
        // The whole response becomes one JSON string that replaces any earlier value.
        Gson gson = new Gson();
        String json = gson.toJson(categories);
        getPrefs().edit().putString(keys.categories, json).commit();
    }

    public static CategoriesResponse getCategories() {
        String json = getPrefs().getString(keys.categories, null);
        // Returns null until setCategories has run. Otherwise a new object is decoded on every
        // call, so changes made to it are not saved unless it is passed back to setCategories.
        return (null != json) ? new Gson().fromJson(json, CategoriesResponse.class) : null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////FILTERS//////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static enum SORT_BY {
        /**
         * Stored by name(), so renaming or removing a constant makes valueOf in getSortBy throw
         * IllegalArgumentException for a value saved under the old name.
         */
        expiry, nearby, popular,
    }

    public static void setSortBy(SORT_BY sortBy) {
        getPrefs().edit().putString(keys.sort_by, sortBy.name()).commit();
    }

    public static SORT_BY getSortBy() {
        // With nothing stored, the default name popular is parsed, so a fresh install sorts by
        // popularity.
        return SORT_BY.valueOf(
                getPrefs().getString(keys.sort_by, SORT_BY.popular.name()));
    }

    public static enum CATALOG_VS_OFFER {
        catalog, offer, both,
    }

    public static void setCatalogVsOffer(CATALOG_VS_OFFER catalogVsOffer) {
        getPrefs().edit().putString(keys.catalog_vs_offer, catalogVsOffer.name()).commit();
    }

    public static CATALOG_VS_OFFER getCatalogVsOffer() {
        // Defaults to both when unset; values are stored by name, with the same rule as SORT_BY.
        return CATALOG_VS_OFFER.valueOf(
                getPrefs().getString(keys.catalog_vs_offer, CATALOG_VS_OFFER.both.name()));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////LOCATIONS/////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void setLocations(DorbevoLocations locations) {
        // Holds the full list of locations under the locality key. The user's chosen location is
        // separate: setLocation stores it under selected_locality.
        Gson gson = new Gson();
        String json = gson.toJson(locations);
        System.out.println(json);
        getPrefs().edit().putString(keys.locality, json).commit();
    }

    public static DorbevoLocations getLocations() {
        String json = getPrefs().getString(keys.locality, null);
        return (null != json) ? new Gson().fromJson(json, DorbevoLocations.class) : null;
    }

    public static void setLocation(DorbevoLocation location) {
        String json = new Gson().toJson(location);
        System.out.println("AppPreferences.setLocation: " + json);
        // Uses apply(), so the disk write happens in the background. The in-memory value changes
        // at once, so getAppLocation sees it immediately.
        getPrefs().edit().putString(keys.selected_locality, json).apply();
    }

    public static DorbevoLocation getAppLocation() {
        String json = getPrefs().getString(keys.selected_locality, null);
        // Returns null until a location has been chosen. saveCatalog, and the follow and unfollow
        // methods when they log analytics, call getLocality on this result, so they need a
        // location set first.
        return (null != json) ? new Gson().fromJson(json, DorbevoLocation.class) : null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////CATALOGS//////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void saveCatalog(Catalog catalog) {
        // Needs a selected location, because getAppLocation() is dereferenced here for the
        // analytics locality and again below for the catalog's locality fields. English names are
        // logged whatever the UI language is.
        Dorbevo.fb_analytics.EventLog("catalog_page_favorited", "brand_name", catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                        "catalog_name", catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH),
                        "locality", LocalyticsUtil.getLocalityNameByLocality(AppPreferences.getAppLocation().getLocality(Dorbevo.LANGUAGE.ENGLISH)));

        // Subscribes to the topic for the whole catalog; for example, CatalogID 42 gives
        // Catalog_42. removeCatalog unsubscribes it only when no page of that catalog stays saved.
        RegisteredTopic("Catalog_" + catalog.CatalogID);


        // getCatalogs always returns an object whose data array is non-null, even on first use.
        Catalogs catalogs = getCatalogs();
        DorbevoLocation loc = AppPreferences.getAppLocation();
        // The passed catalog object itself is modified: it gets the current location's locality in
        // both languages and the country short name before it is stored.
        catalog.setLocality(loc.getLocality());
        catalog.setLocality_ar(loc.getLocalityAr());
        catalog.CountryShortName = AppPreferences.getAppLocation().countryShortName;

        // Copies the old array into one that is one slot larger, with the new catalog last. For
        // example, 3 saved entries become 4, and index 3 holds this one. Nothing checks for an
        // entry with the same CatalogID and page.
        Catalog[] new_catalogs = new Catalog[catalogs.data.length + 1];
        new_catalogs[catalogs.data.length] = catalog;
        for (int i = 0; i != catalogs.data.length; i++) {
            new_catalogs[i] = catalogs.data[i];
        }
        catalogs.data = new_catalogs;
        // The whole list is serialized again and replaces the stored JSON.
        getPrefs().edit().putString(keys.saved_catalogs, new Gson().toJson(catalogs)).commit();
    }

    /**
     * Removes the entry of this catalog page (CatalogID and catalogPage), and unsubscribes from the
     * topic once no page of the catalog stays saved.
     */
    public static void removeCatalog(Catalog catalog) {

        // Removal works on a decoded copy; nothing changes on disk until the rewrite below.
        Catalogs catalogs = getCatalogs();

        List<Catalog> list_catalog = new ArrayList<>();
        Collections.addAll(list_catalog, catalogs.data);

        for (int i = 0; i != list_catalog.size(); i++) {
            // Only the first entry that matches both CatalogID and catalogPage is removed. If none
            // matches, the list is rewritten unchanged.
            if (list_catalog.get(i).CatalogID == catalog.CatalogID && list_catalog.get(i).catalogPage == catalog.catalogPage) {
                list_catalog.remove(i);
                break;
            }
        }

        // Converts back to an array, because Catalogs holds its entries as Catalog[].
        Catalog[] new_catalog = new Catalog[list_catalog.size()];
        for (int i = 0; i != list_catalog.size(); i++) {
            new_catalog[i] = list_catalog.get(i);
        }
        catalogs.data = new_catalog;
        getPrefs().edit().putString(keys.saved_catalogs, new Gson().toJson(catalogs)).commit();

        // Another saved page of the same catalog keeps the topic subscribed. With pages 3 and 5 of
        // catalog 10 saved, removing page 3 returns here; removing page 5 afterwards reaches the
        // unsubscribe from Catalog_10.
        for (Catalog saved : new_catalog)
            if (saved.CatalogID == catalog.CatalogID)
                return;
        unRegisteredTopic("Catalog_" + catalog.CatalogID);

    }

    public static Catalogs getCatalogs() {
        String json = getPrefs().getString(keys.saved_catalogs, null);
        // On first use, an empty list is stored and the method calls itself once. The second call
        // finds the stored JSON and returns it, so callers always get a non-null data array.
        if (null == json) {
            Catalogs catalogs = new Catalogs();
            catalogs.data = new Catalog[0];
            getPrefs().edit().putString(keys.saved_catalogs, new Gson().toJson(catalogs)).commit();
            return getCatalogs();
        }
        return new Gson().fromJson(json, Catalogs.class);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////BRANDS///////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void followBrand(Brand brand, boolean informLocalytics) {

        // When informLocalytics is false, only the stored list changes: no analytics event is
        // logged and no topic is subscribed.
        if (informLocalytics) {
            Dorbevo.fb_analytics.EventLog("follow_brand", "brand_name", brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                    "locality", LocalyticsUtil.getLocalityNameByLocality(AppPreferences.getAppLocation().getLocality(Dorbevo.LANGUAGE.ENGLISH)));

            Log.d("BCName", "--------------------------follow: " + brand.CountryShortName + " - " + brand.getLocality(getSelectedLanguage()));
            // The brand's locality in the current UI language becomes an English topic prefix.
            // getLocalityInEnglish maps the known Arabic names, then spaces become underscores, so
            // locality Abu Dhabi with BrandID 7 gives the topic Abu_Dhabi_Brand_7.
            String str_locality = brand.getLocality(getSelectedLanguage());
            String str_en_locality = AppPreferences.getLocalityInEnglish(str_locality).replace(" ", "_");
            Log.d("BCName", "--------------------------follow: " + str_en_locality);
            Log.d("BCName", "--------------------------Langugae: " + AppPreferences.getSelectedLanguage());

            RegisteredTopic(str_en_locality + "_Brand_" + brand.BrandID);

        }
        BrandsResponse brandsResponse = AppPreferences.getFollowedBrands();
        // Appends the brand at the end of a copy of the stored array that is one slot larger;
        // nothing checks for duplicates.
        Brand[] new_brands = new Brand[brandsResponse.data.length + 1];
        new_brands[brandsResponse.data.length] = brand;

        for (int i = 0; i != brandsResponse.data.length; i++) {
            new_brands[i] = brandsResponse.data[i];
        }
        brandsResponse.data = new_brands;
        getPrefs().edit().putString(keys.followed_brands, new Gson().toJson(brandsResponse)).commit();
    }

    public static void unfollowBrand(Brand brand, boolean informLocalytics) {
        // Builds the topic name the same way as followBrand, so this unsubscribes from the earlier
        // topic only when the brand's locality maps to the same English text.
        if (informLocalytics) {
            Dorbevo.fb_analytics.EventLog("unfollow_brand", "brand_name", brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                    "locality", LocalyticsUtil.getLocalityNameByLocality(AppPreferences.getAppLocation().getLocality(Dorbevo.LANGUAGE.ENGLISH)));
            Log.d("BCName", "--------------------------unfollow: " + brand.CountryShortName + " - " + brand.getLocality(getSelectedLanguage()));
            String str_locality = brand.getLocality(getSelectedLanguage());
            String str_en_locality = AppPreferences.getLocalityInEnglish(str_locality).replace(" ", "_");
            Log.d("BCName", "--------------------------unfollow: " + str_en_locality);

            unRegisteredTopic(str_en_locality + "_Brand_" + brand.BrandID);

        }

        // Works on a decoded copy that is written back whole below.
        BrandsResponse brandsResponse = AppPreferences.getFollowedBrands();

        List<Brand> list_brands = new ArrayList<>();
        Collections.addAll(list_brands, brandsResponse.data);

        // Follows are per locality: the entry of this BrandID and English locality is removed.
        for (int i = 0; i != list_brands.size(); i++) {
            // The comparison ignores case, so Dubai and DUBAI count as the same locality. Only the
            // first match is removed.
            if (list_brands.get(i).BrandID == brand.BrandID && brand.getLocality(Dorbevo.LANGUAGE.ENGLISH).equalsIgnoreCase(list_brands.get(i).getLocality(Dorbevo.LANGUAGE.ENGLISH))) {
                list_brands.remove(i);
                break;
            }
        }

        // Converts back to Brand[] for BrandsResponse, then the whole list replaces the stored
        // JSON.
        Brand[] new_brands = new Brand[list_brands.size()];
        for (int i = 0; i != list_brands.size(); i++) {
            new_brands[i] = list_brands.get(i);
        }
        brandsResponse.data = new_brands;
        getPrefs().edit().putString(keys.followed_brands, new Gson().toJson(brandsResponse)).commit();
    }

    public static BrandsResponse getFollowedBrands() {
        String json = getPrefs().getString(keys.followed_brands, null);
        // Same first-use pattern as getCatalogs: an empty list is stored and the recursive call
        // returns it, so data is never null for callers.
        if (null == json) {
            BrandsResponse brandsResponse = new BrandsResponse();
            brandsResponse.data = new Brand[0];
            getPrefs().edit().putString(keys.followed_brands, new Gson().toJson(brandsResponse)).commit();
            return getFollowedBrands();
        }
        return new Gson().fromJson(json, BrandsResponse.class);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////PRODUCTS///////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void followProduct(Product product, boolean informLocalytics) {
        // Unlike the brand events, the product event also carries the product's country code. The
        // topic is built the same way, using _Product_ and the product Id; for example, Kuwait and
        // Id 15 give Kuwait_Product_15.
        if (informLocalytics) {
            Dorbevo.fb_analytics.EventLog("follow_product", "product_name", product.Name,
                    "country_code", product.CountryShortName,
                    "locality", LocalyticsUtil.getLocalityNameByLocality(AppPreferences.getAppLocation().getLocality(Dorbevo.LANGUAGE.ENGLISH)));
            String str_locality = product.getLocality(getSelectedLanguage());
            String str_en_locality = AppPreferences.getLocalityInEnglish(str_locality).replace(" ", "_");
            Log.d("BCName", "--------------------------followProduct: " + str_en_locality);
            RegisteredTopic(str_en_locality + "_Product_" + product.Id);
        }
        // Appends to a copy of the stored array that is one slot larger; calling this twice for
        // the same product stores it twice.
        ProductsResponse productsResponse = AppPreferences.getProducts();
        Product[] new_products = new Product[productsResponse.data.length + 1];
        new_products[productsResponse.data.length] = product;

        for (int i = 0; i != productsResponse.data.length; i++) {
            new_products[i] = productsResponse.data[i];
        }
        productsResponse.data = new_products;
        getPrefs().edit().putString(keys.followed_products, new Gson().toJson(productsResponse)).commit();
    }

    public static void unfollowProduct(Product product, boolean informLocalytics) {
        // With informLocalytics false, the topic stays subscribed and only the stored entry is
        // removed.
        if (informLocalytics) {

            Dorbevo.fb_analytics.EventLog("unfollow_product", "product_name", product.Name,
                    "country_code", product.CountryShortName,
                    "locality", LocalyticsUtil.getLocalityNameByLocality(AppPreferences.getAppLocation().getLocality(Dorbevo.LANGUAGE.ENGLISH)));
            String str_locality = product.getLocality(getSelectedLanguage());
            String str_en_locality = AppPreferences.getLocalityInEnglish(str_locality).replace(" ", "_");
            Log.d("BCName", "--------------------------un followProduct: " + str_en_locality);

            unRegisteredTopic(str_en_locality + "_Product_" + product.Id);
        }
        // Works on a decoded copy. Only the first entry with the same Id and English locality,
        // compared ignoring case, is removed.
        ProductsResponse productsResponse = AppPreferences.getProducts();

        List<Product> list_products = new ArrayList<>();
        Collections.addAll(list_products, productsResponse.data);

        for (int i = 0; i != list_products.size(); i++) {
            // Follows are per locality, as for brands.
            if (list_products.get(i).Id == product.Id && product.getLocality(Dorbevo.LANGUAGE.ENGLISH).equalsIgnoreCase(list_products.get(i).getLocality(Dorbevo.LANGUAGE.ENGLISH))) {
                list_products.remove(i);
                break;
            }
        }

        // Rebuilds the array for ProductsResponse and writes the whole list back.
        Product[] new_products = new Product[list_products.size()];
        for (int i = 0; i != list_products.size(); i++) {
            new_products[i] = list_products.get(i);
        }

        productsResponse.data = new_products;
        getPrefs().edit().putString(keys.followed_products, new Gson().toJson(productsResponse)).commit();
    }

    public static ProductsResponse getProducts() {
        String json = getPrefs().getString(keys.followed_products, null);
        // Same first-use pattern as getCatalogs and getFollowedBrands: an empty list is stored and
        // then read back once.
        if (null == json) {
            ProductsResponse followProducts = new ProductsResponse();
            followProducts.data = new Product[0];
            getPrefs().edit().putString(keys.followed_products, new Gson().toJson(followProducts)).commit();
            return getProducts();
        }
        return new Gson().fromJson(json, ProductsResponse.class);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////SETTINGS/////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void setLanguage(Dorbevo.LANGUAGE language) {
        // Stored by enum name and read back with valueOf in getSelectedLanguage.
        getPrefs().edit().putString(keys.langage, language.name()).commit();
    }

    // Maps Arabic locality names to their English names; others are returned unchanged
    public static String getLocalityInEnglish(String locality) {
        // The comparison ignores case and needs a non-null locality. Each of the four Arabic
        // spellings is checked in turn. Abu_Dhabi already has its underscore, so the later space
        // replacement in the follow methods leaves it unchanged.
        if (locality.equalsIgnoreCase("الكويت"))
            locality = "Kuwait";
        else if (locality.equalsIgnoreCase("دبي"))
            locality = "Dubai";
        else if (locality.equalsIgnoreCase("أبو ظبي"))
            locality = "Abu_Dhabi";
        else if (locality.equalsIgnoreCase("الشارقة"))
            locality = "Sharjah";
        return locality;
    }

    public static Dorbevo.LANGUAGE getSelectedLanguage() {
        // The device's default locale matters only when no language has been stored yet.
        Locale locEnglish = Locale.getDefault();
        String selectedLang = getPrefs().getString(keys.langage, null);

        // A stored name is parsed with valueOf, so it must match a LANGUAGE constant exactly.
        if (selectedLang != null) {
            System.out.println("Preferences.getSelectedLanguage(): " + selectedLang);
            return Dorbevo.LANGUAGE.valueOf(selectedLang);
        } else {
            // Compares the device language with the ARABIC code, normalized through Locale; any
            // other device language falls back to ENGLISH. The choice is saved, and the recursive
            // call then takes the stored branch, so this locale check runs only until a language
            // is stored.
            if (locEnglish.getLanguage().equals(new Locale(Dorbevo.LANGUAGE.ARABIC.getLanguageCode()).getLanguage())) {
                setLanguage(Dorbevo.LANGUAGE.ARABIC);
                return getSelectedLanguage();
            } else {
                setLanguage(Dorbevo.LANGUAGE.ENGLISH);
                return getSelectedLanguage();
            }
        }
    }

    public static void setGCMRegId(String regId) {
        getPrefs().edit().putString(keys.gcm_reg_id, regId).commit();
    }

    public static String getGCMRegId() {
        return getPrefs().getString(keys.gcm_reg_id, null);
    }

    public static void setNationality(String nationality) {
        getPrefs().edit().putString(keys.nationality, nationality).commit();
    }

    public static String getNationality() {
        return getPrefs().getString(keys.nationality, null);
    }

    public static void setAge(String age) {
        getPrefs().edit().putString(keys.age, age).commit();
    }

    public static String getAge() {
        return getPrefs().getString(keys.age, null);
    }

    public static void setEmail(String email) {
        getPrefs().edit().putString(keys.email, email).commit();
    }

    public static String getEmail() {
        return getPrefs().getString(keys.email, null);
    }

    public static void setBaseUrl(String base_url) {
        getPrefs().edit().putString(keys.base_url, base_url).commit();
    }

    public static String getBaseUrl() {
        // Falls back to a built-in default address when no override has been saved with
        // setBaseUrl.
        return getPrefs().getString(keys.base_url, "https://www.offers-app.example");
    }

    public static void setGoogleApiUrl(String google_api_url) {
        getPrefs().edit().putString(keys.google_api_url, google_api_url).commit();
    }

    public static String getGoogleApiUrl() {
        // Defaults to the ApiConstants value when no override has been saved; getEventApiUrl below
        // follows the same pattern.
        return getPrefs().getString(keys.google_api_url, ApiConstants.URL_GOOGLE_BASE_API);
    }

    public static void setEventApiUrl(String event_api_url) {
        getPrefs().edit().putString(keys.event_api_url, event_api_url).commit();
    }

    public static String getEventApiUrl() {
        return getPrefs().getString(keys.event_api_url, ApiConstants.URL_EVENT_API);
    }

    public static void setGender(String gender) {
        getPrefs().edit().putString(keys.gender, gender).commit();
    }

    public static String getGender() {
        return getPrefs().getString(keys.gender, null);
    }

    public static void setNotificationsEnabled(boolean val) {
        getPrefs().edit().putBoolean(AppPreferences.keys.notifications_enabled, val).commit();
    }

    public static boolean getNotificationsEnabled() {
        // Notifications count as enabled until they are turned off, unlike the other boolean flags
        // here, which default to false.
        return getPrefs().getBoolean(AppPreferences.keys.notifications_enabled, true);
    }

    public static void setFollowInfoShown() {
        // A one-way flag: no method here sets it back to false, so once set it stays true.
        getPrefs().edit().putBoolean(keys.follow_info_shown, true).commit();
    }

    public static boolean getFollowInfoShown() {
        return getPrefs().getBoolean(keys.follow_info_shown, false);
    }

    public static void setFollowProductInfoShown() {
        getPrefs().edit().putBoolean(keys.follow_product_info_shown, true).commit();
    }

    public static boolean getFollowProductInfoShown() {
        return getPrefs().getBoolean(keys.follow_product_info_shown, false);
    }

    public static Set<String> getReadCatalogs() {
        // The returned set comes from SharedPreferences and must not be changed by callers;
        // setCatalogRead copies it before adding to it.
        return getPrefs().getStringSet(keys.read_catalogs, new HashSet<String>());
    }

    public static void setCatalogRead(int catalogId) {
        // The copy gives SharedPreferences a new set object to store. IDs are kept as decimal
        // strings, so 12 becomes "12", and adding an ID that is already present leaves the set
        // unchanged.
        Set<String> catalogs = new HashSet<String>(getReadCatalogs());
        catalogs.add(String.valueOf(catalogId));
        getPrefs().edit()
                .putStringSet(keys.read_catalogs, catalogs)
                .apply();
    }

    public static Set<String> getReadOffers() {
        return getPrefs().getStringSet(keys.read_offers, new HashSet<String>());
    }

    public static void setOfferRead(int catalogId) {
        // Same copy-then-add pattern as setCatalogRead, kept in a separate set under the
        // read_offers key.
        Set<String> catalogs = new HashSet<String>(getReadOffers());
        catalogs.add(String.valueOf(catalogId));
        getPrefs().edit()
                .putStringSet(keys.read_offers, catalogs)
                .apply();
    }

    public static boolean getBrandOfferedNotifications() {
        return getPrefs().getBoolean(keys.offer_notifications_set, false);
    }

    public static void setBrandOfferedNotifications() {
        // Uses apply(), so the flag is written in the background.
        getPrefs().edit().putBoolean(keys.offer_notifications_set, true).apply();
    }

    public static void setUserGuideSeen() {
        getPrefs().edit().putBoolean(keys.user_guide_seen, true).commit();
    }

    public static boolean getUserGuideSeen() {
        return getPrefs().getBoolean(keys.user_guide_seen, false);
    }

    public static void setAutoLocation(DorbevoLocation location) {
        // Putting a null string removes the key, so getAutoLocationOn returns null again
        // afterwards.
        if (null == location)
            getPrefs().edit().putString(keys.automatic_location, null).commit();
        else {
            String json = new Gson().toJson(location);
            getPrefs().edit().putString(keys.automatic_location, json).commit();
        }
    }

    public static DorbevoLocation getAutoLocationOn() {
        String json = getPrefs().getString(keys.automatic_location, null);
        // Decodes a new DorbevoLocation on each call, or returns null when none is stored.
        return (null != json) ? new Gson().fromJson(json, DorbevoLocation.class) : null;
    }

    public static void setFirebaseId(String fireId) {
        getPrefs().edit().putString(keys.firebase_id, fireId).commit();
    }

    public static String getFirebaseId() {
        return getPrefs().getString(keys.firebase_id, null);
    }

    /**
     * Kept under its own key, separate from the value stored by setFirebaseId.
     */
    public static void setFBId(String firetoken) {
        getPrefs().edit().putString(keys.firebase_token, firetoken).commit();
    }

    public static void setNotificationId(String notification_id) {
        getPrefs().edit().putString(keys.notification_id, notification_id).commit();
    }

    public static String getNotificationId() {
        return getPrefs().getString(keys.notification_id, null);
    }

    public static String getFBId() {
        return getPrefs().getString(keys.firebase_token, null);
    }

    public static void RegisteredTopic(String topic) {
        // The subscription is requested and not awaited; the returned task is ignored, so the log
        // line below records the request, not a confirmed subscription.
        FirebaseMessaging fm_ = FirebaseMessaging.getInstance();
        fm_.subscribeToTopic(topic);
        Log.d("BCName", "-----------------register topic: " + topic);
    }

    public static void unRegisteredTopic(String topic_name) {
        FirebaseMessaging fm_ = FirebaseMessaging.getInstance();
        // Same unawaited pattern as RegisteredTopic; the log records only that the unsubscribe was
        // requested.
        fm_.unsubscribeFromTopic(topic_name);
        Log.d("BCName", "-----------------unregister topic: " + topic_name);
    }

}
