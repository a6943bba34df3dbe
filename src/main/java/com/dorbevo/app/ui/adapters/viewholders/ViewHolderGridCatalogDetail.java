/*
 * Holds a catalog detail grid cell with only an image and a loader, and forwards taps on the cell
 * to a CatalogClickListener as the adapter position.
 */
package com.dorbevo.app.ui.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.fragments.updated.CatalogClickListener;
import com.dorbevo.kilshayapp.R;

public class ViewHolderGridCatalogDetail extends RecyclerView.ViewHolder implements View.OnClickListener {

    private CatalogClickListener catalogClickListener;

    public ImageView catalogImage;
    public ProgressLoaderInfinite loader;

    public ViewHolderGridCatalogDetail(View view, CatalogClickListener catalogClickListener) {
        super(view);

        // The click listener is on the root view, so taps anywhere in the cell are reported.
        view.setOnClickListener(this);
        this.catalogClickListener = catalogClickListener;

        this.catalogImage = (ImageView) view.findViewById(R.id.imageViewGridItemCatalog);
        this.loader = (ProgressLoaderInfinite) view.findViewById(R.id.loaderGridItemCatalog);
    }

    @Override
    public void onClick(View view) {
        // A null listener drops the tap, and the position may be NO_POSITION during removal.
        if (catalogClickListener != null) {
            catalogClickListener.onCatalogClick(getAdapterPosition());
        }
    }
}
