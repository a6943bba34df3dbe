/*
 * Lists brands with a follow icon on each row. A brand counts as followed when the followed-brands
 * set kept in AppPreferences has the same brand id under the English locality of the app's current
 * location. Tapping the icon changes nothing locally: it reports the brand id and the wanted state
 * to OnBrandFollow. On the first follow it also shows a one-time message and sets a preference so
 * the message is not shown again. The followed set is re-read on every getView, so redrawn rows
 * reflect changes made through the callback.
 */
package com.dorbevo.app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.List;

public class AdapterBrands extends BaseAdapter {

    private List<Brand>   brands;
    private LayoutInflater inflater;
    private OnBrandFollow onBrandFollow;
    private Context        context;
    /**
     * A snapshot that is replaced on each getView and read by brandFollowed, including from click
     * listeners between redraws.
     */
    private BrandsResponse followedBrands;

    public AdapterBrands(Context context, List<Brand> brands, OnBrandFollow onBrandFollow) {
        this.context = context;
        this.brands = brands;
        inflater = LayoutInflater.from(this.context);
        this.onBrandFollow = onBrandFollow;
        this.followedBrands = AppPreferences.getFollowedBrands();
    }

    @Override
    public int getCount() {
        return brands == null ? 0 : brands.size();
    }

    @Override
    public Brand getItem(int position) {
        return brands != null && position < brands.size() ? brands.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Brand brand = getItem(position);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_product, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.productName = (TextView) convertView.findViewById(R.id.textViewProductName);
            holder.follow = (ImageView) convertView.findViewById(R.id.imageViewProductFollow);

            convertView.setTag(holder);
        }

        // Refreshed before binding. For example, after the callback stores a new follow and the
        // list redraws, that row switches to the inactive icon.
        this.followedBrands = AppPreferences.getFollowedBrands();
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.productName.setText(brand.Name);
        if (brandFollowed(brand.BrandID))
            holder.follow.setImageResource(R.drawable.follow_blue_inactive);
        else
            holder.follow.setImageResource(R.drawable.follow_blue);

        // A new listener is set on every bind, and it captures the row's current brand. This way a
        // recycled row acts on the brand it now shows, not on an earlier one.
        holder.follow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onBrandFollow != null) {
                    // Decided at tap time against the snapshot from the latest getView: a followed
                    // brand asks to unfollow, and any other brand asks to follow.
                    if (brandFollowed(brand.BrandID)) {
                        onBrandFollow.onBrandFollowAction(brand.BrandID, false);
                    } else {
                        onBrandFollow.onBrandFollowAction(brand.BrandID, true);

                        if (!AppPreferences.getFollowInfoShown()) {
                            // The message's {brandName} placeholder is filled with the brand name.
                            // The context is cast to Activity here, so the adapter must be built
                            // with an Activity whenever this dialog can appear.
                            new DialogConfirmationFactory((Activity) context).withMessage(LangUtil.getString(context, R.attr.message_follow)
                                    .replace("{brandName}", brand.Name)).withType(DialogConfirmationFactory.DialogType.GENERAL_OK).build(null);
                            AppPreferences.setFollowInfoShown();
                        }
                    }
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView  productName;
        ImageView follow;
    }

    /**
     * Receives the brand id and true to follow it or false to unfollow it.
     */
    public interface OnBrandFollow {
        void onBrandFollowAction(int id, boolean follow);
    }

    /**
     * Linear scan that needs both the id and the English locality to match, ignoring case. A brand
     * followed under a different locality counts as not followed here. Both the followed set's
     * data and the app location must be non-null.
     */
    private boolean brandFollowed(int id) {

        boolean followed = false;
        DorbevoLocation location = AppPreferences.getAppLocation();

        for (Brand b : followedBrands.data) {
            if (b.BrandID == id && location.getLocality(Dorbevo.LANGUAGE.ENGLISH).equalsIgnoreCase(b.getLocality(Dorbevo.LANGUAGE.ENGLISH))) {
                followed = true;
                break;
            }
        }

        return followed;
    }

}
