/*
 * Lists products, each with a follow icon whose image shows whether the product is already
 * followed. Followed state comes from AppPreferences and is reloaded on every bind. A product
 * counts as followed only when both its id and its English locality match the app's location. A
 * click changes no state here; it passes the product id and the wanted follow state to
 * OnProductFollow.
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
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.data.products.Product;
import com.dorbevo.app.rest.data.products.ProductsResponse;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.List;

public class AdapterProducts extends BaseAdapter {

    private Context context;

    private List<Product> products;

    private LayoutInflater inflater;

    private OnProductFollow onProductFollow;

    /**
     * Loaded in the constructor and reloaded in each getView call, so the icons pick up follow
     * changes made between binds.
     */
    private ProductsResponse followedProducts;

    private DorbevoLocation location;

    public AdapterProducts(Context context, List<Product> products, OnProductFollow onProductFollow) {
        this.context = context;
        this.products = products;
        inflater = LayoutInflater.from(context);
        this.onProductFollow = onProductFollow;
        followedProducts = AppPreferences.getProducts();
        location = AppPreferences.getAppLocation();
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Product getItem(int position) {
        return products != null && position < products.size() ? products.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Product product = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_product, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.productName = (TextView) convertView.findViewById(R.id.textViewProductName);
            viewHolder.follow = (ImageView) convertView.findViewById(R.id.imageViewProductFollow);
            convertView.setTag(viewHolder);
        }

        // Reloaded for each row, so a refresh after a follow or unfollow shows the new icon.
        followedProducts = AppPreferences.getProducts();

        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.productName.setText(product.Name);

        // The inactive icon marks a product that is already followed.
        if (productFollowed(product.Id)) {
            viewHolder.follow.setImageResource(R.drawable.follow_blue_inactive);
        } else {
            viewHolder.follow.setImageResource(R.drawable.follow_blue);
        }

        viewHolder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onProductFollow != null) {
                    // The state is checked again at click time against the last loaded snapshot:
                    // an unfollowed product sends true (follow) and a followed one sends false.
                    if (productFollowed(product.Id)) {
                        onProductFollow.onProductFollow(product.Id, false);
                    } else {
                        onProductFollow.onProductFollow(product.Id, true);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Scans the followed products for the same id with the same English locality as the app's
     * location, ignoring case; a product followed only in another locality gives false. Empty data
     * gives false.
     */
    private boolean productFollowed(int id) {
        boolean productFollowed = false;

        for (Product p : followedProducts.data) {
            if (p.Id == id) {
                if (location.getLocality(Dorbevo.LANGUAGE.ENGLISH).equalsIgnoreCase(p.getLocality(Dorbevo.LANGUAGE.ENGLISH))) {
                    productFollowed = true;
                    break;
                }
            }
        }

        return productFollowed;
    }

    class ViewHolder {
        ImageView follow;
        TextView productName;
    }

    public interface OnProductFollow {
        /**
         * A follow value of true asks to follow the product with this id, and false asks to
         * unfollow it.
         */
        void onProductFollow(int id, boolean follow);
    }
}
