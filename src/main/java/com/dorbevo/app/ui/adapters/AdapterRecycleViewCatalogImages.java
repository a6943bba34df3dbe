/*
 * Binds a list of catalogs to grid cells in a RecyclerView, showing one thumbnail image per
 * catalog. The constructor fixes a target height once. onCreateViewHolder inflates the cell and
 * hands the click listener to the view holder. onBindViewHolder loads each catalog's image with
 * Picasso and hides the cell's loader when loading ends.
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

import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.ui.adapters.viewholders.ViewHolderGridCatalogImage;
import com.dorbevo.app.ui.fragments.updated.CatalogClickListener;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterRecycleViewCatalogImages extends RecyclerView.Adapter<ViewHolderGridCatalogImage> {
    private Context context;
    private List<Catalog> catalogs;
    private CatalogClickListener catalogClickListener;
    private int height;
    private int DP_100;

    /**
     * The context must be an Activity, because it is cast to one to reach the window manager; any
     * other Context throws ClassCastException here.
     */
    public AdapterRecycleViewCatalogImages(Context context, List<Catalog> objects, CatalogClickListener catalogClickListener) {
        this.context = context;
        this.catalogs = objects;
        this.catalogClickListener = catalogClickListener;
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // The height is 154 dp converted to pixels, and it is the same for every cell.
        this.height = (int) ConversionUtil.convertDpToPixel(154, context);
    }

    @Override
    public ViewHolderGridCatalogImage onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_catalog_image, parent, false);
        return new ViewHolderGridCatalogImage(layoutView, catalogClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolderGridCatalogImage holder, int position) {

        final Catalog catalog = catalogs.get(position);
        // Loads ImagesPath followed by "1_t.jpg". Passing a width of 0 to resize lets Picasso
        // scale the image to the fixed height and keep its aspect ratio. The loader is hidden on
        // success and on error alike, so it does not stay visible after a finished request.
        Picasso.with(context)
                .load(catalog.ImagesPath + "1_t.jpg")
                .resize(0, height)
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
                        holder.loader.setVisibility(View.INVISIBLE);
                    }
                });


    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells rather than an exception.
        return catalogs == null ? 0 : catalogs.size();
    }


}
