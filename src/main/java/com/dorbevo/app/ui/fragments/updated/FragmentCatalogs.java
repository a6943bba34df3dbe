/*
 * Shows a two-column staggered grid of catalogs loaded page by page from the catalogs service, in
 * one of three modes: featured, new or sorted. The mode is set by instantiate() and kept in the
 * arguments; initData() builds the adapter over the shared catalogs list and starts getData(),
 * which sends featured requests to getFeatured() and otherwise asks for the next page. Both
 * request paths append to the same list, advance currentPage and clear hasMore when the server
 * gives no next link. reset() starts a fresh search or filter, and clicks open CatalogActivity and
 * send analytics events.
 */
package com.dorbevo.app.ui.fragments.updated;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.localytics.LocalyticsUtil;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.data.catalog.Catalogs;
import com.dorbevo.app.rest.data.categories.CategoriesResponse;
import com.dorbevo.app.rest.data.categories.Category;
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.services.CatalogsService;
import com.dorbevo.app.ui.activities.CatalogActivity;
import com.dorbevo.app.ui.activities.MainActivity;
import com.dorbevo.app.ui.adapters.AdapterRecycleViewCatalogs;
import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentCatalogs extends Fragment implements CatalogClickListener,SwipeRefreshLayout.OnRefreshListener {
    /**
     * The type is stored by ordinal, so reordering FRAGMENT_CATALOG_TYPE changes which mode a
     * restored fragment gets.
     */
    private static final String KEY_FRAGMENT_CATALOG_TYPE = "key_fragment_catalog_type";
    public static final int PER_PAGE = 100;

    private View view;
    private StaggeredGridLayoutManager gridLayoutManager;
    private AdapterRecycleViewCatalogs adapterGridViewCatalog;
    private ProgressLoaderInfinite loader;
    private String selectedCategories;
    private RecyclerView gridView;
    private int currentPage = 1;
    private List<Catalog> catalogs;
    private boolean hasMore = true;
    /**
     * Counts the queries reset() has started; an answer to an earlier query is dropped.
     */
    private int query;
    private DorbevoLocation location;
    private String keyword;
    private FRAGMENT_CATALOG_TYPE fragmentCatalogType;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private FireAnalytics firebase;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The type is set both on the field, for immediate use, and in the arguments, so that a
     * fragment recreated by the system can get it back in onCreate.
     */
    public static FragmentCatalogs instantiate(FRAGMENT_CATALOG_TYPE type) {
        FragmentCatalogs fragment = new FragmentCatalogs();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FRAGMENT_CATALOG_TYPE, type.ordinal());
        fragment.setArguments(bundle);
        fragment.fragmentCatalogType = type;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // values()[ordinal] maps the stored int back, e.g. 2 gives SORTED.
            fragmentCatalogType = FRAGMENT_CATALOG_TYPE.values()[b.getInt(KEY_FRAGMENT_CATALOG_TYPE)];
        }

        firebase = new FireAnalytics(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_catalogs, container, false);
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        gridView = (RecyclerView) view.findViewById(R.id.recyclerViewFragmentCatalogs);
        loader = (ProgressLoaderInfinite) view.findViewById(R.id.progressLoaderInfiniteFragmentCatalogs);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshMain);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_kl_main));
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * The adapter wraps the same list that the callbacks append to, so a notify call is all it
     * takes to show new items; the list is created only once so that it survives a later call.
     */
    public void initData() {
        location = AppPreferences.getAppLocation();
        scanSelectedCategories();

        if (catalogs == null) {
            catalogs = new ArrayList<>();
        }


        adapterGridViewCatalog = new AdapterRecycleViewCatalogs(getActivity(), catalogs, this);

        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridView.setHasFixedSize(false);
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setAdapter(adapterGridViewCatalog);

        // The first page is requested only after the grid and adapter exist, because the callbacks
        // notify that adapter.
        getData();


    }

    /**
     * The type is recovered from the arguments here as well, because reset() can reach this method
     * before onCreate has set the field.
     */
    private void getData() {
        if(fragmentCatalogType ==null){
            if(getArguments()==null)
                return;
            fragmentCatalogType = FRAGMENT_CATALOG_TYPE.values()[getArguments().getInt(KEY_FRAGMENT_CATALOG_TYPE)];
        }
        // Once the last page has loaded, a call only refreshes the items already shown and sends
        // no request.
        if (!hasMore) {
            adapterGridViewCatalog.notifyItemRangeChanged(0, catalogs.size());
            return;
        }
        //if there is no keyword then we would get featured catalogs
        if (fragmentCatalogType == FRAGMENT_CATALOG_TYPE.FEATURED &&
                TextUtils.isEmpty(keyword)) {
            getFeatured();
            return;
        }

        scanSelectedCategories();

        // SORTED sends the user's sort preference with its underscores removed, e.g. A_B becomes
        // "AB"; other modes send their own name in lower case, e.g. NEW becomes "new".
        String sortBy = (fragmentCatalogType == FRAGMENT_CATALOG_TYPE.SORTED) ?
                AppPreferences.getSortBy().name().replace("_", "") :
                fragmentCatalogType.name().toLowerCase(Locale.ENGLISH);

        // The preference ordinal is shifted to start at 1; a result of 3 is sent as null, so that
        // the parameter is left out.
        int catalogOrOffer = AppPreferences.getCatalogVsOffer().ordinal() + 1;
        // The query counter is captured here so that the callback can tell whether reset() has
        // started a newer query in the meantime.
        final int sentQuery = query;

        RestManager.getInstance().getService(getActivity(), CatalogsService.class).getNew(
                sortBy, (float) location.latitude, (float) location.longitude,
                location.countryShortName, location.getLocality(), (catalogOrOffer == 3) ? null
                        : catalogOrOffer, AppPreferences.getSelectedLanguage().getLanguageCode(),
                TextUtils.isEmpty(keyword) ? selectedCategories : null,
                keyword, currentPage, PER_PAGE, new Callback<Catalogs>() {
                    @Override
                    public void success(Catalogs catalogs, Response response) {
                        if (sentQuery != query)
                            return;
                        DialogFactory.dismissProgressDialog();
                        if (catalogs != null) {
                            if (loader != null)
                                loader.setVisibility(View.GONE);

                            for (int i = 0; i != catalogs.data.length; i++) {
                                FragmentCatalogs.this.catalogs.add(catalogs.data[i]);
                            }
                            // No pagination block means this was the only page; a next link means
                            // that currentPage now points to the next page.
                            if (catalogs.meta.pagination == null) {
                                hasMore = false;
                            } else {
                                Map<String, String> links = catalogs.meta.pagination.links;
                                if (links != null && links.get("next") != null) {
                                    currentPage++;
                                } else
                                    hasMore = false;

                                // Each success starts the next page straight away, so this path
                                // keeps fetching pages one after another until no next link comes
                                // back.
                                if (hasMore)
                                    getData();
                            }
                            adapterGridViewCatalog.notifyDataSetChanged();
                        } else
                            loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loader.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The loader is looked up again if it is missing, because this path can run before initViews
     * has stored it.
     */
    private void getFeatured() {
        if (loader == null && view != null)
            loader = (ProgressLoaderInfinite) view.findViewById(R.id.progressLoaderInfiniteFragmentCatalogs);

        scanSelectedCategories();


        int catalogVsOffer = AppPreferences.getCatalogVsOffer().ordinal() + 1;
        final int sentQuery = query;

        RestManager.getInstance().getService(getActivity(), CatalogsService.class)
                .getFeatured(null, (float) location.latitude, (float) location.longitude,
                        location.countryShortName, location.getLocality(), (catalogVsOffer == 3) ? null
                                : catalogVsOffer, AppPreferences.getSelectedLanguage().getLanguageCode(),
                        null, null, currentPage, PER_PAGE, new Callback<Catalogs>() {
                            @Override
                            public void success(Catalogs catalogs, Response response) {
                                if (sentQuery != query)
                                    return;
                                DialogFactory.dismissProgressDialog();
                                if (catalogs != null) {
                                    if (loader != null)
                                        loader.setVisibility(View.GONE);

                                    for (int i = 0; i != catalogs.data.length; i++) {
                                        FragmentCatalogs.this.catalogs.add(catalogs.data[i]);
                                        // Items are announced one at a time, so the grid animates
                                        // each new position instead of redrawing the whole list.
                                        adapterGridViewCatalog.notifyItemInserted(FragmentCatalogs.this.catalogs.size() - 1);
                                    }

                                    // Unlike getData's callback, this one does not fetch the next
                                    // page itself; it only advances currentPage, so the next page
                                    // loads on the next call.
                                    if (catalogs.meta.pagination == null) {
                                        hasMore = false;
                                    } else {
                                        Map<String, String> links = catalogs.meta.pagination.links;
                                        if (links != null && links.size() != 0 && links.get("next") != null) {
                                            currentPage++;
                                        } else
                                            hasMore = false;
                                    }
                                } else
                                    loader.setVisibility(View.GONE);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                loader.setVisibility(View.GONE);
                            }
                        });
    }

    /**
     * The IDs of the selected categories are joined with commas and the trailing comma is trimmed,
     * e.g. selected IDs 3 and 7 give "3,7,", then "3,7". With none selected the result is "".
     */
    private void scanSelectedCategories() {
        CategoriesResponse categoriesResponse = AppPreferences.getCategories();
        selectedCategories = "";
        for (Category cat : categoriesResponse.data) {
            if (cat.isSelected) {
                selectedCategories += cat.CategoryID + ",";
            }
        }
        if (!TextUtils.isEmpty(selectedCategories))
            selectedCategories = selectedCategories.substring(0, selectedCategories.length() - 1);
    }

    @Override
    public void onCatalogClick(int position) {
        Intent catalogDetails = new Intent(getActivity(), CatalogActivity.class);
        // The position indexes the same list the adapter shows, so it is valid only while that
        // list has not been cleared by reset().
        catalogDetails.putExtra("key_catalog_bundle_id", catalogs.get(position).CatalogID);
        //set catalog page to be ( page - 1 )
        catalogDetails.putExtra("key_catalog_page", catalogs.get(position).CurrentPage - 1);

        //CHECK IF THIS CLICK CAME FROM FEATURED CATALOGS
        if (fragmentCatalogType== FRAGMENT_CATALOG_TYPE.FEATURED){
            Catalog featured_catalog =catalogs.get(position);

            // The event is built as a query string with the English brand, catalog and locality
            // names; the values are not URL-encoded.
            String params = "event_type=featured_catalog&brand_name="+featured_catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH)+"&brand_id="+featured_catalog.BrandID+"&catalog_name="
                    +featured_catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH)+"&catalog_id="+featured_catalog.CatalogID+
                    "&locality="+ LocalyticsUtil.getLocalityNameByLocality(AppPreferences.getAppLocation().getLocality(Dorbevo.LANGUAGE.ENGLISH));

            firebase.SendEventToServer(getActivity(),params);

            Dorbevo.fb_analytics.EventLog("featured_catalog","brand_name",featured_catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH)
                    ,"catalog_name",featured_catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH)
                    ,"locality",LocalyticsUtil.getLocalityNameByLocality(AppPreferences.getAppLocation().getLocality(Dorbevo.LANGUAGE.ENGLISH)));

        }


        // This check is separate from the featured one, so a featured click made during a search
        // sends both events.
        if (!TextUtils.isEmpty(this.keyword)){
            Catalog searched_catalog =catalogs.get(position);

            String params = "event_type=catalog_searched&brand_name="+searched_catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH)+"&brand_id="+searched_catalog.BrandID+"&catalog_name="
                    +searched_catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH)+"&catalog_id="+searched_catalog.CatalogID+
                    "&locality="+ LocalyticsUtil.getLocalityNameByLocality(AppPreferences.getAppLocation().getLocality(Dorbevo.LANGUAGE.ENGLISH));

            firebase.SendEventToServer(getActivity(),params);

            Dorbevo.fb_analytics.EventLog("catalog_searched","brand_name",searched_catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH)
                    ,"catalog_name",searched_catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH)
                    ,"locality",LocalyticsUtil.getLocalityNameByLocality(AppPreferences.getAppLocation().getLocality(Dorbevo.LANGUAGE.ENGLISH)));

        }

        getActivity().startActivity(catalogDetails);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The counter goes up before anything else, so an answer already on its way for the old query
     * is dropped. The null checks let this run before the views and adapter exist.
     */
    public void reset(String keyword) {

        this.location = AppPreferences.getAppLocation();
        this.currentPage = 1;
        this.query++;
        this.keyword = keyword;
        if (catalogs != null)
            catalogs.clear();
        this.hasMore = true;
        if (loader != null)
            loader.setVisibility(View.VISIBLE);
        if (adapterGridViewCatalog != null)
            adapterGridViewCatalog.notifyDataSetChanged();
        getData();

    }

    @Override
    public void onRefresh() {
        // The cast assumes the host is MainActivity; any exception, including a failed cast, is
        // caught and printed, and the refresh spinner then keeps showing.
        try {
            ((MainActivity) getActivity()).onFilterChanged();
            // The spinner is hidden after a fixed delay, not when the reload finishes, because
            // onFilterChanged gives no completion signal here.
            new TimerUtil(getActivity(), 200) {
                @Override
                public void onTimer() {

                    swipeRefreshLayout.setRefreshing(false);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New constants must go at the end, because saved arguments refer to these values by ordinal.
     */
    public static enum FRAGMENT_CATALOG_TYPE {
        FEATURED, NEW, SORTED
    }
}
