/*
 * Result codes and Bundle or Intent extra keys for location lookups. Each key is prefixed with the
 * package name so it stays distinct from other extras. The values equal those in
 * LocationUtil.Constants, so either class reads the same entries.
 */
package com.dorbevo.app.rest.util;

public class LocationConstants  {


    /**
     * 0 marks a successful lookup and 1 a failed one.
     */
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
