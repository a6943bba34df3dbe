/*
 * Renders Store cluster items on a Google Map through the clustering library's
 * DefaultClusterRenderer. The per-item hook is left empty, so markers keep the default options.
 * overlay composites a scaled bitmap onto a base bitmap, using pixel sizes the constructor
 * computes from dp values.
 */
package com.dorbevo.app.ui.adapters.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.dorbevo.app.rest.data.stores.Store;
import com.dorbevo.app.ui.util.ConversionUtil;

public class MarkerIconRenderer extends DefaultClusterRenderer<Store> {

    /**
     * DP_2 holds 16dp in pixels and is used as the overlay offset; DP_100 holds 40dp in pixels and
     * is the side of the scaled overlay.
     */
    private int DP_100, DP_2;

    private Context ctx;

    public MarkerIconRenderer(Context context, GoogleMap map, ClusterManager<Store> clusterManager) {
        super(context, map, clusterManager);
        this.ctx = context;
        this.DP_2 = (int) ConversionUtil.convertDpToPixel(16, ctx);
        this.DP_100 = (int) ConversionUtil.convertDpToPixel(40, ctx);
    }

    @Override
    protected void onBeforeClusterItemRendered(Store store, MarkerOptions markerOptions) {
    }

    /**
     * The result has bmp1's size and config; bmp2 is scaled to a DP_100 square and drawn at (DP_2,
     * DP_2), so at density 2 it is an 80px square at offset 32px. Anything past bmp1's bounds is
     * clipped.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        System.out.println(bmp1.getWidth() + "; " + bmp1.getHeight());
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);

        canvas.drawBitmap(bmp1, new Matrix(), null);
        bmp2 = Bitmap.createScaledBitmap(bmp2, DP_100, DP_100, false);
        canvas.drawBitmap(bmp2, DP_2, DP_2, null);

        return bmOverlay;
    }

}
