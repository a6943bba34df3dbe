/*
 * Holds a list of Country entries in the single field countries.
 */
package com.dorbevo.app.rest.data.countries;

import java.util.List;

public class Countries {

    public List<Country> countries;
}
