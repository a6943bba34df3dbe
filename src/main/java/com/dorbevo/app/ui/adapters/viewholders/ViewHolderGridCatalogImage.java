/*
 * Holds a catalog image grid cell with an image and a loader, and reports taps on the cell to a
 * CatalogClickListener by adapter position.
 */
package com.dorbevo.app.ui.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.fragments.updated.CatalogClickListener;
import com.dorbevo.kilshayapp.R;

public class ViewHolderGridCatalogImage extends RecyclerView.ViewHolder implements View.OnClickListener {

    private CatalogClickListener catalogClickListener;

    public ImageView catalogImage;
    public ProgressLoaderInfinite loader;

    public ViewHolderGridCatalogImage(View view, CatalogClickListener catalogClickListener) {
        super(view);

        // The click listener is set on the root view, so the whole cell is clickable.
        view.setOnClickListener(this);
        this.catalogClickListener = catalogClickListener;

        this.catalogImage = (ImageView) view.findViewById(R.id.imageViewGridItemCatalog);
        this.loader = (ProgressLoaderInfinite) view.findViewById(R.id.loaderGridItemCatalog);
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored when no listener was given, and the reported position can be
        // NO_POSITION mid-removal.
        if (catalogClickListener != null) {
            catalogClickListener.onCatalogClick(getAdapterPosition());
        }
    }
}
