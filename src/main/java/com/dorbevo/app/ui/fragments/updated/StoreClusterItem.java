/*
 * Gives the clustering library a fixed position built from latitude and longitude; the public
 * store field stays null until the caller assigns it.
 */
package com.dorbevo.app.ui.fragments.updated;

import com.dorbevo.app.rest.data.stores.Store;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A store on the clustered stores map.
 */
public class StoreClusterItem implements ClusterItem {

    private final LatLng position;

    public Store store;

    public StoreClusterItem(double latitude, double longitude) {
        position = new LatLng(latitude, longitude);
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
