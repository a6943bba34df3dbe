/*
 * Lets the user search products by keyword and follow or unfollow the results for the inherited
 * selectedLocation. A search starts from the keyboard's search action or from picking an
 * autocomplete suggestion. It logs analytics, shows a progress dialog and calls the products
 * service, whose results are refilled into the list the adapter displays. Follow taps come back
 * through onProductFollow, which finds the product by id. Following first fetches tag data to fill
 * in locality, catalog and offer counts and brand ids before storing the product. Unfollowing
 * stamps the locality and removes the stored follow at once.
 */
package com.dorbevo.app.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.data.products.Product;
import com.dorbevo.app.rest.data.products.ProductsResponse;
import com.dorbevo.app.rest.data.tagnames.TagName;
import com.dorbevo.app.rest.data.tagnames.TagNamesResponse;
import com.dorbevo.app.rest.services.ProductsService;
import com.dorbevo.app.rest.services.TagsService;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.adapters.AdapterProducts;
import com.dorbevo.app.ui.adapters.TagsAutocompleteAdapter;
import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.app.ui.util.KeyboardUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductsActivity extends BaseAppActivity implements AdapterProducts.OnProductFollow, AdapterView.OnItemClickListener {
    public static final String KEY_BRANDS = "key_brands";

    private ImageButton back;
    private ListView listView;
    private AutoCompleteTextView editTextSearch;
    private AdapterProducts adapterProducts;
    private TagsAutocompleteAdapter adapterSearch;
    private ProgressLoaderInfinite autocompleteProgress;

    /**
     * This exact list instance is handed to the adapter in initViews, so results must be changed
     * in place (clear and addAll) rather than by reassigning the field, or the list view would
     * keep drawing the old list.
     */
    private List<Product> filteredProducts;

    private FireAnalytics firebase;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        init();
    }

    @Override
    protected void onFilterChanged() {

    }

    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {
        ActivitySetupWrapper asw = new ActivitySetupWrapper();
        asw.hasRightMenu = false;
        asw.hasLeftMenu = false;
        asw.hasDefaultTapBar = false;
        // Views, adapters and analytics are created here rather than in onCreate, and the search,
        // click and follow callbacks below depend on these fields being set.
        firebase = new FireAnalytics(ProductsActivity.this);
        autocompleteProgress = (ProgressLoaderInfinite) findViewById(R.id.autocompleteProductsProgress);
        // INVISIBLE rather than GONE keeps the loader's layout space reserved while it is hidden.
        autocompleteProgress.setVisibility(View.INVISIBLE);
        editTextSearch = (AutoCompleteTextView) findViewById(R.id.editTextSearchProducts);
        adapterSearch = new TagsAutocompleteAdapter(this, TagsAutocompleteAdapter.TAG_TYPE.PRODUCTS, null, autocompleteProgress, null);
        editTextSearch.setAdapter(adapterSearch);

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query; returning false for any other action
                // leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadProduct();
                    KeyboardUtil.hideSoftKeyboard(ProductsActivity.this);
                    editTextSearch.dismissDropDown();
                    return true;
                }
                return false;
            }
        });
        // Picking a suggestion runs onItemClick, which searches with the field's text.
        editTextSearch.setOnItemClickListener(this);
        back = (ImageButton) findViewById(R.id.imageButtonProductsBack);
        back.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listViewProducts);
        filteredProducts = new ArrayList<>();
        adapterProducts = new AdapterProducts(this, filteredProducts, this);
        listView.setAdapter(adapterProducts);
        return asw;
    }

    private void init() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageButtonProductsBack:
                onBackPressed();
                break;
        }
    }

    private void loadProduct() {
        // The analytics event uses the search text exactly as typed and the English locality of
        // the current location.
        String event_proSearch = "event_type=product_searched&product_name="+  editTextSearch.getText().toString() +"&locality="+  selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
        firebase.SendEventToServer(ProductsActivity.this,event_proSearch);
        Dorbevo.fb_analytics.EventLog("product_searched","product_name",editTextSearch.getText().toString(),"locality",selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));

        DialogFactory.showProgressDialog(ProductsActivity.this);
        // The keyword is read from the field again at call time; results arrive asynchronously in
        // one of the two callbacks, and each one closes the progress dialog.
        RestManager.getInstance().getService(this, ProductsService.class).getProductByKeyword(editTextSearch.getText().toString(), new Callback<ProductsResponse>() {
            @Override
            public void success(ProductsResponse productsResponse, Response response) {
                DialogFactory.dismissProgressDialog();
                // Each successful search replaces the previous results instead of appending to
                // them.
                filteredProducts.clear();
                filteredProducts.addAll(Arrays.asList(productsResponse.data));
                adapterProducts.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the dialog is closed, so the list keeps showing the previous
                // results.
                DialogFactory.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onProductFollow(int id, boolean followProduct) {
        // Linear lookup by Id in the current results; if no product matches, the tap has no
        // effect.
        Product product = null;

        for (Product curProduct : filteredProducts)
            if (curProduct.Id == id) {
                product = curProduct;
                break;
            }

        if (product != null) {
            // Following is asynchronous: the follow is stored and the list refreshed only after
            // the tag request succeeds.
            if (followProduct)
                loadAdditionalData(product);
            else {
                // A search result carries no locality: it is stamped as on follow, so the stored
                // follow of this city and its topic are found.
                product.setLocality(selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                product.setLocality_ar(selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
                AppPreferences.unfollowProduct(product, true);
                if(product!=null){
                    // The event reports the first brand id, or "0" when the product has none.
                    String brand_id = "0";
                    if (product.brandIds.length!=0) {
                        brand_id = "" + product.brandIds[0];
                    }
                    String event_product_unFollow = "event_type=unfollow_product&product_name=" + product.Name + "&product_id=" + product.Id + "&brand_id=" + brand_id + "&country_code=" + product.CountryShortName;
                    firebase.SendEventToServer(ProductsActivity.this, event_product_unFollow);
                }
                // Redraws the rows so the follow state shown matches the stored state.
                adapterProducts.notifyDataSetChanged();
            }
        }
    }

    /**
     * Queries tags by product name, country, English locality and app language. Only a non-null,
     * non-empty data array leads to anything being stored. Otherwise the dialog closes and the
     * product stays unfollowed in storage.
     */
    private void loadAdditionalData(final Product product) {
        DialogFactory.showProgressDialog(ProductsActivity.this);
        RestManager.getInstance().getService(this, TagsService.class).getTagsByTagNames(product.Name, selectedLocation.countryShortName, selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH), AppPreferences.getSelectedLanguage().getLanguageCode(), new Callback<TagNamesResponse>() {
            @Override
            public void success(TagNamesResponse tagNamesResponse, Response response) {
                DialogFactory.dismissProgressDialog();
                if (tagNamesResponse != null && tagNamesResponse.data != null && tagNamesResponse.data.length > 0) {
                    Pair<Integer, Integer> catalogsOffersCount = getCatalogsOffersCount(tagNamesResponse);
                    product.CountryShortName = selectedLocation.countryShortName;
                    product.setLocality(selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                    product.setLocality_ar(selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
                    product.catalogsQuantity = catalogsOffersCount.first;
                    product.offersQuantity = catalogsOffersCount.second;
                    product.brandIds = getBrandIds(tagNamesResponse);
                    AppPreferences.followProduct(product, true);

                    // The explanatory dialog appears once; the flag is set right after it is
                    // built, so later follows skip it.
                    if (!AppPreferences.getFollowProductInfoShown()) {
                        new DialogConfirmationFactory(ProductsActivity.this)
                                .withMessage(LangUtil.getString(ProductsActivity.this, R.attr.message_product_follow))
                                .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                                .build(null);
                        AppPreferences.setFollowProductInfoShown();
                    }
                    if(product!=null){
                        String brand_id = "0";
                        if (product.brandIds.length!=0) {
                            brand_id = "" + product.brandIds[0];
                        }
                        String event_productFollow = "event_type=follow_product&product_name="+ product.Name +"&product_id="+ product.Id +"&brand_id="+ brand_id +"&country_code="+ product.CountryShortName;
                        firebase.SendEventToServer(ProductsActivity.this,event_productFollow);
                    }
                    adapterProducts.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogFactory.dismissProgressDialog();
            }
        });
    }

    /**
     * Counts catalogs and offers across every catalog of every tag. Type -1 counts toward both
     * totals, 1 only toward catalogs, 2 only toward offers, and any other type is ignored.
     * Example: types -1, 1, 2 and 5 give (2, 2). It is public and static, so it is usable without
     * an instance.
     */
    public static Pair<Integer, Integer> getCatalogsOffersCount(TagNamesResponse tagNamesResponse) {
        int catalogsCount = 0;
        int offersCount = 0;
        for (TagName tagName : tagNamesResponse.data) {
            for (Catalog catalog : tagName.Catalogs) {
                if (catalog.CatalogType == -1) {
                    ++catalogsCount;
                    ++offersCount;
                } else if (catalog.CatalogType == 1)
                    ++catalogsCount;
                else if (catalog.CatalogType == 2)
                    ++offersCount;
            }
        }
        return new Pair<>(catalogsCount, offersCount);
    }

    /**
     * Collects the distinct BrandID values through a HashSet, so duplicates collapse and the array
     * order follows set iteration, not response order. Example: brand ids 7, 3 and 7 give a
     * two-element array holding 3 and 7. Because of this, brandIds[0] in the follow events is not
     * necessarily the first brand in the response.
     */
    private int[] getBrandIds(TagNamesResponse tagNamesResponse) {
        Set<Integer> brandIds = new HashSet<>();
        for (TagName tagName : tagNamesResponse.data) {
            for (Catalog catalog : tagName.Catalogs) {
                brandIds.add(catalog.BrandID);
            }
        }
        int[] brandIdsArray = new int[brandIds.size()];
        List<Integer> enlistedBrandIds = new ArrayList<>();
        enlistedBrandIds.addAll(brandIds);
        // The set is copied into a list only so it can be indexed while each Integer is unboxed
        // into the array.
        for (int i = 0; i != enlistedBrandIds.size(); ++i) {
            brandIdsArray[i] = (int) enlistedBrandIds.get(i);
        }
        return brandIdsArray;
    }

    private void filterProducts() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the reverse slide after leaving, mirroring the slide used when moving forward.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // By the time this listener runs, AutoCompleteTextView has already replaced the field text
        // with the chosen suggestion, so the search uses that suggestion.
        loadProduct();
        KeyboardUtil.hideSoftKeyboard(ProductsActivity.this);
    }
}
