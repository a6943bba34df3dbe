/*
 * Binds catalogs to grid cells that show a cover image, an exclusive badge, the brand name, the
 * page count and type markers. The constructor derives one cell width from the screen and reads
 * the selected language once, so a later language change reaches only a new adapter.
 * onBindViewHolder then fills each recycled cell and sets every visibility on both branches, so no
 * state carries over between positions.
 */
package com.dorbevo.app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.ui.adapters.viewholders.ViewHolderGridCatalog;
import com.dorbevo.app.ui.fragments.updated.CatalogClickListener;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterRecycleViewCatalogs extends RecyclerView.Adapter<ViewHolderGridCatalog> {
    private Context context;
    private List<Catalog> catalogs;
    private CatalogClickListener catalogClickListener;
    private int width;
    private Dorbevo.LANGUAGE selectedLanguage;

    /**
     * The context must be an Activity; it is cast to one to read the display size.
     */
    public AdapterRecycleViewCatalogs(Context context, List<Catalog> objects, CatalogClickListener catalogClickListener) {
        this.context = context;
        this.catalogs = objects;
        this.catalogClickListener = catalogClickListener;
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // The width is half the screen width minus 16 dp in pixels. For example, if 16 dp came to
        // 48 px on a 1080 px wide screen, the width would be 540 - 48 = 492.
        this.width = (int) (size.x * 0.5f) - (int) ConversionUtil.convertDpToPixel(16, context);
        selectedLanguage = AppPreferences.getSelectedLanguage();
    }

    @Override
    public ViewHolderGridCatalog onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_catalog, parent, false);
        return new ViewHolderGridCatalog(layoutView, catalogClickListener);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final ViewHolderGridCatalog holder, int position) {

        final Catalog catalog = catalogs.get(position);
        // Picks the image file. Page 0 loads "1.jpg", and any other CurrentPage n loads "n_m.jpg";
        // for example, 3 gives "3_m.jpg".
        String imgUrl = "1.jpg";
        if (catalog.CurrentPage != 0) {
            imgUrl = catalog.CurrentPage + "_m.jpg";
        }
        System.out.println(catalog.CurrentPage);
        Picasso.with(context)
                .load(catalog.ImagesPath + imgUrl)
                .resize(width, (int) (width * 1.294f))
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
                        holder.loader.setVisibility(View.INVISIBLE);
                    }
                });
        // Only an exclusive value of 1 shows the badge. Setting GONE otherwise also clears a badge
        // left over from a recycled cell.
        if (catalog.getExclusive() == 1) {
            holder.catalogBadgeImage.setVisibility(View.VISIBLE);
        } else {
            holder.catalogBadgeImage.setVisibility(View.GONE);
        }
        holder.brandName.setText(catalog.getBrandName(selectedLanguage));
        holder.catalogPages.setText(String.valueOf(catalog.TotalPages));
        // A CatalogType of -1 shows both markers, 1 shows only the catalog marker, 2 shows only
        // the offer marker, and any other value hides both.
        if (catalog.CatalogType == -1) {
            holder.isCatalog.setVisibility(View.VISIBLE);
            holder.isOffer.setVisibility(View.VISIBLE);
        } else {
            holder.isCatalog.setVisibility(catalog.CatalogType == 1 ? View.VISIBLE : View.GONE);
            holder.isOffer.setVisibility(catalog.CatalogType == 2 ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return catalogs == null ? 0 : catalogs.size();
    }


}
