/*
 * Holds the views of one catalog grid cell for a RecyclerView and reports taps on the whole cell
 * to a CatalogClickListener as the adapter position. The constructor looks up each child view
 * once, so binding does not repeat the findViewById calls.
 */
package com.dorbevo.app.ui.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.fragments.updated.CatalogClickListener;
import com.dorbevo.kilshayapp.R;

public class ViewHolderGridCatalog extends RecyclerView.ViewHolder implements View.OnClickListener {

    private CatalogClickListener catalogClickListener;

    /**
     * isCatalog and isOffer are separate badge images found by their own ids.
     */
    public ImageView catalogImage, catalogBadgeImage, isCatalog, isOffer;
    public ProgressLoaderInfinite loader;


    public TextView brandName;
    public TextView catalogPages;

    public ViewHolderGridCatalog(View view, CatalogClickListener catalogClickListener) {
        super(view);

        // The listener is set on the root item view, so a tap anywhere in the cell counts.
        view.setOnClickListener(this);
        this.catalogClickListener = catalogClickListener;

        this.catalogImage = (ImageView) view.findViewById(R.id.imageViewGridItemCatalog);

        this.brandName = (TextView) view.findViewById(R.id.textViewGridItemCatalogName);
        this.catalogPages = (TextView) view.findViewById(R.id.textViewGridItemCatalogValue);
        this.isCatalog = (ImageView) view.findViewById(R.id.imageViewCatalogItemIsCatalog);
        this.isOffer = (ImageView) view.findViewById(R.id.imageViewCatalogItemIsOffer);
        this.loader = (ProgressLoaderInfinite) view.findViewById(R.id.loaderGridItemCatalog);
        this.catalogBadgeImage = (ImageView) view.findViewById(R.id.catalogBadgeImage);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, taps are ignored. getAdapterPosition can be NO_POSITION (-1) while
        // the item is being removed.
        if (catalogClickListener != null) {
            catalogClickListener.onCatalogClick(getAdapterPosition());
        }
    }
}
