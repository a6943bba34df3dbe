/*
 * Renders map store markers as brand logos and groups of more than 10 stores as count badges. Each
 * single store's logo is loaded from a JPEG named by its BrandID in the app's files directory. The
 * logo is placed in one shared ImageView and turned into a marker bitmap by mIconGenerator. The
 * resulting descriptor is kept in an LRU cache keyed by BrandID, so stores of the same brand reuse
 * one icon. Clusters get their size drawn as text by a second generator that uses the
 * store_cluster layout.
 */
package com.dorbevo.app.ui.fragments.updated;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.io.File;

public class CustomMarkerRenderer extends StoreClusterRenderer<StoreClusterItem> {

    private final IconGenerator mIconGenerator;
    private final IconGenerator mClusterIconGenerator;
    private final ImageView mImageView;
    private final TextView mClusterTextView;
    private final int mDimension;
    private LruCache<String, BitmapDescriptor> logosCache;
    private Activity context;

    public CustomMarkerRenderer(Activity context, GoogleMap map, ClusterManager<StoreClusterItem> clusterManager) {
        super(context, map, clusterManager);

        this.context = context;

        // sizeOf is not overridden, so the capacity counts entries: up to 300 brand icons are
        // kept.
        logosCache = new LruCache<>(300);
        mIconGenerator = new IconGenerator(context);
        mClusterIconGenerator = new IconGenerator(context);

        context.getLayoutInflater().inflate(R.layout.store_marker, null);
        int mImageViewPadding = (int) context.getResources().getDimension(R.dimen.custom_profile_padding);

        View clusterIcon = context.getLayoutInflater().inflate(R.layout.store_cluster, null);
        mClusterTextView = (TextView) clusterIcon.findViewById(R.id.text);
        // Keeps the digits of the count left-to-right even in right-to-left locales.
        mClusterTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        mClusterIconGenerator.setContentView(clusterIcon);
        mClusterIconGenerator.setBackground(context.getResources().getDrawable(R.drawable.trans_shape));
        // A transparent shape and zero padding make the badge layout itself the whole icon.
        mClusterIconGenerator.setContentPadding(0, 0, 0, 0);

        mImageView = new ImageView(context);
        // Each logo icon is a 40 dp square converted to pixels for this screen.
        mDimension = (int) ConversionUtil.convertDpToPixel(40, context);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
        mImageView.setPadding(mImageViewPadding, mImageViewPadding, mImageViewPadding, mImageViewPadding);
        mIconGenerator.setContentView(mImageView);
    }

    @Override
    protected void onBeforeClusterItemRendered(final StoreClusterItem item, final MarkerOptions markerOptions) {
        final BitmapDescriptor storeDescriptor = logosCache.get(String.valueOf(item.store.BrandID));
        if (storeDescriptor != null)
            markerOptions.icon(storeDescriptor);
        else {
            File imgFile = new File(Dorbevo.getInstance().getFilesDir(), "DorbevoLogoCache/" + item.store.BrandID + ".jpg");
            String imagePath = imgFile.getAbsolutePath();
            // When the file is missing, no icon is set, so the marker keeps its default look.
            // Nothing is cached in that case, so the next render checks the file again.
            if (imgFile.exists()) {
                // The shared ImageView is overwritten for every logo, so the icon must be
                // generated immediately after this.
                mImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                Bitmap icon = mIconGenerator.makeIcon();
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(icon);
                markerOptions.icon(descriptor);
                logosCache.put(String.valueOf(item.store.BrandID), descriptor);
            }
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<StoreClusterItem> cluster, MarkerOptions markerOptions) {
        // The badge text is the cluster size; for example, 25 stores produce "25".
        Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Returns true only above 10 items, so a group of exactly 10 is not treated as a cluster.
        return cluster.getSize() > 10;
    }
}
