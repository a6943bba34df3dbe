/*
 * Binds a list of brands to list rows in one of two layouts. When the user follows at least one
 * brand, each row shows offer and catalog counts, an optional red unread count, the brand's
 * locality and a remove button. When nothing is followed, each row shows a "popular" label with
 * the app's own location instead. The language, labels, read sets, followed state and location are
 * all read from AppPreferences in the constructor. Only hasFollowed is re-read later, in
 * notifyDataSetChanged. Removing a brand unfollows it in preferences, sends an analytics event and
 * then hands the brand to the abstract onCountChange.
 */
package com.dorbevo.app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Set;

public abstract class AdapterFollowedBrands extends BaseAdapter {
	
	private Context context;
	
	private List<Brand> brands;
	
	private LayoutInflater mInflater;
	
	private Dorbevo.LANGUAGE selectedLanguage;
	
	private Set<String> readCatalogs;
	
	private Set<String> readOffers;
    private FireAnalytics firebase;

    /**
     * Default labels; the constructor replaces all three with localized strings from LangUtil.
     */
    private String catalogs = "Catalogs";
	
	private String offers = "Offers";
	
	private String unread = "Unread";
	
	/**
	 * True when preferences hold at least one followed brand, and it picks the layout for every
	 * row. It is recomputed in notifyDataSetChanged.
	 */
	private boolean hasFollowed;
	
	private DorbevoLocation dorbevoLocation;
	
	/**
	 * Starts false, so the unread count stays hidden until notifyDataSetChanged(boolean) turns it
	 * on.
	 */
	private boolean showUnread = false;

	public AdapterFollowedBrands(Context context, List<Brand> brands) {
		this.context = context;
		this.brands = brands;

		mInflater = LayoutInflater.from(context);
		selectedLanguage = AppPreferences.getSelectedLanguage();
		
		catalogs = LangUtil.getString(context, R.attr.catalogs);
		offers = LangUtil.getString(context, R.attr.offers);
		unread = LangUtil.getString(context, R.attr.unread);
		
		readCatalogs = AppPreferences.getReadCatalogs();
        readOffers = AppPreferences.getReadOffers();
        
        // The data array is dereferenced directly, so getFollowedBrands must return a response
        // whose data is non-null.
        hasFollowed = AppPreferences.getFollowedBrands().data.length != 0;        
        dorbevoLocation = AppPreferences.getAppLocation();
	}
	
	@Override
	public int getCount() {
		return brands == null ? 0 : brands.size();
	}

	@Override
	public Brand getItem(int position) {
		// Past the end this returns null instead of throwing; negative positions are not checked.
		return brands != null && position < brands.size() ? brands.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled: a holder is built only for a newly inflated view and read back from
		// its tag afterwards, so each view the bind touches has to be set on every path or it
		// keeps the old row's content.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_followed_brand, parent, false);
			
			ViewHolder holder = new ViewHolder();
			holder.logo = (ImageView)convertView.findViewById(R.id.imageViewListBrandLogo);
			holder.remove = (ImageView)convertView.findViewById(R.id.imageButtonFollowedBrandRemove);
			holder.name = (TextView)convertView.findViewById(R.id.textViewListFollowedBrand);
			holder.info = (TextView)convertView.findViewById(R.id.textViewListFollowedBrandInfo);
			holder.locality = (TextView)convertView.findViewById(R.id.textViewListFollowedBrandLocality);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		// Reads the list directly rather than through getItem, so the position must be in range.
		final Brand brand = brands.get(position);

		holder.name.setText(brand.getBrandName(selectedLanguage));
		
		if (!hasFollowed) {
			holder.remove.setVisibility(View.GONE);
			
			holder.info.setText(LangUtil.getString(context, R.attr.popular));
			
			// In the popular layout the location comes from the app's preferences, not from the
			// brand.
			holder.locality.setText(dorbevoLocation.countryShortName + " - " + dorbevoLocation.getLocality(selectedLanguage));
			Log.d("BCName", "--------------------------hasnot: " + dorbevoLocation.countryShortName + " - " + dorbevoLocation.getLocality(selectedLanguage));
		} else {
			holder.remove.setVisibility(View.VISIBLE);
			
			String offersCatalogs = brand.OffersQuantity + " " + offers + " | " + brand.CatalogsQuantity + " " + catalogs;
			
			if (!brand.allRead) {
				int read = brand.read;
				// Unread is the catalogs plus offers minus read. For example, 3 catalogs and 2
				// offers with 1 read gives 4.
				int unread = brand.CatalogsQuantity + brand.OffersQuantity - read;
				
			    if (unread > 0 && showUnread) {
			    	// The appended text starts with a space, so first skips it and the red span
			    	// begins at the "|". For example, with "2 Offers | 3 Catalogs" (21 chars),
			    	// first is 22.
			    	int first = offersCatalogs.length() + 1;
			    	offersCatalogs += " | " + unread + " " + AdapterFollowedBrands.this.unread;
			    	
			    	Spannable wordtoSpan = new SpannableString(offersCatalogs);        
			        wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), first, offersCatalogs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        holder.info.setText(wordtoSpan);
			    } else {
			    	holder.info.setText(offersCatalogs);
			    }
			} else {
				holder.info.setText(offersCatalogs);
			}
			// If the locality lookup throws, the stack trace is printed and the view keeps
			// whatever text it already had.
			try {
				holder.locality.setText(brand.CountryShortName + " - " + brand.getLocality(selectedLanguage));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The logo loads asynchronously into the row's ImageView.
		Picasso.with(context)
			   .load(brand.BrandLogo)
			   .into(holder.logo)
			   ;
		
		// A new listener is set on each bind, replacing the one from the row's previous brand.
		holder.remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the brand bound to the row, as the list may have changed since.
				AppPreferences.unfollowBrand(brand, true);

                if(brand!=null){
                    firebase = new FireAnalytics(context);
                    // Analytics data is a query-string style line that uses the English brand name
                    // and the brand id.
                    String event_brandFollow = "event_type=unfollow_brand&brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + brand.BrandID;
                    firebase.SendEventToServer(context,event_brandFollow);
                }


				// Runs after the unfollow and the event. This adapter's own brand list is not
				// changed here, so the implementer must update it.
				onCountChange(brand);
			}

		});
		
		return convertView;
	}
	
	public abstract void onCountChange (Brand brand);

	static class ViewHolder {
		ImageView logo;
		ImageView remove;
		TextView name;
		TextView info;
		TextView locality;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Recomputed before super so that redrawn rows see the new state; for example, after the
		// last brand is unfollowed the rows switch to the popular layout.
		hasFollowed = AppPreferences.getFollowedBrands().data.length != 0;
		
		super.notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged(boolean showUnread) {
		// The flag is stored first, then the no-argument overload runs, which also refreshes
		// hasFollowed.
		this.showUnread = showUnread;
		
		notifyDataSetChanged();
	}
}
