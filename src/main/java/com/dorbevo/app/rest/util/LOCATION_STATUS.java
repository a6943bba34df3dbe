/*
 * Connection states passed to LocationStatusListener.onLocationStatus().
 */
package com.dorbevo.app.rest.util;

public enum LOCATION_STATUS {
    CONNECTED, SUSPENDED, FAILED, LOCATION_UPDATE
}
