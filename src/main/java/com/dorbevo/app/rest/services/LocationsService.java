/*
 * Declares two asynchronous Retrofit calls: one lists the app's locations as DorbevoLocations, and
 * the other reverse-geocodes a coordinate string into a GeocoderResponse.
 */
package com.dorbevo.app.rest.services;

import com.dorbevo.app.rest.data.geocoding.GeocoderResponse;
import com.dorbevo.app.rest.data.locations.DorbevoLocations;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface LocationsService {

    @GET("/v2/api/Locations")
    public void get(
            Callback<DorbevoLocations> callback);


    /**
     * latlng is a latitude,longitude pair such as 25.2,55.3, in the form
     * FetchLocationIntentService builds.
     */
    @GET("/geocode/json")
    public void getReverseGeocoding(
            @Query("latlng") String latlng,
            @Query("sensor") Boolean sensor,
            @Query("language") String language,
            @Query("key") String key,
            Callback<GeocoderResponse> callback);
}
