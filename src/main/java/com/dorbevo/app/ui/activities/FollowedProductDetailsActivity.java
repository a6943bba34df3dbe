/*
 * Lists the catalogs tagged with one followed product tag name. onCreate calls getData, which
 * reads the tag name from the intent and asks TagsService for matching tags in the selected
 * location and language. Every TagName's catalogs are flattened into brandCatalogs, the list the
 * adapter shares, and the header shows the tag name with the total. Tapping a row opens
 * CatalogActivity on that catalog's page, passing the product id when the intent carried one.
 * getData relies on initViews having created brandName, brandCatalogs and adapter.
 */
package com.dorbevo.app.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.data.tagnames.TagName;
import com.dorbevo.app.rest.data.tagnames.TagNamesResponse;
import com.dorbevo.app.rest.services.TagsService;
import com.dorbevo.app.ui.adapters.AdapterFollowedProductCatalogs;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowedProductDetailsActivity extends BaseAppActivity implements AdapterView.OnItemClickListener {
    public static final String KEY_PRODUCT_TAGNAME = "key_product_tagname";
    /**
     * Read as an int in onItemClick, where -1 stands for absent.
     */
    public static final String KEY_PRODUCT_TAGNAME_ID = "key_product_tagname_id";
    public static final String KEY_LOCALITY = "key_locality";
    public static final String KEY_COUNTRY_SHORT_NAME = "key_country_short_name";

    private ImageButton back;
    private ListView brandCatalogsListView;
    private List<Catalog> brandCatalogs;
    private AdapterFollowedProductCatalogs adapter;
    private TextView readAll;
    private TextView brandName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followed_details);
        getData();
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
        // The adapter wraps the same list that getData fills, so additions show after
        // notifyDataSetChanged.
        adapter = new AdapterFollowedProductCatalogs(this, brandCatalogs);
        readAll = (TextView) findViewById(R.id.textViewFollowedCatalogsReadAll);
        // The read-all label is hidden on this screen, although the shared layout contains it.
        readAll.setVisibility(View.INVISIBLE);
        brandCatalogsListView.setAdapter(adapter);
        brandCatalogsListView.setOnItemClickListener(this);
        ActivitySetupWrapper asw = new ActivitySetupWrapper();
        asw.hasDefaultTapBar = true;
        return asw;
    }

    @SuppressLint("SetTextI18n")
    private void getData() {
        String productTagName = getIntent().getStringExtra(KEY_PRODUCT_TAGNAME);

        // With an empty tag name no request is made, and the header shows the name followed by
        // "(0)".
        if (TextUtils.isEmpty(productTagName)) {
            brandName.setText(productTagName + "(0)");
        } else {
            // Both success and failure dismiss this dialog.
            DialogFactory.showProgressDialog(this);
            RestManager.getInstance()
                    .getService(this, TagsService.class)
                    .getTagsByTagNames(
                            productTagName,
                            selectedLocation.countryShortName,
                            selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH),
                            AppPreferences.getSelectedLanguage().getLanguageCode(),
                            new Callback<TagNamesResponse>() {
                                @Override
                                public void success(TagNamesResponse tagNamesResponse, Response response) {
                                    DialogFactory.dismissProgressDialog();
                                    // A null or empty answer adds nothing and leaves the header as
                                    // the layout set it.
                                    if (tagNamesResponse != null
                                            && tagNamesResponse.data != null
                                            && tagNamesResponse.data.length > 0) {
                                        DialogFactory.dismissProgressDialog();
                                        int catalogsCount = 0;
                                        for (TagName tagName : tagNamesResponse.data) {
                                            for (Catalog catalog : tagName.Catalogs) {
                                                brandCatalogs.add(catalog);
                                            }
                                            // The count is summed per tag, so two tags holding 3
                                            // and 2 catalogs give "Shoes(5)". There is no space
                                            // before the parenthesis, unlike the brand screen.
                                            catalogsCount += tagName.Catalogs.length;
                                        }

                                        brandName.setText(productTagName + "(" + String.valueOf(catalogsCount) + ")");
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    DialogFactory.dismissProgressDialog();
                                }
                            });
        }
    }

    /**
     * Counts catalogs and offers across all tags. Type -1 counts toward both, 1 toward catalogs
     * only, 2 toward offers only, and any other type toward neither. For types -1, 1, 2, 2 the
     * trace gives catalogs 1 then 2, offers 1, 2 then 3, so the pair is (2, 3).
     */
    private Pair<Integer, Integer> getCatalogsOffersCount(TagNamesResponse tagNamesResponse) {
        int catalogsCount = 0, offersCount = 0;
        for (TagName tagName : tagNamesResponse.data) {
            for (Catalog catalog : tagName.Catalogs) {
                if (catalog.CatalogType == -1) {
                    catalogsCount += 1;
                    offersCount += 1;
                } else if (catalog.CatalogType == 1) {
                    catalogsCount += 1;
                } else if (catalog.CatalogType == 2) {
                    offersCount += 1;
                }
            }
        }

        return new Pair<>(catalogsCount, offersCount);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageButtonFollowedDetailsBack: {
                onBackPressed();
                break;
            }


            case R.id.textViewFollowedCatalogsReadAll: {
                DialogFactory.showProgressDialog(this);
                new TimerUtil(this, 1000) {
                    @Override
                    public void onTimer() {
                        DialogFactory.dismissProgressDialog();
                        for (Catalog catalog : brandCatalogs) {
                            // The same mapping as on the brand screen: type 2 is an offer, type 1
                            // is a catalog, -1 is both, and other types write nothing.
                            if (catalog.CatalogType != -1) {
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
        // Reverses the right-in and left-out slide that onItemClick uses when opening a catalog.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent catalogDetails = new Intent(this, CatalogActivity.class);
        catalogDetails.putExtra("key_catalog_bundle_id", brandCatalogs.get(position).CatalogID);
        // When the intent carries no product id, the default -1 keeps key_product_id out of the
        // extras.
        int productId = getIntent().getIntExtra(FollowedProductDetailsActivity.KEY_PRODUCT_TAGNAME_ID, -1);
        if (productId != -1) {
            catalogDetails.putExtra("key_product_id", productId);
        }
        // The page sent is the catalog's CurrentPage minus one, so a CurrentPage of 3 is sent as
        // 2.
        catalogDetails.putExtra("key_catalog_page", brandCatalogs.get(position).CurrentPage - 1);
        catalogDetails.putExtra("key_location_locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
        catalogDetails.putExtra("key_location_locality_ar", selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
        catalogDetails.putExtra("key_location_country_short_name", selectedLocation.countryShortName);
        startActivity(catalogDetails);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
