/*
 * Binds catalogs to list rows. Each row shows the catalog name, the brand name, a localized
 * validity line and the current page out of the total, with an image of that current page loaded
 * by Picasso. The display language is read once, in the constructor.
 */
package com.dorbevo.app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterFollowedProductCatalogs extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Catalog> catalogs;

    private Dorbevo.LANGUAGE selectedLanguage;

    private Context context;

    public AdapterFollowedProductCatalogs(Context context, List<Catalog> catalogList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.selectedLanguage = AppPreferences.getSelectedLanguage();

        catalogs = catalogList;
    }

    @Override
    public int getCount() {
        return catalogs == null ? 0 : catalogs.size();
    }

    @Override
    public Catalog getItem(int position) {
        // Past the end this returns null instead of throwing.
        return catalogs != null && position < catalogs.size() ? catalogs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Catalog catalog = getItem(position);

        // A holder is built only when a new row is inflated; recycled rows reuse the one stored in
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_followed_brand_catalogs, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.catalogName = (TextView)convertView.findViewById(R.id.textViewListFollowedBrandCatalogName);
            viewHolder.catalogValidity = (TextView)convertView.findViewById(R.id.textViewListFollowedBrandCatalogValidity);
            viewHolder.catalogPages = (TextView)convertView.findViewById(R.id.textViewListFollowedBrandCatalogPages);
            viewHolder.catalogImage = (ImageView)convertView.findViewById(R.id.imageViewListFollowedBrandLogo);
            viewHolder.brandName = (TextView)convertView.findViewById(R.id.textViewListFollowedBrandName);
            convertView.setTag(viewHolder);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.catalogName.setText(catalog.getCatalogName(selectedLanguage));
        // Shows the localized label followed by ValidToShort exactly as the catalog holds it.
        viewHolder.catalogValidity.setText(LangUtil.getString(context, R.attr.valid_until) + ": " + catalog.ValidToShort);
        viewHolder.brandName.setText(catalog.getBrandName(selectedLanguage));
        // Shows the localized label followed by CurrentPage/TotalPages, for example "3/12".
        viewHolder.catalogPages.setText(LangUtil.getString(context, R.attr.flyer_page) + " " + catalog.CurrentPage + "/" + catalog.TotalPages);

        // The URL is ImagesPath with the current page number and ".jpg" appended, so page 3 loads
        // ImagesPath + "3.jpg".
        Picasso.with(context)
                .load(catalog.ImagesPath + catalog.CurrentPage + ".jpg")
                .into(viewHolder.catalogImage);

        return convertView;
    }

    /**
     * Stored in each row's tag so the findViewById lookups run once per inflated row.
     */
    private class ViewHolder {
        TextView catalogName;
        TextView catalogValidity;
        TextView catalogPages;
        TextView brandName;
        ImageView catalogImage;
    }

}
