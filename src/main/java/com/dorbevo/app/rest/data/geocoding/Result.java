/*
 * Geocoding result reduced to just its list of address components.
 */
package com.dorbevo.app.rest.data.geocoding;

public class Result {
    public AddressComponent address_components[];
}
