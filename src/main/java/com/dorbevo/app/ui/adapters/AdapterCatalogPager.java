/*
 * Supplies one page fragment per catalog page URL. Each fragment gets its image URL, the addons
 * for that page, and the brand and catalog names and ids. Addons carry 1-based page numbers while
 * pager positions are 0-based, so each page collects the addons whose page_number minus 1 equals
 * its position.
 */
package com.dorbevo.app.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.dorbevo.app.rest.data.catalog.Addon;
import com.dorbevo.app.ui.fragments.updated.ImageDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class AdapterCatalogPager extends FragmentStatePagerAdapter {

	private String	 brandId;
    private String	 brandName;
    private String	 catalogId;
    private String	 catalogName;

    private String[] urls;
    private Addon[]  addons;


	public AdapterCatalogPager(FragmentManager fm, String[] urls, Addon[] addons, String brandName, String brandid, String catalogName, String catalogid) {
		super(fm);
		this.urls = urls;
        this.addons = addons;
        this.brandName = brandName;
		this.brandId = brandid;
        this.catalogName = catalogName;
		this.catalogId = catalogid;
	}

	@Override
	public int getCount() {
		// The page count comes only from the URLs, so an addon whose page number is beyond that
		// count is never shown.
		return urls == null ? 0 : urls.length;
	}

    @Override
    public Fragment getItem(int position) {
        List<Addon> addonsFiltered = new ArrayList<>();

        if (addons != null) {
            for (Addon addon : addons) {
                // For example, an addon with page_number 3 goes to position 2. All addons are
                // scanned again for each page that is created.
                if (addon.page_number - 1 == position) {
                    addonsFiltered.add(addon);
                }
            }
        }

        // Copied into an array for newInstance. A page with no addons gets an empty array, never
        // null.
        Addon[] filteredArray = new Addon[addonsFiltered.size()];

        for (int i = 0; i != addonsFiltered.size(); i++) {
            filteredArray[i] = addonsFiltered.get(i);
        }

        return ImageDetailFragment.newInstance(urls[position], filteredArray, brandName, brandId, catalogName, catalogId);
    }

}
