/*
 * Binds products to list rows in one of two layouts. When preferences hold at least one followed
 * product, each row shows offer and catalog counts, the product's locality and a visible remove
 * button. When none are followed, each row shows the "popular" label and the app's location, with
 * the remove button invisible. The remove button unfollows the product in preferences and, only
 * when a callback was given, notifies it and sends an analytics event. hasFollowed is read in the
 * constructor and re-read in notifyDataSetChanged.
 */
package com.dorbevo.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.data.products.Product;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.List;

public class AdapterFollowedProducts extends BaseAdapter {

    private Context context;

    private List<Product> products;

    private LayoutInflater mInflater;

    private Dorbevo.LANGUAGE selectedLanguage;

    /**
     * May be null; in that case a remove click changes only preferences, with no callback and no
     * analytics event.
     */
    private OnProductUnfollow onProductUnfollow;

    private String catalogs = "Catalogs";

    private String offers = "Offers";

    private String unread = "Unread";

    /**
     * True when preferences hold any followed product; it selects the layout for every row.
     */
    private boolean hasFollowed;

    private DorbevoLocation dorbevoLocation;

    public AdapterFollowedProducts(Context context, List<Product> products, OnProductUnfollow onProductUnfollow) {
        this.context = context;
        this.products = products;

        mInflater = LayoutInflater.from(context);

        this.onProductUnfollow = onProductUnfollow;

        this.selectedLanguage = AppPreferences.getSelectedLanguage();

        this.catalogs = LangUtil.getString(context, R.attr.catalogs);
        this.offers = LangUtil.getString(context, R.attr.offers);
        this.unread = LangUtil.getString(context, R.attr.unread);

        // The data array is dereferenced directly, so getProducts must return a response whose
        // data is non-null.
        hasFollowed = AppPreferences.getProducts().data.length != 0;
        dorbevoLocation = AppPreferences.getAppLocation();
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Product getItem(int position) {
        // Past the end this returns null instead of throwing.
        return products != null && position < products.size() ? products.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A holder is built only when a new row is inflated; recycled rows reuse the one stored in
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_followed_product, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.remove = (ImageView)convertView.findViewById(R.id.imageButtonFollowedProductRemove);
            holder.name = (TextView)convertView.findViewById(R.id.textViewListFollowedProduct);
            holder.info = (TextView)convertView.findViewById(R.id.textViewListFollowedProductInfo);
            holder.locality = (TextView)convertView.findViewById(R.id.textViewListFollowedProductLocality);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();

        // Read directly from the list, so the position must be in range.
        final Product product = products.get(position);

        holder.name.setText(product.Name);

        if (hasFollowed) {
            String offersCatalogs = product.offersQuantity + " " + offers + " | " + product.catalogsQuantity + " " + catalogs;

            holder.info.setText(offersCatalogs);

            // The listener is set only in this branch; in the other branch the button is
            // invisible.
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The unfollow and the callback use the element at this position when clicked,
                    // while the event fields use the product captured when the row was bound.
                    AppPreferences.unfollowProduct(products.get(position), true);
                    if (onProductUnfollow != null) {
                        onProductUnfollow.onProductUnfollow(products.get(position));
                        FireAnalytics firebase;
                        // Defaults to "0" when the product has no brand ids, otherwise the first
                        // id; for example, brandIds {17, 4} gives "17".
                        String brand_id = "0";
                        if (product.brandIds.length != 0) {
                            brand_id = product.brandIds[0] + "";
                        }
                        firebase = new FireAnalytics(context);
                        String event_product_unFollow = "event_type=unfollow_product&product_name=" + product.Name + "&product_id=" +
                                product.Id + "&brand_id=" + brand_id + "&country_code=" + product.CountryShortName;

                        firebase.SendEventToServer(context,event_product_unFollow);
                    }
                }

            });

            // If the locality lookup throws, the trace is printed and the view keeps its previous
            // text.
            try {
                holder.locality.setText(product.CountryShortName + " - " + product.getLocality(selectedLanguage));
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.remove.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, so row text does not shift between
            // the two layouts.
            holder.remove.setVisibility(View.INVISIBLE);

            holder.info.setText(LangUtil.getString(context, R.attr.popular));

            holder.locality.setText(dorbevoLocation.countryShortName + " - " + dorbevoLocation.getLocality(selectedLanguage));
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView remove;
        TextView name;
        TextView info;
        TextView locality;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputed before super so that rows redrawn by the view use the new layout choice.
        hasFollowed = AppPreferences.getProducts().data.length != 0;

        super.notifyDataSetChanged();
    }

    /**
     * Implemented by the owner, which receives the product just removed from the followed list.
     */
    public interface OnProductUnfollow {
        void onProductUnfollow(Product product);
    }
}
