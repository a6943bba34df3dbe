/*
 * Catalog record used both on its own and inside brand and list responses. It holds its pages,
 * image sizes, add-ons, validity and brand details, with language-aware getters for the name,
 * brand name and locality. The name, brand name, validity date and locality fields are private and
 * reached only through these getters or the locality setters.
 */
package com.dorbevo.app.rest.data.catalog;

import com.dorbevo.app.rest.data.brands.TestInfo;
import com.dorbevo.kilshayapp.Dorbevo;

import java.io.Serializable;

public class Catalog implements Serializable {

    public int TotalPages;
    public int CurrentPage = 0;
    public int catalogPage = -1;
    public int CatalogID;
    private String CatalogName;
    private String CatalogNameAr;
    public String ValidToShort;
    private String ValidTo;
    public String ShopNowURL;
    public int BrandID;
    public int CatalogType = -1;
    public long reminderDate = -1;
    public String reminderInfo;
    public Addon[] Addons;
    public ImageInfo[] ImagesInfo;
    public Boolean HasEStore;

    private String BrandName;
    public String BrandLogo;
    public String CountryShortName;
    private String locality;
    private String locality_ar;
    public TestInfo TestInfo;
    public int Exclusive;
    public boolean BrandHasOffers;
    private String BrandNameAr;
    public double Distance;

    public String ImagesPath;

    /**
     * Only ARABIC selects the Arabic name; any other value, including null, returns the English
     * name.
     */
    public String getCatalogName(Dorbevo.LANGUAGE language) {
        if (language == Dorbevo.LANGUAGE.ARABIC) {
            return CatalogNameAr;
        } else {
            return CatalogName;
        }
    }

    public String getBrandName(Dorbevo.LANGUAGE language) {
        if (language == Dorbevo.LANGUAGE.ARABIC) {
            return BrandNameAr;
        } else {
            return BrandName;
        }
    }

    /**
     * When no Arabic locality is set, the English locality is returned for every language;
     * otherwise ARABIC gets the Arabic one.
     */
    public String getLocality(Dorbevo.LANGUAGE language) {
        if (locality_ar == null)
            return locality;
        else if (language == Dorbevo.LANGUAGE.ARABIC) {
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


    public int getExclusive() {
        return Exclusive;
    }

    public void setExclusive(int exclusive) {
        Exclusive = exclusive;
    }
}
