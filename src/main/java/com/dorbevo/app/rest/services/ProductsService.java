/*
 * Declares asynchronous Retrofit calls that fetch products as a ProductsResponse.
 */
package com.dorbevo.app.rest.services;

import com.dorbevo.app.rest.data.products.ProductsResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface ProductsService {


    /**
     * Both methods use the same path template and differ only in the id type: a keyword string, or
     * an int such as brandId 12, which gives /v2/api/Products/12.
     */
    @GET("/v2/api/Products/{id}")
    public void getProductByKeyword(@Path("id") String keyword,
                                    Callback<ProductsResponse> callback);

    @GET("/v2/api/Products/{id}")
    public void getProductsByBrandId(@Path("id") int brandId,
                                    Callback<ProductsResponse> callback);
}
