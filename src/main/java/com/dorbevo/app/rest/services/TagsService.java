/*
 * Declares asynchronous Retrofit calls on tag data: tags by id, tags by a tagnames value, and a
 * brand lookup that returns a BrandsResponse. The first two share /v2/api/tags/ and differ in
 * their query parameters and response type.
 */
package com.dorbevo.app.rest.services;

import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.rest.data.tagnames.TagNamesResponse;
import com.dorbevo.app.rest.data.tags.Tags;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface TagsService {



    /**
     * onlyBrand is boxed here, so null leaves OnlyBrand out of the query.
     * BrandsService.findBrandsByTag calls the same endpoint with a primitive instead.
     */
    @GET("/v2/api/tags/")
    public void getTags(@Query("id") String tagId,
                        @Query("CountryShortName") String countryShortName,
                        @Query("locality") String locality,
                        @Query("OnlyBrand") Boolean onlyBrand,
                        Callback<Tags> callback);
    /**
     * Sends tagnames and lang instead of id and parses the answer as a TagNamesResponse.
     */
    @GET("/v2/api/tags/")
    public void getTagsByTagNames(@Query("tagnames") String tagnames,
                              @Query("CountryShortName") String countryShortName,
                              @Query("locality") String locality,
                        @Query("lang") String lang,

                        Callback<TagNamesResponse> callback);


    /**
     * Requests /v2/api/Brands/{id} with the id as a string and returns a BrandsResponse, not a
     * catalog list type.
     */
    @GET("/v2/api/Brands/{id}")
    public void getBrandCatalogs(@Path("id") String brandId,
                                 @Query("CountryShortName") String countryCode,
                                 @Query("locality") String city,
                                 @Query("lang") String lang,
                                 Callback<BrandsResponse> callback);
}
