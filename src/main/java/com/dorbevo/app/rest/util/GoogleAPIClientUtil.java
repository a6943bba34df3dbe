/*
 * Keeps one shared Play services client connected to the fused location API and passes its events
 * to a list of listeners. initialize() builds the single instance, or reuses it with the new
 * context and calls connect() again if needed. Each registered LocationStatusListener receives
 * CONNECTED, SUSPENDED or FAILED from the connection callbacks. It receives Location objects from
 * getLastKnownLocation(), and from onLocationChanged() once startReceivingLocationUpdates() has
 * registered for updates. The location calls hand mGoogleApiClient to the API, so they belong
 * after CONNECTED has been reported, and disconnect() tears the client down only once the listener
 * list is empty.
 */
package com.dorbevo.app.rest.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class which handles retrieval of locations
 */

public class GoogleAPIClientUtil implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Callback pair given to addLocationListener(); connection state and locations arrive through
     * separate methods.
     */
    public interface LocationStatusListener {

        /**
         * Receives CONNECTED, SUSPENDED or FAILED from the matching connection callback; no code
         * in this class sends LOCATION_UPDATE.
         */
        void onLocationStatus(LOCATION_STATUS locationStatus);

        /**
         * May receive null from getLastKnownLocation() when the fused provider has no cached fix.
         */
        void onLocationUpdate(Location location);
    }

    /**
     * Update interval in milliseconds as LocationRequest.setInterval expects, so 10000 asks for a
     * fix about every 10 seconds.
     */
    private static final long locationUpdatesInterval = 10000;
    /**
     * Single shared instance; disconnect() sets it back to null, once no listener remains, so the
     * next initialize() builds a new client.
     */
    private static GoogleAPIClientUtil mInstance;
    /**
     * Replaced on each initialize() call; it is the context used for the permission checks.
     */
    private Context context;
    /**
     * Every listener gets every event; duplicates are kept, so a listener added twice is notified
     * twice.
     */
    private List<LocationStatusListener> locationStatusListeners;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Private, so instances come only from initialize(); connect() returns before the connection
     * completes, and the outcome arrives later through onConnected() or onConnectionFailed().
     */
    private GoogleAPIClientUtil(Context context) {
        this.context = context;
        locationStatusListeners = new ArrayList<>();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context, this, this);
        builder.addApi(LocationServices.API);
        mGoogleApiClient = builder.build();
        mGoogleApiClient.connect();
    }

    /**
     * Creates the instance on first use; on later calls it swaps in the new context and retries
     * connect() only when the client is not connected, for example after a suspension or failure.
     */
    public static GoogleAPIClientUtil initialize(Context context) {
        if (mInstance == null) {
            mInstance = new GoogleAPIClientUtil(context);
        } else {
            mInstance.context = context;
            if (!mInstance.mGoogleApiClient.isConnected()) {
                mInstance.mGoogleApiClient.connect();
            }
        }
        return mInstance;
    }

    public void addLocationListener(LocationStatusListener locationStatusListener) {
        if (locationStatusListeners == null) {
            locationStatusListeners = new ArrayList<LocationStatusListener>();
        }
        locationStatusListeners.add(locationStatusListener);
    }

    /**
     * Removes only the first matching entry; a listener that is not in the list leaves it
     * unchanged.
     */
    public void removeLocationListener(LocationStatusListener locationStatusListener) {
        if (locationStatusListeners == null || locationStatusListeners.size() == 0) {
            return;
        }
        locationStatusListeners.remove(locationStatusListener);
    }

    public void removeAllLocationListeners() {
        if (locationStatusListeners == null || locationStatusListeners.size() == 0) {
            return;
        }
        locationStatusListeners.clear();
    }

    @Override
    public final void onConnected(Bundle bundle) {
        System.out.println("GoogleAPIClientUtil.onConnected");
        if (locationStatusListeners != null) {
            // Iterates a copy so a listener may add or remove listeners inside onLocationStatus
            // without a ConcurrentModificationException.
            for (LocationStatusListener locationStatusListener : new ArrayList<>(locationStatusListeners)) {
                locationStatusListener.onLocationStatus(LOCATION_STATUS.CONNECTED);
            }
        }

        // The bundle's keys are only printed; nothing else reads the bundle.
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            try {
                for (String key : keys) {
                    System.out.println(key.toString());
                }
            } catch (Exception e) {
                System.err.println("Failed to get keys from connection bundle");
            }
        }

    }

    @Override
    public final void onConnectionSuspended(int cause) {
        System.out.println("GoogleAPIClientUtil.onConnectionSuspended");
        if (locationStatusListeners != null) {
            // Iterates the live list, unlike onConnected(), so listeners must not change the list
            // from inside this callback.
            for (LocationStatusListener locationStatusListener : locationStatusListeners) {
                locationStatusListener.onLocationStatus(LOCATION_STATUS.SUSPENDED);
            }
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("GoogleAPIClientUtil.onConnectionFailed");
        if (locationStatusListeners != null) {
            for (LocationStatusListener locationStatusListener : locationStatusListeners) {
                locationStatusListener.onLocationStatus(LOCATION_STATUS.FAILED);
            }
        }
    }

    /**
     * Updates are removed, the client disconnected and the client and instance nulled only when no
     * listeners remain; otherwise the client stays for them. Calling methods that use
     * mGoogleApiClient after a disconnect, before initialize(), passes null to the location API.
     */
    public void disconnect() {
        if (mGoogleApiClient != null) {
            if (locationStatusListeners.isEmpty()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.unregisterConnectionCallbacks(this);
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
                mInstance = null;
            }
        }
    }
 
    /**
     * Sends the provider's cached location to each listener right away, and only when fine or
     * coarse location permission is granted; without either, no listener is called.
     */
    public void getLastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(mInstance.context
                , Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mInstance.context
                , Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location lastGoodLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (locationStatusListeners != null) {
                for (LocationStatusListener locationStatusListener : new ArrayList<>(locationStatusListeners)) {
                    locationStatusListener.onLocationUpdate(lastGoodLocation);
                }
            }
        }
    }

    /**
     * Registers this object for high-accuracy fixes about every 10 seconds with no minimum
     * distance, so each fix reaches onLocationChanged(); without permission the request is skipped
     * and nothing signals it.
     */
    public void startReceivingLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setInterval(locationUpdatesInterval);
            locationRequest.setSmallestDisplacement(0);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);

        }
    }

    /**
     * Unregisters the updates requested in startReceivingLocationUpdates(); no permission check is
     * made here.
     */
    public void stopReceivingLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Forwards each fix from the provider to every listener, iterating the live list.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (locationStatusListeners != null) {
            for (LocationStatusListener locationStatusListener : locationStatusListeners) {
                locationStatusListener.onLocationUpdate(location);
            }
        }
    }

    /**
     * A connection still in progress counts as not connected.
     */
    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }
}
