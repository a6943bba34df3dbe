/*
 * Supplies cluster icons for the maps-extensions library by drawing the marker count in white,
 * centred on a copy of a pin bitmap. Each resulting descriptor is kept in an LRU cache keyed by
 * the exact count. Every call returns the same ClusterOptions object with only its icon replaced.
 * The base bitmaps are decoded once in the constructor and copied into mutable ARGB_8888 bitmaps.
 */
package com.dorbevo.app.ui.fragments.updated;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.LruCache;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.kilshayapp.R;

import java.util.List;

public class DemoClusterOptionsProvider implements ClusterOptionsProvider {

    private static final int[] res = {
            R.drawable.ic_map_pin_cluster,
    };


    private static final int[] forCounts = {
            10, 100, 1000, 10000, Integer.MAX_VALUE
    };

    /**
     * Counts are cached individually, so clusters of 12 and 13 markers get separate icons; up to
     * 128 counts are kept.
     */
    private LruCache<Integer, BitmapDescriptor> cache = new LruCache<>(128);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect bounds = new Rect();
    /**
     * Anchoring at 0.5, 0.5 centres the icon on the cluster position.
     */
    private ClusterOptions clusterOptions = new ClusterOptions().anchor(0.5f, 0.5f);
    private Bitmap[] baseBitmaps = new Bitmap[res.length];
    private Context context;

    public DemoClusterOptionsProvider(Context context, Resources resources) {
        this.context = context;
        for (int i = 0; i < res.length; i++) {
            baseBitmaps[i] = BitmapFactory.decodeResource(resources, res[i]).copy(Bitmap.Config.ARGB_8888, true);
        }
        paint.setColor(Color.WHITE);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ConversionUtil.convertDpToPixel(12, context));
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        int markersCount = markers.size();
        System.out.println("Marker size ="+markersCount);

        BitmapDescriptor icon = cache.get(markersCount);
        if (icon != null) {
            // The shared options instance is changed in place, so earlier callers see the new icon
            // too.
            return clusterOptions.icon(icon);
        }
        Bitmap bitmap;
        bitmap = baseBitmaps[0];

        // Draws on a copy so that the base bitmap stays blank for other counts.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        String text = String.valueOf(markersCount);
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The paint is centre-aligned, so x marks the middle of the text.
        float x = bitmap.getWidth() / 2.0f;
        // bounds.top is negative, measured above the baseline. For example, with a height of 60,
        // top -16 and bottom 0, y = (60 - 16) / 2 + 16 = 38, so the text spans 22 to 38, centred
        // on 30.
        float y = (bitmap.getHeight() - bounds.height()) / 2.0f - bounds.top;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, x, y, paint);
        icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        cache.put(markersCount, icon);

        return clusterOptions.icon(icon);
    }
}
