/*
 * Passes the context, map and cluster manager straight to DefaultClusterRenderer without
 * overriding anything, so markers and clusters for any ClusterItem type are drawn as the library
 * draws them.
 */
package com.dorbevo.app.ui.fragments.updated;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * maps-utils' default renderer under the name CustomMarkerRenderer extends.
 */
public class StoreClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

    public StoreClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }
}
