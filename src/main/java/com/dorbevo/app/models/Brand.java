/*
 * Holds one brand's names, logo, country and locality text and display flags, plus the catalogs
 * and stores linked to it. The four-argument constructor also fills brandLocale under "en" and
 * "ar", so callers can pick a name by language code. The getters hand out the live maps, so a
 * caller's changes alter the brand itself. The brand is Serializable, which carries its catalogs
 * and stores along when it is written.
 */
package com.dorbevo.app.models;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

public class Brand implements Serializable {

    /**
     * A fixed version id lets previously serialized brands be read back after compatible class
     * changes.
     */
    private static final long serialVersionUID = -2840646611693116723L;
    private int brandID;
    private String brandLogo;
    private String brandName;
    private String brandNameAr;
    private String countryShortName;
    /**
     * Starts as an empty string, not null, under both constructors, since neither one sets it.
     */
    private String localityName = "";
    private boolean isHeader;
    private boolean isRemoveicon;
    private boolean hasOffers;

    /**
     * The reverse comparator orders iteration by descending key: keys 3, 7, 5 come out as 7, 5, 3.
     * A map given to setCatalogs replaces this one along with its ordering.
     */
    private TreeMap<Integer, Catalog> catalogs = new TreeMap<>(Collections.reverseOrder());
    private HashMap<Integer, Store> stores = new HashMap<>();
    private HashMap<String, String> brandLocale = new HashMap<>();

    /**
     * Leaves the ids and names unset and brandLocale empty.
     */
    public Brand() {
    }

    public Brand(int brandID, String brandLogo, String brandName, String brandNameAr) {
        this.brandID = brandID;
        this.brandLogo = brandLogo;
        this.brandName = brandName;
        this.brandNameAr = brandNameAr;

        // The locale map is filled only here. Later calls to setBrandName or setBrandNameAr change
        // the fields but leave the "en" and "ar" entries at the constructor values.
        brandLocale.put("en", brandName);
        brandLocale.put("ar", brandNameAr);
    }

    public HashMap<String, String> getBrandLocale() {
        return brandLocale;
    }

    public void setBrandLocale(HashMap<String, String> brandLocale) {
        this.brandLocale = brandLocale;
    }

    public int getBrandID() {
        return brandID;
    }

    public void setBrandID(int brandID) {
        this.brandID = brandID;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandNameAr() {
        return brandNameAr;
    }

    public void setBrandNameAr(String brandNameAr) {
        this.brandNameAr = brandNameAr;
    }

    public String getCountryShortName() {
        return countryShortName;
    }

    public void setCountryShortName(String countryShortName) {
        this.countryShortName = countryShortName;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public TreeMap<Integer, Catalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(TreeMap<Integer, Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public boolean isRemoveicon() {
        return isRemoveicon;
    }

    public void setIsRemoveicon(boolean isRemoveicon) {
        this.isRemoveicon = isRemoveicon;
    }

    public boolean isHasOffers() {
        return hasOffers;
    }

    public void setHasOffers(boolean hasOffers) {
        this.hasOffers = hasOffers;
    }

    public HashMap<Integer, Store> getStores() {
        return stores;
    }

    public void setStores(HashMap<Integer, Store> stores) {
        this.stores = stores;
    }
}
