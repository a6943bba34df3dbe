/*
 * Fills a grid with catalog cards. Each card shows the brand name, the total page count and a
 * thumbnail loaded from ImagesPath + "1_t.jpg". A progress loader on the card is shown at bind
 * time and hidden once Picasso reports success or error. The display language is read once, in the
 * constructor.
 */
package com.dorbevo.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AdapterGridViewCatalog extends BaseAdapter {

    private Context context;

    private Catalog[] catalogs;

    private Dorbevo.LANGUAGE selectedLanguage;

    private LayoutInflater inflater;

    private int width;
    private int height;

    public AdapterGridViewCatalog(Context context, Catalog[] catalogs) {
        this.catalogs = catalogs;
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectedLanguage = AppPreferences.getSelectedLanguage();
    }

    @Override
    public int getCount() {
        return catalogs == null ? 0 : catalogs.length;
    }

    @Override
    public Catalog getItem(int position) {
        // Comparing with length - 1 is the same as comparing with length; past the end this
        // returns null.
        return catalogs != null && position <= catalogs.length - 1 ? catalogs[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A holder is built only when a new row is inflated; recycled cells reuse the one stored
        // in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_catalog, parent, false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (ImageView)convertView.findViewById(R.id.imageViewGridItemCatalog);
            viewHolder.loaderInfinite = (ProgressLoaderInfinite) convertView.findViewById(R.id.loaderGridItemCatalog);
            viewHolder.name = (TextView)convertView.findViewById(R.id.textViewGridItemCatalogName);
            viewHolder.value = (TextView)convertView.findViewById(R.id.textViewGridItemCatalogValue);
            convertView.setTag(viewHolder);
        }

        final ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        Catalog catalog = getItem(position);

        viewHolder.name.setText(catalog.getBrandName(selectedLanguage));
        // The value view shows the catalog's total page count as plain text.
        viewHolder.value.setText(String.valueOf(catalog.TotalPages));

        // Kept in a final local so the callback can hide it. It is made visible on every bind
        // because a recycled cell may have hidden it.
        final ProgressLoaderInfinite loader = viewHolder.loaderInfinite;
        loader.setVisibility(View.VISIBLE);
        System.out.println(catalog.ImagesPath + "1_t.jpg");
        // fit() waits until the ImageView has been measured and sizes the image to it. centerCrop
        // fills the cell, and on failure the no_image drawable is shown.
        Picasso.with(context)
                .load(catalog.ImagesPath + "1_t.jpg")
                .fit()
                .centerCrop()
                .error(R.drawable.no_image)
                .into(viewHolder.image, new Callback.EmptyCallback() {

                    @Override
                    public void onSuccess() {
                        super.onSuccess();

                        loader.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        super.onError();

                        // Also hidden on error, so the loader does not keep spinning over the
                        // fallback image.
                        loader.setVisibility(View.INVISIBLE);
                    }
                })
                ;

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView value;
        ProgressLoaderInfinite loaderInfinite;
    }
}
