/*
 * Product summary with id, country short name, English and Arabic locality, brand ids, catalog and
 * offer counts, and read-tracking fields that start as not read and zero. toString shows Name, or
 * Object's default text when Name is null or empty.
 */
package com.dorbevo.app.rest.data.products;

import android.text.TextUtils;

import com.dorbevo.kilshayapp.Dorbevo;

import java.util.Locale;

public class Product {

    public int Id;
    public String CountryShortName;
    private String locality;
    private String locality_ar;
    public String Name;

    public int brandIds[];
    public int catalogsQuantity;
    public int offersQuantity;


    public boolean allRead = false;
    public int read = 0;

    public String getLocality(Dorbevo.LANGUAGE selectedLanguage) {
        return selectedLanguage == Dorbevo.LANGUAGE.ARABIC ? locality_ar : locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setLocality_ar(String locality_ar) {
        this.locality_ar = locality_ar;
    }

    @Override
    public String toString() {
        if (TextUtils.isEmpty(this.Name)) {
            return super.toString();
        }
        return this.Name;
    }

    /**
     * Returns the English locality unchanged when it contains kuwait, dubai, dhabi or sharjah in
     * any letter case, and "Other" for anything else; e.g. "Abu Dhabi" matches dhabi and comes
     * back as is, while "Muscat" yields "Other".
     */
    public String getLocalityParsed() {

        // Lowercasing with Locale.ENGLISH keeps the match independent of the device locale; a null
        // English locality throws NullPointerException here.
        String locality = getLocality(Dorbevo.LANGUAGE.ENGLISH).toLowerCase(Locale.ENGLISH);

        if (locality.contains("kuwait") ||
                locality.contains("dubai") ||
                locality.contains("dhabi") ||
                locality.contains("sharjah")) {
            return getLocality(Dorbevo.LANGUAGE.ENGLISH);
        }

        return "Other";

    }
}
