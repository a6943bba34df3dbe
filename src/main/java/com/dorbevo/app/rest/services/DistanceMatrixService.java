/*
 * Declares an asynchronous Retrofit call to a distance matrix endpoint, which returns distances
 * between origins and destinations as a DistanceMatrixResponse.
 */
package com.dorbevo.app.rest.services;

import com.dorbevo.app.rest.data.distance.DistanceMatrixResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface DistanceMatrixService {
    /**
     * Origins and destinations are passed as preformatted strings, the key is sent with the query,
     * and units selects the unit system of the returned distances.
     */
    @GET("/distancematrix/json")
    public void getDistanceMatrix(@Query("origins") String origin,
                                  @Query("destinations") String destination,
                                  @Query("key") String key,
                                  @Query("units") String units,
                                  Callback<DistanceMatrixResponse> callback);


}
