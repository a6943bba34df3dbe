/*
 * Shows stores in a list, one row per store, with the address, distance, offer and catalog counts,
 * and the brand logo. Rows reuse a cached ViewHolder. Sponsored stores get a colored label and a
 * language-specific background. The language and the highlight color are read once in the
 * constructor and applied to every row.
 */
package com.dorbevo.app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.stores.Store;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterStores extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Store> stores;
    private Dorbevo.LANGUAGE selectedLanguage;
    private int baseColor;
    /**
     * Uses two fixed decimal places, so a distance of 1.5 is shown as "1.50".
     */
    protected DecimalFormat df = new DecimalFormat("0.00");

    public AdapterStores(Context context, List<Store> stores) {
        this.context = context;
        this.stores = stores;
        mInflater = LayoutInflater.from(context);
        selectedLanguage = AppPreferences.getSelectedLanguage();
        baseColor = context.getResources().getColor(R.color.color_kl_main);
    }

    @Override
    public int getCount() {
        return stores == null ? 0 : stores.size();
    }

    @Override
    public Store getItem(int position) {
        // Returns null when the list is null or the position is at or past its end.
        return stores != null && position < stores.size() ? stores.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_store, parent, false);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.logo = (ImageView) convertView.findViewById(R.id.imageViewListStoreLogo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.textViewListStoreName);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.textViewListStoreDistance);
            viewHolder.offsCats = (TextView) convertView.findViewById(R.id.textViewListStoreOffsCats);

            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Store store = stores.get(position);

        holder.name.setText(store.getAddress(selectedLanguage));
        // The distance text is the formatted number, a space, and the localized km-away string.
        String distStr = df.format(store.Distance) + " " + LangUtil.getString(context, R.attr.km_away);
        // Sponsored rows prepend the sponsored string and " -  ". Only that prefix, from index 0
        // to its length, is drawn in baseColor.
        if (store.Sponsored) {
            String sponsor = LangUtil.getString(context, R.attr.sponsored);
            Spannable storeText = new SpannableString(sponsor + " -  " + distStr);
            storeText.setSpan(new ForegroundColorSpan(baseColor), 0, sponsor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.distance.setText(storeText);
        } else {
            holder.distance.setText(distStr);
        }
        // Zero counts become null so the empty checks skip them. With offers 3 and catalogs 2 the
        // text is "offers (3) - catalogs (2)". With offers 0 it is "catalogs (2)" without the
        // separator, and with both at 0 it is empty.
        String offersQuantity = store.OffersQuantity == 0 ? null : String.valueOf(store.OffersQuantity);
        String catalogsQuantity = store.CatalogsQuantity == 0 ? null : String.valueOf(store.CatalogsQuantity);
        String offsCatsTxt = "";
        if (!TextUtils.isEmpty(offersQuantity)) {
            offsCatsTxt += LangUtil.getString(context, R.attr.offers) + " (" + offersQuantity + ")";
        }
        if (!TextUtils.isEmpty(catalogsQuantity)) {
            offsCatsTxt += (TextUtils.isEmpty(offersQuantity) ? "" : " - ") + LangUtil.getString(context, R.attr.catalogs) + " (" + catalogsQuantity + ")";
        }
        if (TextUtils.isEmpty(offsCatsTxt)) holder.offsCats.setText("");
        else holder.offsCats.setText(offsCatsTxt);

        Picasso.with(context).load(store.BrandLogo).into(holder.logo);
        // English uses one sponsored background and every other language uses the other.
        // Non-sponsored rows are set back to white so a reused sponsored row does not keep its
        // background.
        if (store.Sponsored) {
            convertView.setBackgroundResource(selectedLanguage == Dorbevo.LANGUAGE.ENGLISH ? R.drawable.sponsored_store_en : R.drawable.sponsored_store_ar);
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView logo;
        TextView name, distance, offsCats;
    }
}
