/*
 * Brand record filled from backend responses. It carries its catalogs, stores, telephones and
 * test-request info, and it exposes language-aware getters. The private name and locality fields
 * are reachable only through these getters, and the locality can also be set directly through its
 * setters. getLocalityParsed reduces the English locality to one of a few recognised places or to
 * "Other".
 */
package com.dorbevo.app.rest.data.brands;

import android.text.TextUtils;

import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.data.stores.Store;
import com.dorbevo.kilshayapp.Dorbevo;

import java.io.Serializable;
import java.util.Locale;

public class Brand implements Serializable {

    public int Id;
    public String Name;
    public String Info;
    public String InfoAr;
    public String BrandLogo;
    public boolean HasOffers;
    public Catalog[] Catalogs;
    public int catalogsCount = 0;
    public Store[] Stores;
    public Telephone[] Telephones;
    public int CatalogsQuantity = 0;
    public int OffersQuantity = 0;
    public TestInfo TestInfo;
    public String CountryName;
    public String CountryShortName;
    public boolean allRead = false;
    public int read = 0;

    private String locality;
    private String locality_ar;
    public int BrandID;
    private String LocalityName;
    private String BrandName;
    private String BrandNameAr;

    /**
     * Both a null language and any non-Arabic language return the English name.
     */
    public String getBrandName(Dorbevo.LANGUAGE language) {
        if (language == null) {
            return BrandName;
        } else if (language == Dorbevo.LANGUAGE.ARABIC) {
            return BrandNameAr;
        } else {
            return BrandName;
        }
    }

    public String getLocality(Dorbevo.LANGUAGE language) {
        // For Arabic without an Arabic locality, this falls back first to a non-empty LocalityName
        // and then to the English locality. For example, locality_ar null and LocalityName "Kuwait
        // City" returns "Kuwait City".
        if ((language == Dorbevo.LANGUAGE.ARABIC) && (locality_ar == null)) {
            if (!TextUtils.isEmpty(LocalityName)) {
                return LocalityName;
            } else {
                return locality;
            }
        } else if (language == Dorbevo.LANGUAGE.ARABIC) {
            return locality_ar;
        } else {
            return locality;
        }
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setLocality_ar(String locality_ar) {
        this.locality_ar = locality_ar;
    }

    /**
     * Matches lowercase substrings of the English locality. For example, "Dubai Mall" becomes
     * "dubai mall", which contains "dubai", so "Dubai Mall" is returned unchanged. A null locality
     * throws inside the try, and the method returns "Other".
     */
    public String getLocalityParsed() {
        String localityParsed = "Other";
        try {
            String localityTmp = getLocality(Dorbevo.LANGUAGE.ENGLISH).toLowerCase(Locale.ENGLISH);
            if (localityTmp.contains("kuwait") || localityTmp.contains("dubai") || localityTmp.contains("dhabi") || localityTmp.contains("sharjah")) {
                localityParsed = getLocality(Dorbevo.LANGUAGE.ENGLISH);
            } else {
                localityParsed = "Other";
            }
        } catch (Exception e) {

        }

        return localityParsed;
    }


}
