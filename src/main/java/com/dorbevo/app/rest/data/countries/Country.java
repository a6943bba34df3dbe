/*
 * Country entry with an id and English and Arabic names; getCountryName returns the Arabic name
 * only for ARABIC and the English one otherwise.
 */
package com.dorbevo.app.rest.data.countries;

import com.dorbevo.kilshayapp.Dorbevo;

public class Country {

    public String countryId;
    public String countryName;
    public String countryNameAr;
    public boolean selected = false;

    public String getCountryName(Dorbevo.LANGUAGE selectedLanguage) {
        return selectedLanguage == Dorbevo.LANGUAGE.ARABIC ? countryNameAr : countryName;
     }
}
