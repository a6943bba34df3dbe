/*
 * Lists followed products and refreshes their counts. Each onResume builds a new adapter over the
 * one products list, reloads the list from AppPreferences, shows a progress dialog and starts a
 * chain of TagsService requests. Each success stores the catalog and offer counts on its product
 * and requests the previous index, so the chain runs from the last item down to index 0. The chain
 * ends after index 0, on the first failure, or when the fragment has lost its activity; at that
 * point it dismisses the dialog and refreshes the list. Unfollowing reruns the whole reload, and a
 * tap opens the product's details.
 */
package com.dorbevo.app.ui.fragments.updated;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.products.Product;
import com.dorbevo.app.rest.data.tagnames.TagNamesResponse;
import com.dorbevo.app.rest.services.TagsService;
import com.dorbevo.app.ui.activities.BaseAppActivity;
import com.dorbevo.app.ui.activities.FollowedProductDetailsActivity;
import com.dorbevo.app.ui.activities.ProductsActivity;
import com.dorbevo.app.ui.adapters.AdapterFollowedProducts;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The followed products page of FollowedActivity: the products kept in preferences, with their
 * catalog and offer counts fetched again on every resume.
 */
public class FragmentFollowedProducts extends Fragment implements AdapterView.OnItemClickListener,
        AdapterFollowedProducts.OnProductUnfollow {

    private ListView listView;
    private View bottomDivider;
    /**
     * One list instance for the fragment's life, cleared and refilled in place and passed to every
     * new adapter.
     */
    private final List<Product> products = new ArrayList<>();
    private AdapterFollowedProducts adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_brand, container, false);
        listView = (ListView) view.findViewById(R.id.listViewFollowedBrands);
        bottomDivider = view.findViewById(R.id.viewBottomDivider);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter and listener are set on every resume, not only on the first.
        adapter = new AdapterFollowedProducts(getActivity(), products, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initData();
    }

    private void initData() {
        products.clear();
        products.addAll(Arrays.asList(AppPreferences.getProducts().data));
        adapter.notifyDataSetChanged();
        // The divider shows only under a non-empty list.
        bottomDivider.setVisibility(products.isEmpty() ? View.GONE : View.VISIBLE);

        if (!products.isEmpty()) {
            DialogFactory.showProgressDialog(getActivity());
            // one request at a time, from the last product down to the first
            loadCounts(products.size() - 1);
        }
    }

    private void loadCounts(final int i) {
        // This is the single exit of the chain. i reaches -1 after index 0 (three products request
        // 2, 1, 0 and then stop), a failure passes -1, and a missing activity means the fragment
        // was detached and no further request can be made.
        if (i < 0 || i >= products.size() || getActivity() == null) {
            DialogFactory.dismissProgressDialog();
            adapter.notifyDataSetChanged();
            return;
        }
        final Product product = products.get(i);
        RestManager.getInstance().getService(getActivity(), TagsService.class)
                .getTagsByTagNames(product.Name, product.CountryShortName,
                        product.getLocality(Dorbevo.LANGUAGE.ENGLISH),
                        AppPreferences.getSelectedLanguage().getLanguageCode(),
                        new Callback<TagNamesResponse>() {
                            @Override
                            public void success(TagNamesResponse tagNamesResponse, Response response) {
                                Pair<Integer, Integer> counts = ProductsActivity.getCatalogsOffersCount(tagNamesResponse);
                                // The pair's first value is the catalog count and its second the
                                // offer count; both are written onto the product held in the list.
                                product.catalogsQuantity = counts.first;
                                product.offersQuantity = counts.second;
                                loadCounts(i - 1);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Products not yet reached keep the counts they were loaded with
                                // from preferences.
                                loadCounts(-1);
                            }
                        });
    }

    @Override
    public void onProductUnfollow(Product product) {
        // Reloads the list from preferences and refetches every count.
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Product product = products.get(i);
        Intent productDetails = new Intent(getActivity(), FollowedProductDetailsActivity.class);
        productDetails.putExtra(FollowedProductDetailsActivity.KEY_PRODUCT_TAGNAME, product.Name);
        productDetails.putExtra(FollowedProductDetailsActivity.KEY_PRODUCT_TAGNAME_ID, product.Id);
        // Both the English and the Arabic locality are passed.
        productDetails.putExtra(BaseAppActivity.KEY_LOCATION_LOCALITY, product.getLocality(Dorbevo.LANGUAGE.ENGLISH));
        productDetails.putExtra(BaseAppActivity.KEY_LOCATION_LOCALITY_AR, product.getLocality(Dorbevo.LANGUAGE.ARABIC));
        productDetails.putExtra(BaseAppActivity.KEY_LOCATION_COUNTRY_SHORT_NAME, product.CountryShortName);
        startActivity(productDetails);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
