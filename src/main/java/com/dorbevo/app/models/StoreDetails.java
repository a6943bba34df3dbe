/*
 * Holds the detail data for one store: address, info text, opening timings, a single telephone
 * string plus a list of Telephone entries, and catalogs keyed by integer. Unlike Store, it is not
 * Serializable. The full constructor keeps the given map and list themselves rather than filling
 * the empty defaults.
 */
package com.dorbevo.app.models;

import com.dorbevo.app.rest.data.brands.Telephone;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreDetails {

    private int storeId;
    private int brandId;
    private String address;
    private String info;
    private String timings;
    /**
     * Empty only under the no-argument constructor. The full constructor replaces it with its
     * argument, which may be null.
     */
    private HashMap<Integer, Catalog> catalogs = new HashMap<>();
    private String telephone;

    /**
     * Held alongside the single telephone string. The two are set separately, and nothing here
     * keeps them in step.
     */
    private ArrayList<Telephone> listPhones = new ArrayList<>();

    public StoreDetails() {
    }

    public StoreDetails(int storeId, int brandId, String address, String info, String timings,
                        String telephone, HashMap<Integer, Catalog> catalogs, ArrayList<Telephone> listPhones) {
        this.storeId = storeId;
        this.brandId = brandId;
        this.address = address;
        this.info = info;
        this.timings = timings;
        this.telephone = telephone;
        // Stores the references it is given, so later changes the caller makes to this map or list
        // show up here, and a null argument leaves the field null.
        this.catalogs = catalogs;
        this.listPhones = listPhones;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTimings() {
        return timings;
    }

    public void setTimings(String timings) {
        this.timings = timings;
    }

    public HashMap<Integer, Catalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(HashMap<Integer, Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    public ArrayList<Telephone> getListPhones() {
        return listPhones;
    }

    public void setListPhones(ArrayList<Telephone> listPhones) {
        this.listPhones = listPhones;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
