/*
 * Shows the stores around the selected location two ways: as clustered markers on a Google map,
 * and as a list that slides in over the map. initViews sets up the views and asks for the map.
 * onMapReady builds the cluster manager and, when a location is selected, calls getStores.
 * getStores fills the shared stores and allStores lists from either a category request or a
 * brand-name search. downloadImages then waits for the logos before populateStoresInfo updates the
 * count and hides the loader, and placeMarkers adds cluster items and fits the camera.
 * onFilterChanged clears all of this state and fetches again, while marker, info-window and list
 * taps lead to StoreDetailsActivity.
 */
package com.dorbevo.app.ui.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.categories.CategoriesResponse;
import com.dorbevo.app.rest.data.categories.Category;
import com.dorbevo.app.rest.data.stores.Store;
import com.dorbevo.app.rest.data.stores.StoresResponse;
import com.dorbevo.app.rest.services.StoresService;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.adapters.AdapterStores;
import com.dorbevo.app.ui.adapters.TagsAutocompleteAdapter;
import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.fragments.updated.CustomMarkerRenderer;
import com.dorbevo.app.ui.fragments.updated.StoreClusterItem;
import com.dorbevo.app.ui.util.BitmapsAsyncUtil;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.app.ui.util.KeyboardUtil;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the map, marker, info-window and clustering callbacks itself, so one object receives
 * map readiness, list and autocomplete taps, info-window content and cluster clicks.
 */
public class StoresUpdatedActivity extends BaseAppActivity
        implements OnMapReadyCallback
        , AdapterView.OnItemClickListener
        , GoogleMap.OnMarkerClickListener
        , GoogleMap.InfoWindowAdapter
        , GoogleMap.OnInfoWindowClickListener
        , ClusterManager.OnClusterClickListener<StoreClusterItem>
        , ClusterManager.OnClusterInfoWindowClickListener<StoreClusterItem>
        , ClusterManager.OnClusterItemClickListener<StoreClusterItem>
        , ClusterManager.OnClusterItemInfoWindowClickListener<StoreClusterItem>
{

    /**
     * Created lazily in overlay and reused; it stays the identity matrix, so the base bitmap is
     * drawn unchanged at the origin.
     */
    private Matrix matrix;
    private int imgLoaderCnt = -1;
    /**
     * Collects store positions for camera fitting; getStores and placeMarkers each replace it with
     * a fresh builder so positions from an earlier fetch do not widen the bounds.
     */
    private LatLngBounds.Builder boundsBuilder;
    private AdapterStores adapterStores;
    /**
     * Backing list of the adapter and source of the markers; it is mutated in place and followed
     * by notifyDataSetChanged so the list view stays in sync.
     */
    private List<Store> stores;
    /**
     * Receives the same stores as the stores list on each fetch and is cleared together with it.
     */
    private List<Store> allStores;
    private TextView storesCount;
    private ListView listView;
    private RelativeLayout loaderContainer;
    private AutoCompleteTextView editTextSearch;
    private ImageButton mapListSwitch;
    private ViewGroup layoutSearch;
    private FireAnalytics firebase;
    private TagsAutocompleteAdapter adapterTags;
    private ProgressLoaderInfinite autcompleteProgress;
    /**
     * Comma-separated IDs of the selected categories, built by scanSelectedCategories, for example
     * "3,7", or an empty string when none is selected.
     */
    private String selectedCategories;
    /**
     * Exists only after the list's first layout pass; onClick and onBackPressed call it, so they
     * rely on that layout having happened.
     */
    private ObjectAnimator storesListAnimator;
    /**
     * Screen width in pixels; sliding the list to this x moves it fully off screen and leaves the
     * map visible.
     */
    private float maxX;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout()
        {
            // Removed on the first call so the animator is built only once instead of on every
            // layout pass.
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // The 0 to 0 values are placeholders; onClick and onBackPressed call setFloatValues
            // with real start and end positions before every start.
            storesListAnimator = ObjectAnimator.ofFloat(listView, "x", 0, 0);
            storesListAnimator.setDuration(300);
            storesListAnimator.setInterpolator(new DecelerateInterpolator());
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            maxX = size.x;
            // The list is shown only now, after the animator and maxX exist, so the map/list
            // switch always has something to animate.
            listView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores_updated);

        getSlidingMenu().setTouchModeAbove(2);
        firebase = new FireAnalytics(this);

        showProgressDialog();

    }

    /**
     * Empties both lists and the adapter right away, removes the map markers and cluster items,
     * then fetches again; getStores does nothing without a selected location, so in that case the
     * screen stays empty.
     */
    @Override
    protected void onFilterChanged() {
        stores.clear();
        allStores.clear();
        adapterStores.notifyDataSetChanged();
        googleMap.clear();
        mClusterManager.clearItems();
        getStores();
    }

    /**
     * Holds the current logo download run so a new fetch can cancel the previous one before
     * starting.
     */
    private BitmapsAsyncUtil bitmapsAsyncUtil;

    /**
     * Builds and wires the views and returns flags telling the base activity to enable the left
     * and right menus and the default tap bar.
     */
    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {

        ActivitySetupWrapper asw = new ActivitySetupWrapper();

        boundsBuilder = new LatLngBounds.Builder();
        loaderContainer = (RelativeLayout) findViewById(R.id.layoutStoresLoaderContainer);

        showProgressDialog();
        // The map loads asynchronously; onMapReady is called later, and the map is not available
        // before then.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The pin bitmap is decoded once and shared; DP_16 and DP_40 hold pixel values converted
        // from 4 dp and 42 dp and are used by overlay.
        pinBase = BitmapFactory.decodeResource(getResources(), R.drawable.mappointer);
        DP_16 = (int) ConversionUtil.convertDpToPixel(4, this);
        DP_40 = (int) ConversionUtil.convertDpToPixel(42, this);

        searchGo = (ImageButton) findViewById(R.id.imageButtonMainSearchGo);
        menu = (ImageButton) findViewById(R.id.imageButtonMenu);
        filter = (ImageButton) findViewById(R.id.imageButtonMainFilter);
        search = (ImageButton) findViewById(R.id.imageButtonMainSearch);
        layoutSearch = (ViewGroup) findViewById(R.id.layoutMainSearch);
        editTextSearch = (AutoCompleteTextView) findViewById(R.id.editTextMainSearch);
        mapListSwitch = (ImageButton) findViewById(R.id.imageButtonStoresMapList);
        storesCount = (TextView) findViewById(R.id.textViewStoresCount);
        listView = (ListView) findViewById(R.id.listViewStores);
        // Deferred setup: the animator and maxX are created in onGlobalLayout once the list has
        // been measured.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        stores = new ArrayList<>();
        allStores = new ArrayList<>();
        // The adapter wraps the stores list itself, so later in-place changes plus
        // notifyDataSetChanged refresh the rows.
        adapterStores = new AdapterStores(this, stores);
        listView.setAdapter(adapterStores);
        listView.setOnItemClickListener(this);

        // Gives the five top-bar buttons their press animations and registers this activity with
        // them; their clicks are handled in onClick.
        InteractionUtil.getInstance().setupAnimators(searchGo, menu, filter, search
                , mapListSwitch);
        InteractionUtil.getInstance().setupListener(this, searchGo, menu, filter, search
                , mapListSwitch);

        // The keyboard's search action starts a new fetch; because the text is no longer empty,
        // getStores takes the brand-search path. Other actions return false and keep their default
        // handling.
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onFilterChanged();
                    KeyboardUtil.hideSoftKeyboard(StoresUpdatedActivity.this);
                    handled = true;
                }
                return handled;
            }
        });
        // The progress view starts invisible and is handed to the tags adapter below.
        autcompleteProgress = (ProgressLoaderInfinite) findViewById(R.id.autocompleteBrandsProgress);
        autcompleteProgress.setVisibility(View.INVISIBLE);

        // Autocomplete of brand names; picking a suggestion reaches onItemClick, which tells it
        // apart from list taps by the parent view.
        adapterTags = new TagsAutocompleteAdapter(this
                , TagsAutocompleteAdapter.TAG_TYPE.BRANDS
                , null
                , autcompleteProgress
                , null);
        editTextSearch.setAdapter(adapterTags);
        editTextSearch.setOnItemClickListener(this);

        asw.hasRightMenu = true;
        asw.hasLeftMenu = true;
        asw.hasDefaultTapBar = true;
        return asw;
    }

    private float mapZoom = 7;
    private int nonEStoresCount = 0;

    // adjustments for map marker
    private GoogleMap googleMap;
    private Bitmap pinBase;
    private int DP_16;
    private int DP_40;
    private MapFragment mapFragment;

    /**
     * Stores the map and creates the cluster manager before anything else, because
     * onFilterChanged, placeMarkers and the listeners set below all use mClusterManager.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        setUpClusterer();


        // Without a selected location, the UI settings, info-window adapter and listeners below
        // are not applied and no stores are fetched.
        if (selectedLocation != null) {

            // Centers on the selected location at zoom 6 while the stores load; placeMarkers later
            // moves the camera to fit the results.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new
                    LatLng(selectedLocation.latitude, selectedLocation.longitude), 6));

            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setMyLocationEnabled(true);
            googleMap.setBuildingsEnabled(false);

            // This activity supplies the info-window content, and clicks on markers and info
            // windows go to the cluster manager, which forwards them to the cluster callbacks at
            // the end of the class.
            this.googleMap.setInfoWindowAdapter(this);
            this.googleMap.setOnInfoWindowClickListener(mClusterManager);
            this.googleMap.setOnMarkerClickListener(mClusterManager);

            getStores();

        }
    }

    private ImageButton menu;
    private ImageButton search;
    private ImageButton filter;
    private ImageButton searchGo;

    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {
            // Which sliding menu opens depends on the language: for English the menu button
            // toggles the primary menu and the filter button shows the secondary one; otherwise
            // the two are swapped.
            case R.id.imageButtonMenu:
                if (selectedLang == Dorbevo.LANGUAGE.ENGLISH) {
                    getSlidingMenu().toggle(true);
                } else {
                    getSlidingMenu().showSecondaryMenu(true);
                }

                break;
            case R.id.imageButtonMainFilter:
                if (selectedLang == Dorbevo.LANGUAGE.ENGLISH) {
                    getSlidingMenu().showSecondaryMenu(true);
                } else {
                    getSlidingMenu().toggle(true);
                }
                break;
            case R.id.imageButtonMainSearch:

                // Fades the search bar in only when it is hidden; onBackPressed fades it out
                // again.
                if (layoutSearch.getVisibility() != View.VISIBLE) {
                    ObjectAnimator appear = ObjectAnimator.ofFloat(layoutSearch, "alpha", 0f, 1f);
                    appear.setDuration(400);
                    appear.start();
                    layoutSearch.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageButtonMainSearchGo:
                // Reuses onBackPressed; with the search bar open, that fades it out, clears the
                // text and fetches the unfiltered stores.
                onBackPressed();

                KeyboardUtil.hideSoftKeyboard(this);

                break;
            case R.id.imageButtonStoresMapList:

                // Taps are ignored while a slide is running, so the start value read from getX is
                // never taken mid-slide.
                if(!storesListAnimator.isRunning())
                {
                    // An x above 10 px means the list is slid away and the map is showing, so the
                    // list slides back to 0 and the icon switches to the map icon. Otherwise the
                    // list slides to maxX and the icon switches to the list icon.
                    if(listView.getX() > 10)
                    {
                        storesListAnimator.setFloatValues(listView.getX(), 0);
                        mapListSwitch.setImageResource(R.drawable.ic_map_grey);
                        populateStoresInfo(false);
                    }
                    else
                    {
                        storesListAnimator.setFloatValues(listView.getX(), maxX);
                        mapListSwitch.setImageResource(R.drawable.ic_list_grey);
                        populateStoresInfo(true);
                    }
                    storesListAnimator.start();
                }
                break;

        }
    }

    private void getStores() {

        // Starts from an empty builder so the bounds reflect only the stores from this fetch.
        boundsBuilder = new LatLngBounds.Builder();

        // With no selected location nothing is requested, and the loader keeps its current
        // visibility.
        if (selectedLocation != null) {
            showProgressDialog();
            // An empty search box means a request filtered by the selected categories; any text
            // means a brand-name search that is filtered again on the client.
            if (TextUtils.isEmpty(editTextSearch.getText().toString())) {

                // Must run before the request so selectedCategories reflects the current category
                // choices.
                scanSelectedCategories();

                RestManager.getInstance().getService(this, StoresService.class)
                        .getAllStores(selectedLocation.latitude, selectedLocation.longitude
                                , selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH)
                                , selectedLocation.countryShortName, null
                                , selectedCategories, null
                                , AppPreferences.getStoresOnlyOffers() ? true : null
                                , new Callback<StoresResponse>() {
                            @Override
                            public void success(StoresResponse storesResponse, Response response) {
                                stores.clear();
                                allStores.clear();
                                // Takes the stores in the order given by the response's sort, and
                                // allStores receives the same entries.
                                stores.addAll(Arrays.asList(storesResponse.sort()));
                                allStores.addAll(stores);
                                googleMap.clear();

                                // The adapter is refreshed before the logos arrive, so the list
                                // fills at once; the markers are placed only after downloadImages
                                // completes.
                                imgLoaderCnt = stores.size();
                                adapterStores.notifyDataSetChanged();
                                downloadImages();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On failure only the loader is hidden; the lists and map keep
                                // whatever they already held.
                                dismissProgressDialog();
                            }
                        });
            } else {
                RestManager.getInstance().getService(this, StoresService.class)
                        .getStoresByBrandName(editTextSearch.getText().toString()
                                , selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH)
                                , selectedLocation.countryShortName, selectedLocation.latitude
                                , selectedLocation.longitude, new Callback<StoresResponse>() {
                            @Override
                            public void success(StoresResponse storesResponse, Response response) {
                                stores.clear();
                                allStores.clear();

                                // Keeps a store when its English or Arabic brand name contains the
                                // query, ignoring case, or when it is sponsored. For example, the
                                // query "Nik" becomes "nik" and matches the brand "Nike"
                                // (lowercased to "nike"), while a non-matching brand is kept only
                                // if Sponsored is set.
                                for (Store store : storesResponse.sort()) {
                                    String brandNameEn = store.getBrandName(Dorbevo.LANGUAGE.ENGLISH).toLowerCase(Locale.ENGLISH);
                                    String brandNameAr = store.getBrandName(Dorbevo.LANGUAGE.ARABIC).toLowerCase();
                                    String query = editTextSearch.getText().toString().toLowerCase();

                                    if (brandNameEn.contains(query) || brandNameAr.contains(query) || store.Sponsored) {
                                        stores.add(store);
                                        allStores.add(store);
                                    }
                                }
                                googleMap.clear();
                                imgLoaderCnt = stores.size();
                                adapterStores.notifyDataSetChanged();
                                downloadImages();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                dismissProgressDialog();
                            }
                        });
            }
        }
    }

    /**
     * Joins the IDs of the selected categories with commas and then drops the trailing comma. For
     * example, selected IDs 3 and 7 give "3,7," and then "3,7"; with none selected the value stays
     * an empty string, not null.
     */
    private void scanSelectedCategories() {
        CategoriesResponse categoriesResponse = AppPreferences.getCategories();
        selectedCategories = "";
        for (Category category : categoriesResponse.data) {
            if (category.isSelected) {
                selectedCategories += String.valueOf(category.CategoryID) + ",";
            }
        }
        if (!TextUtils.isEmpty(selectedCategories)) {
            selectedCategories = selectedCategories.substring(0, selectedCategories.length() - 1);
        }
    }

    @Override
    protected void onDestroy() {

        // googleMap stays null if onMapReady never ran.
        if (googleMap != null) {
            googleMap.clear();
        }

        super.onDestroy();

    }

    /**
     * The loader overlay covers the screen while a request or download is in progress;
     * populateStoresInfo and the failure callbacks hide it.
     */
    private void showProgressDialog() {
        loaderContainer.setVisibility(View.VISIBLE);
    }

    private void dismissProgressDialog() {
        loaderContainer.setVisibility(View.GONE);
    }

    /**
     * Cancels any earlier download run before starting a new one; the completion callback reads
     * the stores list as it is at that moment, then updates the label and places the markers.
     */
    private void downloadImages() {
        if (bitmapsAsyncUtil != null) {
            bitmapsAsyncUtil.cancel();
        }
        bitmapsAsyncUtil = BitmapsAsyncUtil.instantiate();
        bitmapsAsyncUtil.downloadImages(stores, selectedLang, new BitmapsAsyncUtil.OnImagesLoaded() {
            @Override
            public void onImagesLoaded() {

                // Counts the stores that are not e-stores; for example, 5 stores of which 2 have
                // IsEStore set give 3.
                int cnt = 0;
                for (Store s : stores) {
                    if(!s.IsEStore)
                        cnt++;
                }

                nonEStoresCount = cnt;
                populateStoresInfo(true);
                placeMarkers();
            }
        });

    }

    /**
     * Builds a label such as "Stores (12)" from the size of the stores list. The text is posted to
     * the UI thread, because this method is also called from the download callback.
     */
    private void populateStoresInfo( boolean isMap) {

        String storesLabel = LangUtil.getString(this, R.attr.stores);

        final String storesCountInfo = storesLabel + " (" + String.valueOf(stores.size() ) + ")";

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                storesCount.setText(storesCountInfo);

                dismissProgressDialog();
            }
        });
    }

    private synchronized void loadBitmap(Store store) {

        System.out.println("StoresActivity.loadBitmap: ");
    }

    private void placeMarkers() {
        // Runs on the UI thread because it touches the map and the cluster manager.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                boundsBuilder = new LatLngBounds.Builder();

                // Each store becomes a cluster item that carries its Store, which lets
                // getInfoContents and onClusterItemInfoWindowClick reach the store data from a
                // marker.
                for (Store store : stores) {

                    LatLng ltln = new LatLng(store.Latitude , store.Longitude );
                    boundsBuilder.include(ltln);

                    StoreClusterItem item = new StoreClusterItem(ltln.latitude, ltln.longitude);
                    item.store = store;
                    mClusterManager.addItem(item);
                }

                // Sets the cluster manager as the camera listener again so it re-clusters on zoom;
                // cluster() then renders the items just added.
                googleMap.setOnCameraChangeListener(mClusterManager);
                mClusterManager.cluster();


                // LatLngBounds.Builder.build throws when no point was included, which happens when
                // the stores list is empty. In that case, or if the bounds update fails, the catch
                // falls back to the selected location at zoom 6. The padding is 5 dp.
                try {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                            boundsBuilder.build(), (int) ConversionUtil.convertDpToPixel(5, StoresUpdatedActivity.this)));
                } catch (Exception e) {
                    LatLng defaultLocation = new LatLng(selectedLocation.latitude, selectedLocation.longitude);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 6));
                }

            }
        });
    }

    private Bitmap bmOverlay;

    /**
     * Draws bmp1 full size, then scales bmp2 into an inset placed at (DP_16, DP_16), leaving DP_16
     * on the sides and top and 3 × DP_16 below, then shrinks the result to 90%. For example, a
     * 100×120 base with DP_16 = 8 gives an 84×88 inner image and a 90×108 result. bmOverlay keeps
     * the unscaled composite.
     */
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);

        if (matrix == null) {
            matrix = new Matrix();
        }

        canvas.drawBitmap(bmp1, matrix, null);
        canvas.drawBitmap(Bitmap.createScaledBitmap(bmp2,
                        bmOverlay.getWidth() - (DP_16 * 2), bmOverlay.getHeight() - (DP_16 * 4), false),
                DP_16, DP_16, null);
        return Bitmap.createScaledBitmap
                (
                        bmOverlay,
                        (int) (bmOverlay.getWidth() * 0.9f),
                        (int) (bmOverlay.getHeight() * 0.9f), false);
    }

    /**
     * Grows both dimensions by 40 px; for example, 60×80 becomes 100×120.
     */
    private Bitmap resize(Bitmap b) {
        return Bitmap.createScaledBitmap(b, b.getWidth() + 40, b.getHeight() + 40, false);
    }

    /**
     * Returns the one shared pin bitmap whatever the store.
     */
    private Bitmap getBasePin(Store store) {
        return pinBase;
    }

    /**
     * Back is handled in priority order: close the search bar if it is open, otherwise slide a
     * hidden list back into view, otherwise let the default behavior run.
     */
    @Override
    public void onBackPressed() {
        if(layoutSearch.getVisibility() == View.VISIBLE)
        {
            ObjectAnimator disappear = ObjectAnimator.ofFloat(layoutSearch, "alpha", 1f, 0f);
            disappear.setDuration(400);
            disappear.start();

                // After the 400 ms fade, onTimer hides the bar and clears the text before calling
                // onFilterChanged, so the new fetch takes the category path rather than the brand
                // search.
                new TimerUtil(StoresUpdatedActivity.this, 500) {
                    @Override
                    public void onTimer() {
                        layoutSearch.setVisibility(View.INVISIBLE);
                        editTextSearch.setText("");
                        onFilterChanged();
                    }
                };
        }
        else if(listView.getX() > 10)
        {
            storesListAnimator.setFloatValues(listView.getX(), 0);
            storesListAnimator.start();
        }
        else
            super.onBackPressed();
    }

    /**
     * List taps index into stores, which is the adapter's backing list, so position maps directly
     * to the tapped row. Any other parent is the autocomplete suggestion list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent == listView) {
            Store store = stores.get(position);

            // The same store_searched event is sent both to the app's own event endpoint and to
            // the analytics logger; the locality is always given in English.
            String store_search = "event_type=store_searched&brand_name=" + store.getBrandName(Dorbevo.LANGUAGE.ENGLISH)
                    + "&brand_id=" + store.BrandID + "&store_id=" + store.StoreID + "&locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
            firebase.SendEventToServer(StoresUpdatedActivity.this, store_search);
            Dorbevo.fb_analytics.EventLog("store_searched",
                    "brand_name", store.getBrandName(Dorbevo.LANGUAGE.ENGLISH), "locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));

            Intent storeDetail = new Intent(this, StoreDetailsActivity.class);
            storeDetail.putExtra("key_brand_id", store.BrandID);
            storeDetail.putExtra("key_brand_logo_url", store.BrandLogo);
            // The whole Store object goes into the intent under "key_store_id", so Store must be
            // serializable or parcelable for putExtra to accept it.
            storeDetail.putExtra("key_store_id", store);
            startActivity(storeDetail);

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            System.out.println("StoresUpdatedActivity.onItemClick");
            // A picked suggestion fires the search action on the text field, which the editor
            // listener turns into onFilterChanged and a brand search.
            editTextSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    // GOOGLE MAPS CLUSTER
    private ClusterManager<StoreClusterItem> mClusterManager;

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker-click behavior.
        return false;
    }

    /**
     * Set in onClusterItemClick and read in getInfoContents; the map reports the click before it
     * builds the info window, so the window shows the tapped store.
     */
    private StoreClusterItem clickedMarker;

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null when no store item was clicked, which leaves the map to draw its default
        // contents.
        View view = null;
        if (clickedMarker != null && clickedMarker.store != null) {
            Store store = clickedMarker.store;
            view = LayoutInflater.from(this)
                    .inflate(R.layout.map_store_info_window, (ViewGroup) mapFragment.getView(), false);
            ImageView logo = (ImageView) view.findViewById(R.id.imageViewInfoWindowLogo);
            TextView brandName = (TextView) view.findViewById(R.id.textViewInfoWindowBrandName);
            TextView address = (TextView) view.findViewById(R.id.textViewInfoWindowAddress);
            TextView openingHours = (TextView) view.findViewById(R.id.textViewInfoWindowOpeningHours);
            TextView distance = (TextView) view.findViewById(R.id.textViewInfoWindowDistance);

            // The logo is read only from the local cache file named after the brand ID; when that
            // file is missing, the layout's default image stays in place.
            File file = new File(Dorbevo.getInstance().getFilesDir(), "DorbevoLogoCache/" + store.BrandID + ".jpg");
            String fileName = file.getAbsolutePath();

            if (file.exists()) {
                logo.setImageBitmap(BitmapFactory.decodeFile(fileName));
            }

            brandName.setText(store.getBrandName(selectedLang));

            String addressValue = store.getAddress(selectedLang);
            if (!TextUtils.isEmpty(addressValue)) {
                address.setText(addressValue);
            }

            if (!TextUtils.isEmpty(store.getTimings(selectedLang))) {
                openingHours.setText(store.getTimings(selectedLang));
            }

            // Builds a line such as "Distance: 2.5 km", using the df formatter for the distance
            // value; the two lines built below follow the same pattern, for example "Offers: 3 |
            // Catalogs: 2".
            String distanceVal = LangUtil.getString(this, R.attr.distance);
            distanceVal += ": ";
            distanceVal += df.format(store.Distance);
            distanceVal += " ";
            distanceVal += LangUtil.getString(this, R.attr.km);
            distance.setText(distanceVal);

            TextView offersCatalogs = (TextView) view.findViewById(R.id.textViewInfoWindowBrandsOffers);

            String offCats = LangUtil.getString(this, R.attr.offers);
            offCats += ": ";
            offCats += String.valueOf(store.OffersQuantity);
            offCats += " | ";
            offCats += LangUtil.getString(this, R.attr.catalogs);
            offCats += ": ";
            offCats += String.valueOf(store.CatalogsQuantity);
            offersCatalogs.setText(offCats);
        }
        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, so only the inner contents come from
        // getInfoContents.
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    private void setUpClusterer() {
        // Initialize the manager with the context and the map.
        // (Activity extends context, so we can pass 'this' in the constructor.)
        mClusterManager = new ClusterManager<StoreClusterItem>(this, googleMap);

        // The cluster manager listens for camera changes so it can re-cluster on zoom, and for
        // marker clicks so it can pass them to the cluster and item callbacks registered below.
        googleMap.setOnCameraChangeListener(mClusterManager);

        googleMap.setOnMarkerClickListener(mClusterManager);

        mClusterManager.setRenderer(new CustomMarkerRenderer(this, googleMap, mClusterManager));

        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    @Override
    public boolean onClusterClick(Cluster<StoreClusterItem> cluster) {
        // Fits the camera to every item in the tapped cluster with 66 dp of padding; returning
        // true consumes the click so the default marker behavior does not also run.
        final LatLngBounds.Builder builder = LatLngBounds.builder();
        for (StoreClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }

        final LatLngBounds bounds = builder.build();

        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                bounds, (int) ConversionUtil.convertDpToPixel(66, StoresUpdatedActivity.this)));

        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<StoreClusterItem> cluster) {

    }

    @Override
    public boolean onClusterItemClick(StoreClusterItem storeClusterItem) {
        // store clicked marker
        clickedMarker = storeClusterItem;
        // Returning false lets the default behavior go ahead and show the info window, which
        // getInfoContents fills from clickedMarker.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(StoreClusterItem storeClusterItem) {
        // Logs the same store_searched event as a list tap and opens the store details screen for
        // the store behind the tapped info window.
        Store store = storeClusterItem.store;

        String store_search = "event_type=store_searched&brand_name=" + store.getBrandName(Dorbevo.LANGUAGE.ENGLISH)
                + "&brand_id=" + store.BrandID + "&store_id=" + store.StoreID + "&locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
        firebase.SendEventToServer(StoresUpdatedActivity.this, store_search);
        Dorbevo.fb_analytics.EventLog("store_searched",
                "brand_name", store.getBrandName(Dorbevo.LANGUAGE.ENGLISH), "locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));

        Intent storeDetail = new Intent(this, StoreDetailsActivity.class);
        storeDetail.putExtra("key_brand_id", store.BrandID);
        storeDetail.putExtra("key_brand_logo_url", store.BrandLogo);
        storeDetail.putExtra("key_store_id", store);
        storeDetail.putExtra("key_brand_id", store.BrandID);
        storeDetail.putExtra("key_brand_logo_url", store.BrandLogo);
        storeDetail.putExtra("key_store_id", store);

        startActivity(storeDetail);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
