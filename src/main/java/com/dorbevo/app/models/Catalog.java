/*
 * Describes one catalog of a brand: names in two languages, page position, page count, image
 * paths, validity text, display priority and map clustering state. Both constructors fill
 * catalogLocale under "en" and "ar", set priority to 1000, and copy the current and searched pages
 * into showPage under "current" and "searchedPage". The first constructor fixes the current page
 * at "1" and takes the searched page as an argument. The second takes the current page and fixes
 * the searched page at "1". The fields are public and also have accessors, so state can change
 * through either path.
 */
package com.dorbevo.app.models;

import com.google.maps.android.clustering.ClusterManager;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable, as Brand holds catalogs in its map.
 */
public class Catalog implements Serializable {

    public int catalogID;
    /**
     * Page numbers are kept as strings such as "1", while totalPages is an int, so comparing them
     * needs a parse first.
     */
    public String currentPage;
    public String searchedPage;
    public String catalogName;
    public String catalogNameAr;
    public int totalPages;
    public String webImagesPath;
    public String tileImagePath;
    public String validTo;
    /**
     * Serializing a catalog also writes this Brand, whose catalogs map may point back to the
     * catalog. Java serialization writes each object once, so that cycle ends.
     */
    public Brand brand;

    public boolean brandHasOffers;
    public HashMap<String, String> catalogLocale = new HashMap<>();
    public HashMap<String, String> showPage = new HashMap<>();
    public int priority;

    /**
     * Holds cluster managers per integer key for showing stores of this catalog on a map.
     * Transient because ClusterManager is not Serializable; it is null after deserialization and
     * must be set again.
     */
    public transient HashMap<Integer, ClusterManager<Store>> storesMapPositions = new HashMap<>();

    /**
     * Used when a searched page is known. The current page always starts at "1" here.
     */
    public Catalog(int catalogID, String catalogName, String catalogNameAr, int totalPages, String webImagesPath, String validTo, Brand brands, String searchedPg) {
        this.catalogID = catalogID;
        this.catalogName = catalogName;
        this.catalogNameAr = catalogNameAr;
        this.currentPage = "1";
        this.totalPages = totalPages;
        this.webImagesPath = webImagesPath;
        // The tile path starts equal to webImagesPath. setWebImagesPath does not touch it, so the
        // two can diverge later.
        this.tileImagePath = webImagesPath;
        this.validTo = validTo;
        this.brand = brands;

        catalogLocale.put("en", this.catalogName);
        catalogLocale.put("ar", this.catalogNameAr);
        // Every catalog starts at 1000 until setPriority changes it.
        this.priority = 1000;// default priority
        this.searchedPage = searchedPg;

        // showPage takes the page values at construction time. setCurrentPage and setSearchedPage
        // change only the fields, so the map keeps the old values until it is updated or replaced.
        this.showPage.put("current", this.currentPage);
        this.showPage.put("searchedPage", this.searchedPage);
    }

    /**
     * Used when the current page is known. The searched page always starts at "1" here.
     */
    public Catalog(int catalogID, String catalogName, String catalogNameAr, String currentPg, int totalPages, String webImagesPath, String validTo, Brand brands) {
        this.catalogID = catalogID;
        this.catalogName = catalogName;
        this.catalogNameAr = catalogNameAr;
        this.currentPage = currentPg;
        this.totalPages = totalPages;
        this.webImagesPath = webImagesPath;
        this.tileImagePath = webImagesPath;
        this.validTo = validTo;
        this.brand = brands;

        catalogLocale.put("en", this.catalogName);
        catalogLocale.put("ar", this.catalogNameAr);
        this.priority = 1000;// default priority
        this.searchedPage = "1";

        this.showPage.put("current", this.currentPage);
        this.showPage.put("searchedPage", this.searchedPage);
    }

    public int getCatalogID() {
        return catalogID;
    }

    public void setCatalogID(int catalogID) {
        this.catalogID = catalogID;
    }

    public String getCurrentPage() {
        return this.currentPage;
    }

    public void setCurrentPage(String currentPg) {
        this.currentPage = currentPg;
    }

    public void setSearchedPage(String searchedPg) {
        this.searchedPage = searchedPg;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCatalogNameAr() {
        return catalogNameAr;
    }

    public void setCatalogNameAr(String catalogNameAr) {
        this.catalogNameAr = catalogNameAr;
    }

    public String getWebImagesPath() {
        return webImagesPath;
    }

    public void setWebImagesPath(String webImagesPath) {
        this.webImagesPath = webImagesPath;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public boolean isBrandHasOffers() {
        return brandHasOffers;
    }

    public void setBrandHasOffers(boolean brandHasOffers) {
        this.brandHasOffers = brandHasOffers;
    }

    /**
     * Returns the live map, so edits by the caller change this catalog's locale names directly.
     */
    public HashMap<String, String> getCatalogLocale() {
        return catalogLocale;
    }

    public void setCatalogLocale(HashMap<String, String> catalogLocale) {
        this.catalogLocale = catalogLocale;
    }

    public String getSearchedPage() {
        return searchedPage;
    }

    public HashMap<Integer, ClusterManager<Store>> getStoresMapPositions() {
        return storesMapPositions;
    }

    public void setStoresMapPositions(HashMap<Integer, ClusterManager<Store>> storesMapPositions) {
        this.storesMapPositions = storesMapPositions;
    }

    public HashMap<String, String> getShowPage() {
        return showPage;
    }

    public void setShowPage(HashMap<String, String> showPage) {
        this.showPage = showPage;
    }

    public String getTileImagePath() {
        return tileImagePath;
    }

    public void setTileImagePath(String tileWebImagePath) {
        this.tileImagePath = tileWebImagePath;
    }
}
