/*
 * Geocoding reply: the matching results plus an overall status string.
 */
package com.dorbevo.app.rest.data.geocoding;

public class GeocoderResponse {
    public Result results[];
    public String status;
}
