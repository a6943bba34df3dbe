/*
 * Holds the string constants used to build network requests: base addresses for the catalog
 * backend, Google Maps and the analytics event endpoint, plus relative paths for each resource.
 * Resource paths are meant to be appended to the matching base address, and none of the values
 * change at runtime.
 */
package com.dorbevo.app.rest;

public class ApiConstants {
    public static final String URL_BASE_API = "http://www.catalog-backend.example";
    public static final String URL_GOOGLE_BASE_API = "https://maps.googleapis.com/maps/api";

    public static final String URL_EVENT_API = "https://analytics.catalog-backend.example/event/create?";

    /**
     * A {id} segment in these paths is a placeholder that must be replaced with a numeric
     * identifier before the request is sent; paths without it address whole collections.
     */
    public static final String URL_BRANDS = "/v2/api/brands/{id}";
    public static final String URL_BRAND_CATALOGS = "/v2/api/BrandCatalogs/";
    public static final String URL_BRAND_ACTIVE_CATALOGS = "/v2/api/Brands/{id}";

    public static final String URL_STORES = "/v2/api/Stores";
    public static final String URL_STORE_BY_ID = "/v2/api/Stores/{id}";

    public static final String URL_LOCALITY = "/v2/api/Locations";

    public static final String URL_TEST_DRIVE = "/v2/api/TestDrive";

    public static final String URL_CATALOGS = "/v2/api/Catalogs";
    public static final String URL_CATALOG_BY_ID = "/v2/api/Catalogs/{id}";

    public static final String URL_CATEGORIES = "/v2/api/categories";
    public static final String URL_TAGS = "/v2/api/tags/";
    public static final String URL_FEATURED = "/v2/api/FeaturedCatalogs";

    public static final String URL_VERSION_CONTROL = "/v2/api/versions";

    /**
     * These two paths are relative to the Google base address above rather than the catalog
     * backend one.
     */
    public static final String URL_DISTANCE_MATRIX = "/distancematrix/json";
    public static final String GET_ADDRESS = "/geocode/json";

    public static final String URL_PRODUCTS = "/v2/api/Products/{id}";

}
