/*
 * Geocoding address part with long and short names and its type tags.
 */
package com.dorbevo.app.rest.data.geocoding;

public class AddressComponent {
    public String long_name;
    public String short_name;
    public String types[];
}
