/*
 * Declares asynchronous Retrofit calls for catalog lists and single catalogs. The two list calls
 * take the same filter and paging parameters and differ only in endpoint, featured or general
 * catalogs. The other two look catalogs up by brand or by catalog id.
 */
package com.dorbevo.app.rest.services;

import com.dorbevo.app.rest.data.catalog.Catalogs;
import com.dorbevo.app.rest.data.catalog.SingleCatalogResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CatalogsService {


    /**
     * Boxed filters such as latitude, catalogType or orderBy may be null, and Retrofit then leaves
     * that parameter out of the query. The primitives page and per_page are always sent. The
     * search keyword is URL-encoded before it is appended.
     */
    @GET("/v2/api/FeaturedCatalogs")
    public void getFeatured(
            @Query("OrderBy") String orderBy,
            @Query("Latitude") Float latitude,
            @Query("longitude")Float longitude,
            @Query("CountryShortName") String countryCode,
            @Query("locality") String city,
            @Query("CatalogType") Integer    catalogType,
            @Query("lang") String lang,
            @Query("categories") String categories,
            @Query(value = "SearchKeyword",encodeValue = true) String searchKeyword,
            @Query("page") int page,
            @Query("per_page") int per_page,
                                     Callback<Catalogs> callback);

    /**
     * Takes the same parameters as getFeatured but sends them to the general catalogs endpoint.
     */
    @GET("/v2/api/Catalogs")
    public void getNew(
            @Query("OrderBy") String orderBy,
            @Query("Latitude") Float latitude,
            @Query("longitude") Float longitude,
            @Query("CountryShortName") String countryCode,
            @Query("locality") String city,
            @Query("CatalogType") Integer    catalogType,
            @Query("lang") String lang,
            @Query("categories") String categories,
            @Query(value = "SearchKeyword",encodeValue = true) String searchKeyword,
            @Query("page") int page,
            @Query("per_page") int per_page,
                            Callback<Catalogs> callback);



    /**
     * The brand id travels as the id query parameter, not in the path.
     */
    @GET("/v2/api/BrandCatalogs/")
    public void getBrandCatalogs(@Query("id") int brandId,
                                 @Query("CountryShortName") String countryCode,
                                 @Query("locality") String city,
                                 Callback<Catalogs> callback);


    /**
     * Returns a SingleCatalogResponse rather than a list; for example, catalogId 42 requests
     * /v2/api/Catalogs/42.
     */
    @GET("/v2/api/Catalogs/{id}")
    public void getCatalogByCatalogId(@Path("id") int catalogId,
                                 Callback<SingleCatalogResponse> callback);
}
