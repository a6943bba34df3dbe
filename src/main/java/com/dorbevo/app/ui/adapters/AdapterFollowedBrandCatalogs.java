/*
 * Binds catalogs of followed brands to rows showing the localized catalog name, a validity line, a
 * page count and a cover thumbnail. The display language is read from AppPreferences once in the
 * constructor, so a language change needs a new adapter. A null catalog list counts as empty, and
 * out-of-range positions give a null item.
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

public class AdapterFollowedBrandCatalogs extends BaseAdapter {

    private LayoutInflater    inflater;
    private List<Catalog> catalogs;
    private Dorbevo.LANGUAGE      selectedLanguage;
    private Context           context;

    public AdapterFollowedBrandCatalogs(Context context, List<Catalog> catalogs) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Read once here and reused for every row's catalog name.
        selectedLanguage = AppPreferences.getSelectedLanguage();
        this.catalogs = catalogs;
    }

    @Override
    public int getCount() {
        return catalogs == null ? 0 : catalogs.size();
    }

    @Override
    public Catalog getItem(int position) {
        return catalogs != null && position < catalogs.size() ? catalogs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The lint check for concatenated text in setText is suppressed for the validity and
     * page-count lines below.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Catalog catalog = getItem(position);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_followed_brand_catalogs, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.catalogName = (TextView) convertView.findViewById(R.id.textViewListFollowedBrandCatalogName);
            holder.catalogValidity = (TextView) convertView.findViewById(R.id.textViewListFollowedBrandCatalogValidity);
            holder.catalogPages = (TextView) convertView.findViewById(R.id.textViewListFollowedBrandCatalogPages);
            holder.catalogImage = (ImageView) convertView.findViewById(R.id.imageViewListFollowedBrandLogo);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.catalogName.setText(catalog.getCatalogName(selectedLanguage));
        // Joins the localized valid-until label, ": " and the short end date, giving a line of the
        // form label: ValidToShort.
        holder.catalogValidity.setText(LangUtil.getString(context, R.attr.valid_until) + ": " + catalog.ValidToShort);
        // The count is followed by a fixed English word; for example, TotalPages 12 shows "12
        // Pages".
        holder.catalogPages.setText(String.valueOf(catalog.TotalPages) + " Pages");
        // The cover is the first page image, built by appending "1.jpg" to ImagesPath. Picasso
        // loads it in the background, and on a recycled row it replaces any earlier request for
        // that ImageView.
        Picasso.with(context).load(catalog.ImagesPath + "1.jpg").into(holder.catalogImage);

        return convertView;
    }

    private class ViewHolder {
        TextView  catalogName;
        TextView  catalogValidity;
        TextView  catalogPages;
        ImageView catalogImage;
    }

}
