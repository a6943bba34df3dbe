/*
 * Turns a Location received in an intent into a city name in English and Arabic plus a country
 * code, and reports them with the coordinates to a ResultReceiver. onStart stores the receiver
 * before the intent is queued. onHandleIntent checks the location and starts an English
 * reverse-geocoding request. Its callback either matches a known city through parseResult, or
 * reads city and country from the first result and then repeats the lookup in Arabic. The fields
 * city, cityAr, countryCode, lat and lng are shared across these steps, and
 * deliverResultToReceiver packs them into a bundle with a success or failure code.
 */
package com.dorbevo.app.rest.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.gms.maps.model.LatLng;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.geocoding.AddressComponent;
import com.dorbevo.app.rest.data.geocoding.GeocoderResponse;
import com.dorbevo.app.rest.data.geocoding.Result;
import com.dorbevo.app.rest.util.LocationConstants;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FetchLocationIntentService extends IntentService {
    /**
     * A component counts as a country only if every one of its types is one of these two values,
     * for example types country and political.
     */
    private static final String TYPE_COUNTRY_1 = "country";
    private static final String TYPE_COUNTRY_2 = "political";

    /**
     * The same all-types rule applies to a city: types locality and political match, while
     * sublocality and political do not.
     */
    private static final String TYPE_CITY_1 = "locality";
    private static final String TYPE_CITY_2 = "political";

    private static final String TAG = FetchLocationIntentService.class.getSimpleName();
    /**
     * Set in onStart from the RECEIVER extra and used for every result this service sends.
     */
    protected ResultReceiver mReceiver;

    /**
     * Results live in instance fields because they are filled in across two asynchronous callbacks
     * and read only when the bundle is built.
     */
    String city = null;
    String cityAr = null;
    String countryCode = null;
    /**
     * -1 marks an unset coordinate, and it is also the value sent when no location arrived.
     */
    double lat = -1;
    double lng = -1;

    public FetchLocationIntentService() {
        // IntentService uses this name for its worker thread.
        super("com.dorbevo." + "app.RECEIVER");
    }

    /**
     * Reads the location passed in the intent and starts a reverse geocoding lookup for it.
     * If no usable location was passed, a failure result is sent to the receiver.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Locale language_en = new Locale("en");
        Geocoder geocoder_en = new Geocoder(FetchLocationIntentService.this, new Locale(Dorbevo.LANGUAGE.ENGLISH.getLanguageCode()));
        Geocoder geocoder_ar = new Geocoder(FetchLocationIntentService.this, new Locale(Dorbevo.LANGUAGE.ARABIC.getLanguageCode()));

        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra(
                LocationConstants.LOCATION_DATA_EXTRA);


        // A missing location extra ends here with a failure result that carries whatever the
        // fields currently hold.
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();

            // A coordinate of exactly -1 on either axis is treated as unset, so that point is
            // reported as a failure.
            if (lat != -1 && lng != -1) {
                LatLng latlng = new LatLng(lat, lng);

                // Only the English lookup starts here, and the Arabic one is chained from its
                // callback. The request is asynchronous, so this method returns before either
                // response arrives.
                fetchAddress(latlng, "en");
            } else {
                deliverResultToReceiver(LocationConstants.FAILURE_RESULT);
            }
        } else {
            deliverResultToReceiver(LocationConstants.FAILURE_RESULT);
        }
    }

    /**
     * Any language code other than en ends in a success result after parseResult finds no match,
     * and cityAr is read only when the code is ar.
     */
    private void fetchAddress(final LatLng latLng, final String language) {

        // For example, latitude 25.2 and longitude 55.3 give the query value 25.2,55.3.
        String value = String.valueOf(latLng.latitude);

        value += ",";
        value += String.valueOf(latLng.longitude);

        LocationsService service = RestManager.getInstance().getGoogleService(FetchLocationIntentService.this, LocationsService.class);


        service.getReverseGeocoding(value, true, language, "YOUR_GOOGLE_MAPS_API_KEY", new Callback<GeocoderResponse>() {
            @Override
            public void success(GeocoderResponse geocoderResponse, retrofit.client.Response response) {
                // Everything read below indexes results[0].address_components, so a missing or
                // empty result list, an empty component list, or a null first component is a
                // failure, as is an OVER_QUERY_LIMIT status.
                if (geocoderResponse.results != null && geocoderResponse.results.length != 0 && geocoderResponse.results[0].address_components != null && geocoderResponse.results[0].address_components.length != 0 && geocoderResponse.results[0].address_components[0] != null &&
                        !geocoderResponse.status.equals("OVER_QUERY_LIMIT")
                        ) {


                    // parseResult scans every result. When it finds a known city it has already
                    // sent the success result, so nothing else runs for this response, including
                    // the Arabic lookup.
                    if (!parseResult(geocoderResponse)) {


                        if (language.equals("en")) {

                            // Every component is checked, so a later matching component overwrites
                            // a value set by an earlier one.
                            for (AddressComponent component : geocoderResponse.results[0].address_components) {

                                // Starts true and turns false at the first type outside locality
                                // and political, so a component with an empty types array also
                                // counts.
                                boolean cityFound = true;
                                for (String type : component.types) {
                                    if (!(type.equals(TYPE_CITY_1)) && !(type.equals(TYPE_CITY_2))) {
                                        cityFound = false;
                                        break;
                                    }

                                }

                                if (cityFound) {

                                    city = component.long_name;

                                }

                                // The country stores short_name while the city stores long_name.
                                boolean countryCodeFound = true;
                                for (String type : component.types) {
                                    if (!(type.equals(TYPE_COUNTRY_1)) && !(type.equals(TYPE_COUNTRY_2))) {
                                        countryCodeFound = false;
                                        break;
                                    }

                                }

                                if (countryCodeFound) {

                                    countryCode = component.short_name;

                                }

                            }

                            // after getting the english results we need to spawn an a new call to get the Arabic results
                            fetchAddress(latLng, "ar");
                        } else {
                            // The Arabic pass reads only the city, into cityAr, and keeps the city
                            // and countryCode found by the English pass.
                            if (language.equals("ar")) {

                                for (AddressComponent component2 : geocoderResponse.results[0].address_components) {

                                    boolean cityFound = true;
                                    for (String type : component2.types) {
                                        if (!(type.equals(TYPE_CITY_1)) && !(type.equals(TYPE_CITY_2))) {
                                            cityFound = false;
                                            break;
                                        }

                                    }

                                    if (cityFound) {

                                        cityAr = component2.long_name;

                                    }

                                }
                            }

                            // Success is sent after the Arabic pass even if no component matched,
                            // in which case cityAr keeps its earlier value.
                            deliverResultToReceiver(LocationConstants.SUCCESS_RESULT);
                        }
                    }
                } else {
//                    if there are no results or the query limit was hit, return failure
                    deliverResultToReceiver(LocationConstants.FAILURE_RESULT);
                }


            }

            // A failed request is reported to the receiver as a failure.
            @Override
            public void failure(RetrofitError error) {
                deliverResultToReceiver(LocationConstants.FAILURE_RESULT);
            }
        });


    }

    // Matches the address components against a few known cities; on a match the result is delivered directly.
    private boolean parseResult(GeocoderResponse geocoderResponse) {

        // Checks every component of every result in order and stops at the first hit. Within a
        // component the checks run kuwait, dubai, abu dhabi, sharjah, so the first of these that
        // matches wins.
        for (Result result : geocoderResponse.results) {
            for (AddressComponent component : result.address_components) {

                // Lowercasing with an English locale keeps the match independent of the device
                // locale; for example, Kuwait City becomes kuwait city, which contains kuwait.
                String component_long_name_lowercase = component.long_name.toLowerCase(new Locale("en"));
                String component_short_name_lowercase = component.long_name.toLowerCase(new Locale("en"));

                // A substring match, so a component such as kuwait city also matches. It sets
                // fixed names from resources and the country code, then returns true.
                if (component_long_name_lowercase.contains("kuwait") || component_short_name_lowercase.contains("kuwait")) {
                    city = getResources().getString(R.string.kuwait_en);
                    cityAr = getResources().getString(R.string.kuwait_ar);
                    countryCode = "KW";
                    deliverResultToReceiver(LocationConstants.SUCCESS_RESULT);
                    return true;
                }
                if (component_long_name_lowercase.contains("dubai") || component_short_name_lowercase.contains("dubai")) {
                    city = getResources().getString(R.string.dubai_en);
                    cityAr =    getResources().getString(R.string.dubai_ar);
                    countryCode = "AE";
                    deliverResultToReceiver(LocationConstants.SUCCESS_RESULT);
                    return true;

                }
                if (component_long_name_lowercase.contains("abu dhabi") || component_short_name_lowercase.contains("abu dhabi")) {
                    city = getResources().getString(R.string.abu_dhabi_en);
                    cityAr = getResources().getString(R.string.abu_dhabi_ar);
                    countryCode = "AE";
                    deliverResultToReceiver(LocationConstants.SUCCESS_RESULT);
                    return true;

                }
                if (component_long_name_lowercase.contains("sharjah") || component_short_name_lowercase.contains("sharjah")) {
                    city = getResources().getString(R.string.sharjah_en);
                    cityAr = getResources().getString(R.string.sharjah_ar);
                    countryCode = "AE";
                    deliverResultToReceiver(LocationConstants.SUCCESS_RESULT);
                    return true;

                }
            }
        }

        // false tells the callback to read the components itself, and nothing has been delivered
        // yet.
        return false;
    }


    /**
     * Sends the current field values whatever the result code, so a failure still carries the
     * coordinates and any names set earlier.
     */
    private void deliverResultToReceiver(int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString(LocationConstants.RESULT_CITY, city);
        bundle.putString(LocationConstants.RESULT_CITY_AR, cityAr);

        bundle.putString(LocationConstants.RESULT_COUNTRY, countryCode);
        bundle.putDouble(LocationConstants.RESULT_LAT, lat);
        bundle.putDouble(LocationConstants.RESULT_LNG, lng);
        mReceiver.send(resultCode, bundle);
    }

    /**
     * mReceiver is set before super.onStart queues the intent, so it is already set when the
     * worker thread begins handling it.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        mReceiver = intent.getParcelableExtra(LocationConstants.RECEIVER);

        super.onStart(intent, startId);
    }

}
