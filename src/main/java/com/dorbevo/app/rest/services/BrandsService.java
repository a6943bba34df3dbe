/*
 * Declares asynchronous Retrofit calls that fetch brand data as a BrandsResponse, either one brand
 * by id or brands found through a tag, with each result coming back through the supplied callback.
 */
package com.dorbevo.app.rest.services;

import com.dorbevo.app.rest.data.brands.BrandsResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface BrandsService {

    /**
     * The id goes into the path, so brandId 7 requests /v2/api/brands/7, while the coordinates,
     * country and locality are sent as query parameters.
     */
    @GET("/v2/api/brands/{id}")
    public void getBrandById(@Path("id") int brandId,
                             @Query("Latitude") double lat,
                             @Query("Longitude") double lng,
                             @Query("CountryShortName") String countryCode,
                             @Query("locality") String city,
                             Callback<BrandsResponse> callback);


    /**
     * OnlyBrand is a primitive boolean, so it is always sent as true or false.
     */
    @GET("/v2/api/tags/")
    public void findBrandsByTag(@Query("id") String tagId,
                                @Query("OnlyBrand") boolean onlyBrand,
                                @Query("CountryShortName") String countryCode,
                                @Query("locality") String city,
                                Callback<BrandsResponse> callback);
}
