/*
 * Declares asynchronous Retrofit calls that fetch stores, either as lists filtered by location,
 * brand, category, radius or offers, or as a single store by id. Three list calls share
 * /v2/api/Stores and differ only in which query parameters they send. The single-store call puts
 * the id in the path and returns a SingleStoreResponse.
 */
package com.dorbevo.app.rest.services;

import com.dorbevo.app.rest.data.stores.SingleStoreResponse;
import com.dorbevo.app.rest.data.stores.StoresResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * getAllStores always sends the coordinates. Its boxed limit, categories, radius and
 * storeswithoffers parameters may be null, and Retrofit then omits them from the query.
 */
public interface StoresService {

//    get all stores
    @GET("/v2/api/Stores")
    public void getAllStores(
                             @Query("Latitude") double latitude,
                             @Query("Longitude") double longitude,
                             @Query("locality") String locality,
                             @Query("CountryShortName") String countryCode,
                             @Query("limit") Integer limit,
                             @Query("categories") String categories,
                             @Query("radius") Double radius,
                             @Query("storeswithoffers") Boolean storeswithoffers,
                             Callback<StoresResponse> callback);

    /**
     * Filters by brand name rather than by BrandID. The getStoresByBrandId call below filters by
     * the numeric id and, unlike getAllStores, always sends storeswithoffers because it is a
     * primitive boolean there.
     */
    @GET("/v2/api/Stores")
    public void getStoresByBrandName(
            @Query("BrandName") String brandName,
            @Query("locality") String locality,
            @Query("CountryShortName") String countryCode,
            @Query("Latitude") double latitude,
            @Query("Longitude") double longitude,
            Callback<StoresResponse> callback);


    // api/Stores/{id}
    @GET("/v2/api/Stores/{id}")
    public void getStoreByStoreId(
            @Path("id") int storeId,
            @Query("locality") String locality,
            @Query("CountryShortName") String countryCode,
                       Callback<SingleStoreResponse> callback);


        //    get stores by brand id
    @GET("/v2/api/Stores")
    public void getStoresByBrandId(
            @Query("BrandID") int brandId,
            @Query("Latitude") double latitude,
            @Query("Longitude") double longitude,
            @Query("locality") String locality,
            @Query("CountryShortName") String countryCode,
            @Query("limit") Integer limit,
            @Query("storeswithoffers") boolean storeswithoffers,
            @Query("radius") Double radius,
                             Callback<StoresResponse> callback);

}
