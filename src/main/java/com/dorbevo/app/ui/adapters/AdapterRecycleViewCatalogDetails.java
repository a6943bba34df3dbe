/*
 * A RecyclerView adapter that shows catalog page images from a list of URLs. Each image is resized
 * to half the screen width minus 16dp, with its height scaled from that width. The holder's loader
 * is hidden when loading succeeds or fails. Clicks are handled by ViewHolderGridCatalog through
 * the listener passed to each holder.
 */
package com.dorbevo.app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbevo.app.ui.adapters.viewholders.ViewHolderGridCatalog;
import com.dorbevo.app.ui.fragments.updated.CatalogClickListener;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterRecycleViewCatalogDetails extends RecyclerView.Adapter<ViewHolderGridCatalog> {

    private Context context;

    private List<String> urls;

    private int width;

    private CatalogClickListener catalogClickListener;

    public AdapterRecycleViewCatalogDetails(Context context, List<String> urls, CatalogClickListener catalogClickListener) {
        this.context = context;
        this.urls = urls;
        this.catalogClickListener = catalogClickListener;
        // The context must be an Activity for this cast. The screen size is read once, when the
        // adapter is built.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, a 1080 px screen where 16dp converts to 32 px gives 540 - 32 = 508 px.
        width = (int)(((float)size.x) * 0.5f) - (int) ConversionUtil.convertDpToPixel(16f, context);
    }

    @Override
    public ViewHolderGridCatalog onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_catalog_detail, parent, false);
        // Each holder gets the same click listener that was passed to the adapter.
        ViewHolderGridCatalog viewHolderGridCatalog = new ViewHolderGridCatalog(layoutView, catalogClickListener);

        return viewHolderGridCatalog;
    }

    @Override
    public void onBindViewHolder(final ViewHolderGridCatalog holder, int position) {
        // The URL for this position is read directly from the list.
        String url = urls.get(position);

        Picasso.with(context)
                .load(url)
                // height follows the page's height-to-width ratio
                .resize(width, (int)(((float) width) * 1.294f))
                .centerInside()
                .into(holder.catalogImage, new Callback.EmptyCallback() {

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        System.out.println("AdapterRecycleViewCatalogs.onSuccess");
                        holder.loader.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        System.out.println("AdapterRecycleViewCatalogs.onError");
                        // The loader is also hidden on error, so it does not stay visible over a
                        // page that failed to load.
                        holder.loader.setVisibility(View.INVISIBLE);
                    }
                })
                ;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return urls == null ? 0 : urls.size();
    }

}
