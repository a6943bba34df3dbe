// Stand-in for Google Play Services' LocationRequest: only keeps what is set.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000;
    private float smallestDisplacement;
    private int priority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Kept unchecked, while the real class throws IllegalArgumentException for a negative
     * interval.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
