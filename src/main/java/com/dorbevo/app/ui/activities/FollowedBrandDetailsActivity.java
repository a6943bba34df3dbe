/*
 * Shows the catalogs of one followed brand, fetched in two requests. onCreate reads a Brand from
 * the intent and asks BrandsService for it with the selected location. On success the first
 * returned brand replaces the intent copy, and getBrandCatalogs asks TagsService for that brand's
 * catalogs. The catalogs are appended to brandCatalogs, the list the adapter shares, and the
 * header shows the brand name and count. An empty answer or a failed brand request leaves the
 * screen. The callbacks rely on initViews having created brandCatalogs, adapter and brandName, and
 * the read-all label marks every listed catalog as read in AppPreferences.
 */
package com.dorbevo.app.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.data.catalog.Catalogs;
import com.dorbevo.app.rest.services.BrandsService;
import com.dorbevo.app.rest.services.CatalogsService;
import com.dorbevo.app.rest.services.TagsService;
import com.dorbevo.app.ui.adapters.AdapterFollowedBrandCatalogs;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowedBrandDetailsActivity extends BaseAppActivity implements AdapterView.OnItemClickListener {

    /**
     * The extra under this key holds a serialized Brand object, not a bare id.
     */
    public static final String KEY_BRAND_ID = "key_brand_id";

    private ImageButton back;
    private ListView brandCatalogsListView;
    /**
     * The same List instance is handed to the adapter, so code adds to it and then calls
     * notifyDataSetChanged rather than replacing it.
     */
    private List<Catalog> brandCatalogs;
    private AdapterFollowedBrandCatalogs adapter;
    private TextView readAll;

    private TextView brandName;
    private Brand brand;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followed_details);
        getBrand();
    }

    @Override
    protected void onFilterChanged() {
    }

    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {
        back = (ImageButton) findViewById(R.id.imageButtonFollowedDetailsBack);
        back.setOnClickListener(this);
        brandName = (TextView) findViewById(R.id.textViewFollowedDetailsHeaderCount);
        brandCatalogsListView = (ListView) findViewById(R.id.listViewFollowedDetailsListView);
        brandCatalogs = new ArrayList<>();
        adapter = new AdapterFollowedBrandCatalogs(this, brandCatalogs);
        brandCatalogsListView.setAdapter(adapter);
        readAll = (TextView) findViewById(R.id.textViewFollowedCatalogsReadAll);
        readAll.setOnClickListener(this);
        brandCatalogsListView.setOnItemClickListener(this);

        ActivitySetupWrapper asw = new ActivitySetupWrapper();
        asw.hasDefaultTapBar = true;
        return asw;
    }

    private void getBrand() {
        // Callers must put a Brand under KEY_BRAND_ID, because its BrandID is read on the next
        // call.
        brand = (Brand) getIntent().getSerializableExtra(KEY_BRAND_ID);
        RestManager.getInstance()
                .getService(this, BrandsService.class)
                .getBrandById(brand.BrandID,
                        selectedLocation.latitude,
                        selectedLocation.longitude,
                        selectedLocation.countryShortName,
                        selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH),
                        new Callback<BrandsResponse>() {
                            @Override
                            public void success(BrandsResponse brandsResponse, Response response) {
                                // Only the first result is used. An empty data array leads back,
                                // as a failed request does.
                                if (brandsResponse.data.length == 0) {
                                    onBackPressed();
                                } else {
                                    // The server copy replaces the intent copy, so
                                    // getBrandCatalogs reads its BrandID from the fetched brand.
                                    brand = brandsResponse.data[0];
                                    getBrandCatalogs();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                onBackPressed();
                            }
                        });
    }

    /**
     * Fetches a brand's catalogs through CatalogsService, which unlike getBrandCatalogs sends no
     * language code. An empty result or a failure leaves the screen. Otherwise every returned
     * catalog is appended to the shared list.
     */
    private void getData(Brand brand) {
        RestManager.getInstance()
                .getService(this, CatalogsService.class)
                .getBrandCatalogs(brand.BrandID,
                        selectedLocation.countryShortName,
                        selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH),
                        new Callback<Catalogs>() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void success(Catalogs catalogs, Response response) {
                                if (catalogs.data.length == 0) {
                                    onBackPressed();
                                } else {
                                    brandCatalogs.addAll(Arrays.asList(catalogs.data));
                                    adapter.notifyDataSetChanged();
                                    // The header takes the brand name from the first catalog in
                                    // selectedLang plus the count, so three catalogs give "Name
                                    // (3)".
                                    brandName.setText(catalogs.data[0].getBrandName(selectedLang) + " (" + String.valueOf(catalogs.data.length) + ")");
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                onBackPressed();
                            }
                        });
    }

    /**
     * TagsService answers with a BrandsResponse, and only the Catalogs of its first brand are
     * listed. The brand id goes out as a String here, while the other requests pass it as a
     * number.
     */
    private void getBrandCatalogs() {
        RestManager.getInstance().getService(this, TagsService.class).getBrandCatalogs(
                String.valueOf(brand.BrandID),
                selectedLocation.countryShortName,
                selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH),
                AppPreferences.getSelectedLanguage().getLanguageCode(),
                new Callback<BrandsResponse>() {
                    @Override
                    public void success(BrandsResponse tagNamesResponse, Response response) {
                        // A null body, a null data array or an empty one all lead back.
                        if (tagNamesResponse == null || tagNamesResponse.data == null || tagNamesResponse.data.length == 0) {
                            onBackPressed();
                        } else {
                            List<Catalog> catalogs = new ArrayList<>();
                            // A null nested Catalogs array adds nothing, so the size check below
                            // leads back.
                            if (tagNamesResponse.data[0].Catalogs != null) {
                                for (Catalog catalog : tagNamesResponse.data[0].Catalogs) {
                                    catalogs.add(catalog);
                                }
                            }
                            if (catalogs == null || catalogs.size() == 0) {
                                onBackPressed();
                            } else {
                                // The catalogs are appended, so the list grows only from what this
                                // response adds.
                                brandCatalogs.addAll(catalogs);
                                adapter.notifyDataSetChanged();
                                // With two catalogs the header reads "BrandName (2)", the name
                                // coming from the first catalog in selectedLang.
                                brandName.setText(catalogs.get(0).getBrandName(selectedLang) + " (" + String.valueOf(catalogs.size()) + ")");
                            }
                        }
                    }

                    // Unlike the other requests, a failure here leaves the screen open with an
                    // empty list.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first, and the switch below only handles this
        // screen's two ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageButtonFollowedDetailsBack: {
                onBackPressed();
                break;
            }

            case R.id.textViewFollowedCatalogsReadAll: {
                // The progress dialog shown here is dismissed inside onTimer, before any read flag
                // is written.
                DialogFactory.showProgressDialog(this);
                new TimerUtil(this, 1000) {
                    @Override
                    public void onTimer() {
                        DialogFactory.dismissProgressDialog();
                        for (Catalog catalog : brandCatalogs) {
                            // type -1 is unknown: mark both as read
                            if (catalog.CatalogType != -1) {
                                // Type 2 marks an offer read and type 1 marks a catalog read. Any
                                // other type except -1 writes nothing.
                                switch (catalog.CatalogType) {
                                    case 2: {
                                        AppPreferences.setOfferRead(catalog.CatalogID);
                                        break;
                                    }

                                    case 1: {
                                        AppPreferences.setCatalogRead(catalog.CatalogID);
                                        break;
                                    }
                                }
                            } else {
                                AppPreferences.setCatalogRead(catalog.CatalogID);
                                AppPreferences.setOfferRead(catalog.CatalogID);
                            }
                        }
                    }
                };
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The left-in and right-out slide is the reverse of the animation onItemClick uses to open
        // a catalog.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent catalogDetails = new Intent(this, CatalogActivity.class);
        // The position indexes brandCatalogs directly, which works because the adapter shows that
        // same list.
        catalogDetails.putExtra("key_catalog_bundle_id", brandCatalogs.get(position).CatalogID);
        catalogDetails.putExtra("key_location_locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
        // Both the English and the Arabic locality are passed, together with the country short
        // name.
        catalogDetails.putExtra("key_location_locality_ar", selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
        catalogDetails.putExtra("key_location_country_short_name", selectedLocation.countryShortName);
        startActivity(catalogDetails);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
