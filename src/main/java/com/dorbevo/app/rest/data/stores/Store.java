/*
 * Store record that also serves as a map cluster item, so clustering code reads its position
 * through getPosition. It is Serializable, and the marker icon field is transient, so Java
 * serialization leaves it out and it is null after deserialization. Brand name, address, timings
 * and info each have English and Arabic fields, and every localized getter returns the Arabic
 * field only for ARABIC and the English one for any other language. Both a Telephones array and a
 * single Telephone string are kept.
 */
package com.dorbevo.app.rest.data.stores;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.dorbevo.app.rest.data.brands.Telephone;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.kilshayapp.Dorbevo;

import java.io.Serializable;

public class Store implements ClusterItem, Serializable {

    public int StoreID;
    public double Latitude;
    public double Longitude;

    public boolean Sponsored;
    public int BrandID;

    public String BrandLogo;
    private String BrandName;
    private String BrandNameAr;
    private String Address;
    private String AddressAr;
    public Catalog[] Catalogs;
    public boolean HasCatalogs;
    public int CatalogsQuantity = 0;
    public int OffersQuantity = 0;

    public Telephone[] Telephones;
    public String Telephone;

    private String Timings;
    private String TimingsAr;
    private String Info;
    private String InfoAr;

    public boolean IsEStore = false;


    public double Distance;

    public transient BitmapDescriptor bitmapDescriptor;

    @Override
    public LatLng getPosition() {
        // Builds a new LatLng on every call, so changes to Latitude or Longitude show up on the
        // next read.
        return new LatLng(Latitude, Longitude);
    }

    public String getBrandName(Dorbevo.LANGUAGE selectedLanguage) {
        return selectedLanguage == Dorbevo.LANGUAGE.ARABIC ? BrandNameAr : BrandName;
    }

    public String getAddress(Dorbevo.LANGUAGE selectedLanguage) {
        // The chosen address is also printed to standard output before it is returned.
        String s = selectedLanguage == Dorbevo.LANGUAGE.ARABIC ? AddressAr : Address;
        System.out.println(s);
        return s;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public void setBrandNameAr(String brandNameAr) {
        BrandNameAr = brandNameAr;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setAddressAr(String addressAr) {
        AddressAr = addressAr;
    }


    public String getTimings(Dorbevo.LANGUAGE selectedLanguage) {
        return selectedLanguage == Dorbevo.LANGUAGE.ARABIC ? TimingsAr : Timings;
    }

    public void setTimings(String timings) {
        Timings = timings;
    }

    public void setTimingsAr(String timingsAr) {
        TimingsAr = timingsAr;
    }

    public String getInfo(Dorbevo.LANGUAGE selectedLanguage) {
        return selectedLanguage == Dorbevo.LANGUAGE.ARABIC ? InfoAr : Info;
    }

}
