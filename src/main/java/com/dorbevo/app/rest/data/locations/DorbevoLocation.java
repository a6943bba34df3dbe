/*
 * Location with id, coordinates, country names, English and Arabic city names, an address, and
 * flags for automatic detection, on state and selection. Each language has two name fields:
 * setLocality writes both locality and city, setLocality_ar writes both locality_ar and cityAr,
 * but the public city and cityAr fields can also be set directly, so the pairs may differ. The
 * getters read city for English and choose between the Arabic pair with fallbacks, while the
 * private locality is read only by toString.
 */
package com.dorbevo.app.rest.data.locations;

import android.text.TextUtils;

import com.dorbevo.kilshayapp.Dorbevo;

public class DorbevoLocation {

    public int locationID;
    public String countryName;
    private String locality;
    private String locality_ar;
    public String countryShortName;
    public double latitude;
    public double longitude;
    public String city;
    public String cityAr;

    public String address;

    public boolean automaticLocation;
    public boolean isOn;

    public boolean isSelected = false;


    /**
     * For ARABIC it tries locality_ar, then cityAr; if both are null the final line returns
     * locality_ar, which is null. Any other language gets city, not the private locality.
     */
    public String getLocality(Dorbevo.LANGUAGE selectedLanguage) {
        if (selectedLanguage == Dorbevo.LANGUAGE.ARABIC) {
            if (locality_ar != null) {
                return locality_ar;
            } else if (cityAr != null) {
                return cityAr;
            }
        }
        return selectedLanguage == Dorbevo.LANGUAGE.ARABIC ? locality_ar : city;
    }

    public void setLocality(String locality) {
        this.locality = locality;
        this.city = locality;
    }

    public String getLocality() {
        return this.city;
    }

    /**
     * Prefers cityAr unless it is null or empty, then falls back to locality_ar, which may itself
     * be null.
     */
    public String getLocalityAr() {
        if (!TextUtils.isEmpty(cityAr)) {
            return this.cityAr;
        } else {
            return this.locality_ar;
        }
    }

    public void setLocality_ar(String locality_ar) {
        this.locality_ar = locality_ar;
        this.cityAr = locality_ar;
    }

    @Override
    public String toString() {
        return "DorbevoLocation{" +
                "locationID=" + locationID +
                ", countryName='" + countryName + '\'' +
                ", locality='" + locality + '\'' +
                ", locality_ar='" + locality_ar + '\'' +
                ", countryShortName='" + countryShortName + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", city='" + city + '\'' +
                ", cityAr='" + cityAr + '\'' +
                ", address='" + address + '\'' +
                ", automaticLocation=" + automaticLocation +
                ", isOn=" + isOn +
                ", isSelected=" + isSelected +
                '}';
    }
}
