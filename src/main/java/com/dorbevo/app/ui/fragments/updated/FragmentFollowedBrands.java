/*
 * Lists the brands the user follows, as stored in preferences, and fills in per-brand catalog,
 * offer and read counts from the tags service. Each resume rebuilds the list and adapter;
 * initData() then walks the brands from the last index down to 0, one request at a time, each
 * callback starting the next lower index. Index -1 ends the chain by dismissing the progress
 * dialog and redrawing the list with the new counts. Unfollowing a brand through the adapter
 * restarts the whole load, and a click opens either the plain brand page or the followed-brand
 * details, depending on the counts.
 */
package com.dorbevo.app.ui.fragments.updated;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.services.TagsService;
import com.dorbevo.app.ui.activities.BrandActivity;
import com.dorbevo.app.ui.activities.FollowedBrandDetailsActivity;
import com.dorbevo.app.ui.adapters.AdapterFollowedBrands;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentFollowedBrands extends Fragment implements AdapterView.OnItemClickListener {

    private View view;
    private ListView listView;
    private List<Brand> brands;
    private AdapterFollowedBrands adapterFollowedBrands;
    private View bottomDivider;
    private BrandsResponse brandsResponse;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_follow_brand, container, false);
        return view;
    }

    /**
     * Views and data are rebuilt on every resume, so counts of read catalogs changed on other
     * screens are picked up when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        initViews();
    }

    private void initViews() {
        listView = (ListView) view.findViewById(R.id.listViewFollowedBrands);
        brands = new ArrayList<>();
        bottomDivider = view.findViewById(R.id.viewBottomDivider);

        // When the adapter reports a change in count (an unfollow), the list is reloaded from
        // preferences and all counts are fetched again.
        adapterFollowedBrands = new AdapterFollowedBrands(getActivity(), brands) {
            @Override
            public void onCountChange(Brand unfollowedBrand) {
                initData();
            }
        };

        listView.setAdapter(adapterFollowedBrands);
        listView.setOnItemClickListener(this);

        initData();
    }

    private void initData() {
        //clear adapter to avoid duplication
        brands.clear();
        // Preferences are the source of the list; the network results only update counts on these
        // Brand objects.
        brandsResponse = AppPreferences.getFollowedBrands();
        for (Brand brand : brandsResponse.data){
            brands.add(brand);
        }
        // The adapter is redrawn with false right away and with true only when the chain ends at
        // index -1.
        adapterFollowedBrands.notifyDataSetChanged(false);

        if (this.brands.isEmpty())
            bottomDivider.setVisibility(View.GONE);
        else
            bottomDivider.setVisibility(View.VISIBLE);

        if(!brands.isEmpty()) {
            DialogFactory.showProgressDialog(getActivity());
            // The chain starts at the last brand and counts down to 0, e.g. three brands are
            // requested as 2, 1, 0, after which -1 closes the dialog.
            loadCatalogsByTagnames(brands.size() - 1);
        }
    }
    /**
     * Requests run one after another, not in parallel, because each callback makes the next call
     * with indexTmp - 1.
     */
    private void loadCatalogsByTagnames(int i) {
        if(i ==-1){
            DialogFactory.dismissProgressDialog();
            adapterFollowedBrands.notifyDataSetChanged(true);
            return;
        }

        final String tagName;
        final String city;
        final String country;
        final int indexTmp =i;
        // An index past the end of the list sends an empty tag with the app's own location;
        // without a stored location the chain ends at once.
        if(indexTmp < brands.size()){
            Brand brand = brands.get(i);
            // The brand ID is sent as the tag name, together with the brand's own English locality
            // and country rather than the app's location.
            tagName=String.valueOf(brand.BrandID) ;
            city =(brand.getLocality(Dorbevo.LANGUAGE.ENGLISH));
            country =(brand.CountryShortName);

        }else{
            tagName="";
            DorbevoLocation dorbevoLocation = AppPreferences.getAppLocation();
            if(dorbevoLocation==null){
                loadCatalogsByTagnames(-1);
                return;
            }
            city =dorbevoLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
            country =dorbevoLocation.countryShortName;
        }
        RestManager.getInstance().getService(getActivity(), TagsService.class)
                .getBrandCatalogs(tagName, country, city, AppPreferences.getSelectedLanguage().getLanguageCode(),
                        new Callback<BrandsResponse>() {
                            @Override
                            public void success(BrandsResponse brandsResponse, Response response) {
                                //here we will find if the followed brands has the brands in the returned brands
                                Brand currentBrand = null;
                                // If the list is empty when the answer comes, the returned brands
                                // fill it; this branch does not continue the chain.
                                if(brands.isEmpty() && brandsResponse != null
                                        && brandsResponse.data!=null && brandsResponse.data.length>0){
                                    brands.addAll(Arrays.asList(brandsResponse.data));
                                    adapterFollowedBrands.notifyDataSetChanged();
                                }else {
                                    currentBrand = brands.get(indexTmp);
                                    if (brandsResponse == null || brandsResponse.data == null || brandsResponse.data.length == 0) {
                                        currentBrand.CatalogsQuantity = 0;
                                        currentBrand.OffersQuantity = 0;
                                        currentBrand.read = 0;
                                        loadCatalogsByTagnames(indexTmp - 1);
                                        return;
                                    } else {
                                        Catalog[] catalogsArray = null;
                                        for (Brand brand : brandsResponse.data) {
                                            // The matching returned brand is found by name in the
                                            // selected language, ignoring case, not by ID; the
                                            // first match wins.
                                            if (brand.getBrandName(AppPreferences.getSelectedLanguage()).equalsIgnoreCase(currentBrand.getBrandName(AppPreferences.getSelectedLanguage()))) {
                                                catalogsArray = brand.Catalogs;
                                                break;
                                            }
                                        }
                                        // A brand that is missing from the answer, or that has no
                                        // catalogs, gets zero counts and the chain moves on.
                                        if (catalogsArray == null || catalogsArray.length == 0) {
                                            currentBrand.CatalogsQuantity = 0;
                                            currentBrand.OffersQuantity = 0;
                                            currentBrand.read = 0;
                                            loadCatalogsByTagnames(indexTmp - 1);
                                            return;
                                        }

                                        int read = 0;
                                        Set<String> readOffers = AppPreferences.getReadOffers();
                                        Set<String> readCatalogs = AppPreferences.getReadCatalogs();
                                        currentBrand.CatalogsQuantity = 0;
                                        currentBrand.OffersQuantity = 0;
                                        for (Catalog catalog : catalogsArray) {
                                            // Type 1 counts as a catalog and -1 as both; any other
                                            // type counts as an offer. E.g. types 1, 2 and -1 give
                                            // 2 catalogs and 2 offers.
                                            if (catalog.CatalogType != -1) {
                                                if (catalog.CatalogType == 1) {
                                                    currentBrand.CatalogsQuantity++;
                                                } else {
                                                    currentBrand.OffersQuantity++;
                                                }
                                            } else {
                                                currentBrand.OffersQuantity++;
                                                currentBrand.CatalogsQuantity++;
                                            }
                                            // Read marks are matched by catalog ID in both stored
                                            // sets, so an ID present in both sets counts twice.
                                            for (String s : readOffers) {
                                                if (s.equals(String.valueOf(catalog.CatalogID)))
                                                    read++;
                                            }
                                            for (String s : readCatalogs) {
                                                if (s.equals(String.valueOf(catalog.CatalogID)))
                                                    read++;
                                            }

                                        }
                                        brands.get(indexTmp).read = read;
                                        loadCatalogsByTagnames(indexTmp - 1);
                                        return;

                                    }
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On failure the chain stops here; brands at lower indices keep
                                // whatever counts they had, and the counts fetched so far are shown.
                                loadCatalogsByTagnames(-1);
                            }
                        });

 }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent brandDetails;
        Brand brand = brands.get(i);
        // A brand with no catalogs and no offers opens the general brand page by ID and logo;
        // otherwise the whole Brand object, counts included, goes to the details screen under the
        // "key_brand_id" key.
        if (brand.CatalogsQuantity == 0 && brand.OffersQuantity == 0) {
            brandDetails = new Intent(getActivity(), BrandActivity.class);
            brandDetails.putExtra("key_brand_logo_url", brand.BrandLogo);
            brandDetails.putExtra("key_brand_id", brand.BrandID);
        } else {

            brandDetails = new Intent(getActivity(),FollowedBrandDetailsActivity.class);
            brandDetails.putExtra("key_brand_id", brand);
        }

        // Both screens receive the brand's English and Arabic locality and its country, so they
        // can look up data for the brand's own location.
        brandDetails.putExtra("key_location_locality", brand.getLocality(Dorbevo.LANGUAGE.ENGLISH));
        brandDetails.putExtra("key_location_locality_ar", brand.getLocality(Dorbevo.LANGUAGE.ARABIC));
        brandDetails.putExtra("key_location_country_short_name", brand.CountryShortName);

        startActivity(brandDetails);

        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
