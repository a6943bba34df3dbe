/*
 * Performs a location-to-city lookup that starts as soon as an instance is constructed. The
 * constructor connects a Play services client, and onConnected() reads the fused provider's last
 * location. It sends that location, with a ResultReceiver, to FetchLocationIntentService. The
 * receiver disconnects the client and hands the city names, country and coordinates to the
 * subclass's onLocationSuccess() on the UI thread. A failed or suspended connection disconnects
 * the client and calls onLocationSuccess() with null names and -1 coordinates instead.
 */
package com.dorbevo.app.rest.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorbevo.app.rest.services.FetchLocationIntentService;

/**
 * Class which handles retrieval of locations
 */
public abstract class LocationUtil implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Keys and result codes for the service exchange, with the same values as LocationConstants.
     */
    public class Constants {

        public static final int SUCCESS_RESULT = 0;
        public static final int FAILURE_RESULT = 1;
        public static final String PACKAGE_NAME = "com.dorbevo.app";
        public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
        public static final String RESULT_CITY = PACKAGE_NAME + ".RESULT_CITY";
        public static final String RESULT_CITY_AR = PACKAGE_NAME + ".RESULT_CITY_AR";
        public static final String RESULT_COUNTRY= PACKAGE_NAME + ".RESULT_COUNTRY";
        public static final String RESULT_LAT = PACKAGE_NAME + ".RESULT_LAT";
        public static final String RESULT_LNG = PACKAGE_NAME + ".RESULT_LNG";
        public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    }

    private GoogleApiClient mGoogleApiClient;
    private Activity activity;
    /**
     * Null when the fused provider holds no cached fix; it is passed to the service unchanged.
     */
    private Location mLastLocation;
    private AddressResultReceiver mResultReceiver;


    /**
     * Null names with lat and lng of -1 come from a failed or suspended connection; a real result
     * comes from the service through AddressResultReceiver.
     */
    public abstract void onLocationSuccess(String cityEn, String cityAr, String country, double lat, double lng);


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("LocationUtil.onConnectionFailed. Reason: " + connectionResult.getErrorCode());
        System.out.println("LocationUtil.onConnectionFailed. Reason: " + connectionResult.toString());
        mGoogleApiClient.disconnect();
        onLocationSuccess(null, null, null, -1, -1);
    }

    @Override
    public void onConnected(Bundle bundle) {
        System.out.println("LocationUtil.onConnected");
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);


        if (mGoogleApiClient.isConnected()) {
            startIntentService();
        } else {
            System.out.println("GoogleApiClient is not connected");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("LocationUtil.onConnectionSuspended");

        mGoogleApiClient.disconnect();
        onLocationSuccess(null, null, null, -1, -1);
    }

    /**
     * The Handler built here is tied to the looper of the thread running onConnected(), which is
     * where onReceiveResult() is then delivered.
     */
    protected void startIntentService() {
        Intent intent = new Intent(activity, FetchLocationIntentService.class);
        mResultReceiver = new AddressResultReceiver(new Handler());
        intent.putExtra(Constants.RECEIVER, mResultReceiver);
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, mLastLocation);
        activity.startService(intent);
    }

    @SuppressLint("ParcelCreator")
    class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The client is disconnected once the service answers, since the lookup needs nothing
            // more from it.
            mGoogleApiClient.disconnect();

            final String city = resultData.getString(Constants.RESULT_CITY);
            final String cityAr = resultData.getString(Constants.RESULT_CITY_AR);
            final String country = resultData.getString(Constants.RESULT_COUNTRY);
            // resultCode is not read, and getDouble returns 0.0 for a missing key, so an absent
            // coordinate arrives as 0 rather than -1.
            final double lat = resultData.getDouble(Constants.RESULT_LAT);
            final double lng = resultData.getDouble(Constants.RESULT_LNG);

            // Moves to the UI thread so subclasses may update views inside onLocationSuccess().
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLocationSuccess(city, cityAr, country, lat, lng);
                }
            });
        }
    }

    /**
     * The activity is the context for both the client and startService(); connect() here starts
     * the lookup during construction, so the subclass must be ready for callbacks.
     */
    public LocationUtil(Activity activity) {
        this.activity = activity;
        this.mGoogleApiClient = new GoogleApiClient.Builder(this.activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }
}
