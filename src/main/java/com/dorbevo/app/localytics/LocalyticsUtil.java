package com.dorbevo.app.localytics;

import java.util.Locale;

/**
 * Analytics helpers.
 */
public class LocalyticsUtil {

    /**
     * The English locality when it is one of the four served cities, else "Other" (also for null).
     */
    public static String getLocalityNameByLocality(String locality) {
        if (locality == null) {
            return "Other";
        }
        // Locale.ENGLISH keeps the lowercasing independent of the device language. The match is by
        // substring, so "Abu Dhabi" passes and keeps its own spelling.
        String localityLc = locality.toLowerCase(Locale.ENGLISH);
        if (localityLc.contains("kuwait") || localityLc.contains("dubai") || localityLc.contains("dhabi") || localityLc.contains("sharjah")) {
            return locality;
        }
        return "Other";
    }
}
