/*
 * Represents one store as a map item. Because it implements ClusterItem, getPosition gives the
 * clustering library the LatLng built from the string latitude and longitude. The full constructor
 * also fills addressLocale under "en" and "ar" and seeds storeBrands with the entry
 * Global.mapAllBrands returns for brandId. Custom writeObject and readObject keep the position
 * through Java serialization by writing it after the default fields as a two-element double array,
 * or null, and reading it back in the same order.
 */
package com.dorbevo.app.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.dorbevo.app.utils.Global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class Store implements ClusterItem, Serializable {
    private int storeId;
    private int brandId;
    /**
     * Parsed with Double.parseDouble only in the full constructor. A non-numeric value throws
     * NumberFormatException, and null throws NullPointerException. Later calls to setLatitude or
     * setLongitude do not move mapPosition.
     */
    private String latitude;// double
    private String longitude;// double
    private boolean hasCatalogs;
    private String address;
    private String addressAr;
    private String distance;
    /**
     * Only the full constructor sets this; the no-argument one leaves it null, and getPosition
     * then returns null. Transient because LatLng is not Serializable; writeObject keeps it as
     * its two coordinates.
     */
    private transient LatLng mapPosition;

    private HashMap<String, String> addressLocale = new HashMap<>();
    /**
     * Both maps are written with the store. Their Brand and Catalog values are Serializable, but
     * each catalog's transient cluster managers are not kept.
     */
    private HashMap<Integer, Brand> storeBrands = new HashMap<>();
    private HashMap<Integer, Catalog> storeCatalogs = new HashMap<>();

    public Store() {
    }

    public Store(int storeId, int brandId, String latitude, String longitude, boolean hasCatalogs, String address, String addressAr, String distance) {
        this.storeId = storeId;
        this.brandId = brandId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasCatalogs = hasCatalogs;
        this.address = address;
        this.addressAr = addressAr;
        this.distance = distance;

        addressLocale.put("en", this.address);
        addressLocale.put("ar", this.addressAr);

        // The brand lookup runs at construction time. The map keeps the value it returned then,
        // keyed by this store's brandId.
        storeBrands.put(brandId, Global.mapAllBrands.get(brandId));
        // The position is built last, so a parse failure here stops construction before the store
        // can exist without a position.
        mapPosition = new LatLng(Double.parseDouble(this.latitude), Double.parseDouble(this.longitude));
    }


    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean isHasCatalogs() {
        return hasCatalogs;
    }

    public void setHasCatalogs(boolean hasCatalogs) {
        this.hasCatalogs = hasCatalogs;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressAr() {
        return addressAr;
    }

    public void setAddressAr(String addressAr) {
        this.addressAr = addressAr;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public HashMap<String, String> getAddressLocale() {
        return addressLocale;
    }

    public void setAddressLocale(HashMap<String, String> addressLocale) {
        this.addressLocale = addressLocale;
    }

    public HashMap<Integer, Brand> getStoreBrands() {
        return storeBrands;
    }

    public void setStoreBrands(HashMap<Integer, Brand> storeBrands) {
        this.storeBrands = storeBrands;
    }

    public LatLng getMapPosition() {
        return mapPosition;
    }

    public void setMapPosition(LatLng mapPosition) {
        this.mapPosition = mapPosition;
    }

    public HashMap<Integer, Catalog> getStoreCatalogs() {
        return storeCatalogs;
    }

    public void setStoreCatalogs(HashMap<Integer, Catalog> storeCatalogs) {
        this.storeCatalogs = storeCatalogs;
    }

    @Override
    public LatLng getPosition() {
        // Gives the clustering library the same value as getMapPosition. Only setMapPosition
        // changes what the map shows.
        return mapPosition;
    }

    /**
     * The default fields must be written first, because readObject reads in that order. For
     * example, a position at 25.2, 55.3 is written as {25.2, 55.3}.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(mapPosition == null ? null : new double[]{mapPosition.latitude, mapPosition.longitude});
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The cast matches the double array or null written by writeObject. Reading {25.2, 55.3}
        // rebuilds new LatLng(25.2, 55.3), and null leaves the position null, as the no-argument
        // constructor does.
        double[] position = (double[]) in.readObject();
        mapPosition = position == null ? null : new LatLng(position[0], position[1]);
    }
}
