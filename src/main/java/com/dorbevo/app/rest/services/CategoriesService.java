/*
 * Declares one asynchronous Retrofit call that fetches all categories with no parameters and
 * delivers a CategoriesResponse to the callback.
 */
package com.dorbevo.app.rest.services;

import com.dorbevo.app.rest.data.categories.CategoriesResponse;

import retrofit.Callback;
import retrofit.http.GET;

public interface CategoriesService {
    @GET("/v2/api/categories")
    public void get(
            Callback<CategoriesResponse> callback);

}
