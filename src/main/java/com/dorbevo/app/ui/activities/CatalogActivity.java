/*
 * Shows one catalog as swipeable full-screen page images, with a two-column grid of the same pages
 * as an alternate view, a slide-up info panel and a list of the brand's phone numbers. onCreate
 * fetches the catalog by the id in the intent, and the fetch callback runs initData. initData
 * builds every page URL, sets up the pager and grid, and starts initBrand, whose own request fills
 * the phone list, the test-drive button and the follow state. Bookmark and follow icons are
 * recomputed from AppPreferences on each page change and in onResume. Leaving through back may
 * first close the phone list or offer a one-time follow prompt; otherwise it reports time spent in
 * buckets and clears the static entry timestamp.
 */
package com.dorbevo.app.ui.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eftimoff.viewpagertransformers.DepthPageTransformer;
import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.localytics.LocalyticsUtil;
import com.dorbevo.app.localytics.attrs.CATALOG_VIEWED;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.rest.data.brands.Telephone;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.data.catalog.SingleCatalogResponse;
import com.dorbevo.app.rest.services.BrandsService;
import com.dorbevo.app.rest.services.CatalogsService;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.adapters.AdapterAutoCompleteCatalogs;
import com.dorbevo.app.ui.adapters.AdapterCatalogPager;
import com.dorbevo.app.ui.adapters.AdapterRecycleViewCatalogDetails;
import com.dorbevo.app.ui.custom.ExtendedViewPager;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.app.ui.fragments.updated.CatalogClickListener;
import com.dorbevo.app.ui.fragments.updated.ImageDetailFragment;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Pager page changes, list item clicks and grid clicks through onCatalogClick all come back here,
 * and each one either refreshes the page counters or moves the pager to a position.
 */
public class CatalogActivity extends BaseAppActivity implements ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener, CatalogClickListener {
    private static final String TAG = CatalogActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before initData checks whether the first page's addon animation should
     * be started by hand.
     */
    private static final long SCROLLING_TIME_INTERVAL = 500;
    /**
     * Zero-based page to open at, read in initData; -1 or absent means the first page.
     */
    public static final String KEY_CATALOG_PAGE = "key_catalog_page";
    public static final String KEY_CATALOG_ID = "key_catalog_id";
    /**
     * The catalog id is read from this extra in onCreate and again in onResume when a reload is
     * retried.
     */
    public static final String KEY_CATALOG_BUNDLE_ID = "key_catalog_bundle_id";
    public static final String KEY_PRODUCT_ID = "key_product_id";
    /**
     * When true, tapping the brand logo or name goes back instead of opening the brand screen.
     */
    public static final String KEY_LAST_STOP = "key_last_stop";
    /**
     * Static, so it outlives any one instance of the activity: onCreate sets it only while it is
     * -1, so a recreated activity keeps the first entry time. onBackPressed resets it to -1
     * whenever it leaves.
     */
    private static long enteringTime = -1;
    private ExtendedViewPager viewPager;
    private ImageButton back;
    private ImageView brandLogo;
    private TextView brandName;
    private TextView catalogName;
    private ImageButton save;
    private ImageButton follow;
    private ImageButton gridViewSwitcher;
    private ImageButton testDrive;
    private TextView pageSelectedInfo;
    private ImageButton info;
    private ImageButton share;
    private ImageButton call;
    private ImageButton stores;
    // info modal and its' properties
    private ViewGroup infoModal;
    private TextView infoModalBrandName;
    private TextView infoModalCatalogName;
    private TextView infoModalActivePage;
    private TextView infoModalValidUntil;
    private ImageButton infoModalClose;
    /**
     * Id taken from the intent in onCreate; -1 when the extra is missing.
     */
    private int catalogId;
    private AdapterCatalogPager fragmentPagerAdapter;
    /**
     * Image URL of every page, in order: index i holds page i + 1, and its length is the page
     * count shown in the counters.
     */
    private String[] imagesUrls;
    /**
     * Holds the same array object as imagesUrls, not a copy, so the pager adapter sees exactly the
     * pages the counters count.
     */
    private String[] imagesUrlsViewPager;
    private String[] imagesUrlsGridView;
    private Brand brand;
    private Catalog catalog;
    /**
     * Height of the info panel, measured once in onGlobalLayoutListener; the close animation adds
     * it to the panel's top to park the panel below view.
     */
    private int infoModalHeight = 0;
    /**
     * Mirrors the follow icon. checkIfFollowed sets it from stored follows, and the follow button
     * flips it.
     */
    private boolean isFollowed = false;
    private boolean isLastStop = false;
    /**
     * Backing list of the grid adapter; it stays empty until the grid is first shown, and then
     * populateGrid fills it.
     */
    private List<String> urlsList;
    private RecyclerView gridView;
    private AdapterRecycleViewCatalogDetails adapterGridView;
    private FireAnalytics firebase;

    // phone numbers
    private ListView phoneNumbers;
    private ImageButton phoneNumbersClose;
    private LinearLayout phoneNumbersLayout;
    /**
     * Lines of the form "label: number", in the same order as brand.Telephones, so a list position
     * is also an index into that array.
     */
    private ArrayList<String> phoneNumbersValues;
    private AdapterAutoCompleteCatalogs adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        // Only the first instance sets the time, so recreating the activity does not restart the
        // clock.
        if (enteringTime == -1) {
            enteringTime = System.currentTimeMillis();
        }

        /* init firebase */
        firebase = new FireAnalytics(this);
        // A new instance holds no catalog. The id comes from the intent, and loadCatalog calls
        // initData from its success callback once the data arrives.
        if (catalog == null) {
            Log.d("FBId", "------------------onCreate: catalog null");
            catalogId = getIntent().getIntExtra(KEY_CATALOG_BUNDLE_ID, -1);
            Log.d("FBId", "------------------catalogId =" + catalogId);
            loadCatalog(catalogId);
        } else {
            initData();
        }
    }

    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {
        viewPager = (ExtendedViewPager) findViewById(R.id.viewPagerCatalog);
        back = (ImageButton) findViewById(R.id.imageButtonCatalogBack);
        brandLogo = (ImageView) findViewById(R.id.imageViewCatalogLogo);
        brandName = (TextView) findViewById(R.id.textViewCatalogBrandName);
        catalogName = (TextView) findViewById(R.id.textViewCatalogCatalogName);
        follow = (ImageButton) findViewById(R.id.imageButtonCatalogFollow);
        save = (ImageButton) findViewById(R.id.imageButtonCatalogSave);
        gridViewSwitcher = (ImageButton) findViewById(R.id.imageButtonCatalogGridPage);
        testDrive = (ImageButton) findViewById(R.id.imageButtonCatalogTestDrive);
        pageSelectedInfo = (TextView) findViewById(R.id.textViewCatalogSelectedPage);
        info = (ImageButton) findViewById(R.id.imageButtonCatalogTapBarInfo);
        share = (ImageButton) findViewById(R.id.imageButtonCatalogTapBarShare);
        call = (ImageButton) findViewById(R.id.imageButtonCatalogTapBarCall);
        stores = (ImageButton) findViewById(R.id.imageButtonCatalogTapBarStores);
        gridView = (RecyclerView) findViewById(R.id.gridViewCatalog);

        // info modal
        infoModal = (ViewGroup) findViewById(R.id.layoutCatalogInfoModal);
        // The panel's height is only known after layout, so a one-shot layout listener measures it
        // and parks the panel out of view.
        infoModal.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        infoModalBrandName = (TextView) findViewById(R.id.textViewCatalogInfoBrandName);
        infoModalCatalogName = (TextView) findViewById(R.id.textViewCatalogInfoName);
        infoModalActivePage = (TextView) findViewById(R.id.textViewCatalogInfoCount);
        infoModalValidUntil = (TextView) findViewById(R.id.textViewCatalogInfoValidUntil);
        infoModalClose = (ImageButton) findViewById(R.id.imageButtonCatalogInfoClose);
        // phone numbers
        phoneNumbersLayout = (LinearLayout) findViewById(R.id.listViewPhoneNumbersLayout);
        phoneNumbersClose = (ImageButton) findViewById(R.id.imageButtonCatalogNumbersClose);
        phoneNumbers = (ListView)findViewById(R.id.listViewPhoneNumbers);
        phoneNumbersValues = new ArrayList<>();
        // The adapter shares phoneNumbersValues, so initBrand only has to append to that list and
        // call notifyDataSetChanged.
        adapter = new AdapterAutoCompleteCatalogs(this, phoneNumbersValues, selectedLang);
        phoneNumbers.setAdapter(adapter);
        // Picking a number logs a call event and opens the dialer on the number at the same
        // position in brand.Telephones. This works because the list was built from that array in
        // order.
        phoneNumbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* firebase call begin*/
                String event_call = "event_type=call&" +
                        "brand_name=" + catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                        "brand_id=" + catalog.BrandID + "&" +
                        "locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                firebase.SendEventToServer(CatalogActivity.this, event_call);
                Dorbevo.fb_analytics.EventLog("call", "brand_name", catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                                                                                "locality",selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                /* firebase call end*/
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the number in the dialer; the user still has to place
                // the call.
                callIntent.setData(Uri.parse("tel:" + brand.Telephones[position].Number));
                startActivity(callIntent);
                // The list is closed after a pick, so returning to the screen shows the catalog
                // again.
                phoneNumbersLayout.setVisibility(View.GONE);
            }
        });
        // init more animators
        InteractionUtil.getInstance().setupAnimators(back, gridViewSwitcher,
                testDrive, info, share, call, brandLogo, brandName,
                phoneNumbersClose);
        // Every view passed here has a matching case in onClick, so adding a new clickable view
        // means adding it both here and there.
        InteractionUtil.getInstance().setupListener(this, back, save,
                follow, gridViewSwitcher, testDrive, info,
                share, call, stores, brandLogo, brandName, infoModalClose, phoneNumbersClose);
        ActivitySetupWrapper activitySetupWrapper = new ActivitySetupWrapper();
        activitySetupWrapper.hasDefaultTapBar = false;
        activitySetupWrapper.hasLeftMenu = false;
        activitySetupWrapper.hasRightMenu = false;
        return activitySetupWrapper;
    }

    /**
     * Requires catalog to be set. It builds the page URLs, configures the pager, header, info
     * panel and grid, restores the start page and bookmark state, starts the brand request and
     * marks the catalog as read.
     */
    @SuppressLint("SetTextI18n")
    private void initData() {
        isLastStop = getIntent().getBooleanExtra(KEY_LAST_STOP, false);

        // init image urls
        imagesUrls = new String[catalog.TotalPages];
        // Pages are numbered from 1 in the file names: with TotalPages 3 and ImagesPath "P", the
        // URLs are P1.jpg, P2.jpg and P3.jpg. With TotalPages 0 the array is empty.
        for (int i = 0; i != catalog.TotalPages; i++) {
            imagesUrls[i] = catalog.ImagesPath + String.valueOf(i + 1) + ".jpg";
        }

        // share image urls with the other pages
        imagesUrlsViewPager = imagesUrls;
        imagesUrlsGridView = new String[0];

        Log.d("SSEvent", "Catalog-----------------------------id: " + catalog.CatalogID);
        Log.d("SSEvent", "Catalog-----------------------------name: " + catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH));
        // init fragment view pager
        fragmentPagerAdapter = new AdapterCatalogPager(getFragmentManager(),
                imagesUrlsViewPager,
                catalog.Addons,
                catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                catalog.BrandID + "",
                catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH),
                catalog.CatalogID + "");
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // The pager keeps up to five pages on each side of the current one alive, so nearby pages
        // are ready when swiped to.
        viewPager.setOffscreenPageLimit(5);
        // The first argument, true, asks the pager to draw pages in reverse order, which the depth
        // transform needs.
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        // set principal pager's info
        int catalogPage = getIntent().getIntExtra(KEY_CATALOG_PAGE, -1);
        // The counter is 1-based while the pager is 0-based: with intent page 2 and ten images,
        // the pager opens at index 2 and the counter reads "3/10".
        if (catalogPage != -1) {
            viewPager.setCurrentItem(catalogPage);
            pageSelectedInfo.setText(String.valueOf(catalogPage + 1) + "/" + String.valueOf(imagesUrls.length));
        } else {
            pageSelectedInfo.setText("1/" + String.valueOf(imagesUrls.length));
        }

        // Storing the start page on the catalog object lets fetchBrandStore pass it along with the
        // catalog.
        catalog.catalogPage = catalogPage;

        // catalog info
        Picasso.with(this).load(catalog.BrandLogo).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(brandLogo, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
        brandName.setText(catalog.getBrandName(selectedLang));
        catalogName.setText(catalog.getCatalogName(selectedLang));

        // info modal
        infoModalBrandName.setText(catalog.getBrandName(selectedLang));
        infoModalCatalogName.setText(catalog.getCatalogName(selectedLang));
        infoModalValidUntil.setText(LangUtil.getString(this, R.attr.valid_until) + ": " + catalog.ValidToShort);
        // Reads the pager's current item, which already reflects the setCurrentItem call above.
        infoModalActivePage.setText(String.valueOf(viewPager.getCurrentItem() + 1) + "/" + String.valueOf(catalog.TotalPages));

        // grid view
        urlsList = new ArrayList<>();
        adapterGridView = new AdapterRecycleViewCatalogDetails(this, urlsList, this);
        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setAdapter(adapterGridView);
        // The grid stays hidden until the grid button is tapped.
        gridView.setVisibility(View.GONE);
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView's idle state, so the grid items are refreshed only after
                // a scroll has come to rest.
                if (newState == 0) {
                    adapterGridView.notifyItemRangeChanged(0, imagesUrls.length - 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // init bookmark
        if (catalog.catalogPage != -1) {
            checkIfSaved(catalog.catalogPage);
            viewPager.setCurrentItem(catalog.catalogPage);

        } else {
            checkIfSaved(0);
        }

        // The brand request is asynchronous; phone numbers, the test-drive button and the follow
        // state only appear when it succeeds.
        initBrand(catalog);

        // mark catalog in cache as read
        if(catalog.CatalogType != -1) {
            switch(catalog.CatalogType) {
                case 1:
                    AppPreferences.setCatalogRead(catalog.CatalogID);
                    break;
                case 2:
                    AppPreferences.setOfferRead(catalog.CatalogID);
                    break;
            }
        }
        else {
            AppPreferences.setCatalogRead(catalog.CatalogID);
            AppPreferences.setOfferRead(catalog.CatalogID);
        }

        // For catalogs with an e-store, the stores button loses its click listener and is drawn at
        // half opacity.
        if (catalog.HasEStore) {
            stores.setOnClickListener(null);
            stores.setAlpha(0.5f);
        }

        // The pager fires no onPageSelected for the first page it shows, so when the first addon
        // sits on page 1 and the pager shows page 1, a delayed call starts that page's addon
        // animation. This only checks Addons[0], so the addons are assumed to be sorted by page.
        if (catalog.Addons != null &&
                catalog.Addons.length > 0 &&
                catalog.Addons[0].page_number == 1) {
            new TimerUtil(this, SCROLLING_TIME_INTERVAL) {
                @Override
                public void onTimer() {
                    // The check is repeated when the timer fires, so a swipe made during the delay
                    // does not play page 0's addon on another page.
                    if (viewPager.getCurrentItem() == 0)
                        onPageSelected(0);
                }
            };
        }
    }

    /**
     * Bookmarks are kept per page. The icon turns inactive and stops taking clicks only when a
     * saved entry has both this catalog's id and this exact page. Saving page 2 therefore leaves
     * page 3 bookmarkable. Null entries are skipped.
     */
    private void checkIfSaved(final int page) {
        boolean savedAny = false;
        Catalog[] saved = AppPreferences.getCatalogs().data;
        for (Catalog aSaved : saved) {
            if (aSaved != null &&
                    aSaved.CatalogID == catalog.CatalogID &&
                    aSaved.catalogPage == page) {
                save.setImageResource(R.drawable.ic_bookmark_inactive);
                save.setOnClickListener(null);
                savedAny = true;
                break;
            }
        }
        // With no match, the bookmark becomes clickable again and leads through onClick to
        // fetchBrandStore.
        if (!savedAny) {
            save.setImageResource(R.drawable.ic_bookmark_white);
            save.setOnClickListener(this);
        }
    }

    /**
     * If the catalog or the selected location is missing, it only dismisses the progress dialog.
     * Otherwise it requests the brand by id, sending the location's coordinates, the catalog's
     * country and its English locality.
     */
    private void initBrand(Catalog catalog) {
        // set brand info
        if (catalog == null || selectedLocation == null) {
            DialogFactory.dismissProgressDialog();
            return;
        } else {
            RestManager.getInstance().getService(CatalogActivity.this, BrandsService.class).getBrandById(catalog.BrandID, selectedLocation.latitude, selectedLocation.longitude, catalog.CountryShortName, catalog.getLocality(Dorbevo.LANGUAGE.ENGLISH), new retrofit.Callback<BrandsResponse>() {
                @Override
                public void success(BrandsResponse brandsResponse, Response response) {
                    DialogFactory.dismissProgressDialog();
                    // Only the first brand returned is used. An empty or null response leaves
                    // brand null, and the call button then shows the "n/a" dialog.
                    if (brandsResponse != null && brandsResponse.data.length != 0) {
                        brand = brandsResponse.data[0];
                        // The test-drive button shows only when the brand has TestInfo.
                        if (brand.TestInfo == null) {
                            testDrive.setVisibility(View.GONE);
                        } else {
                            testDrive.setVisibility(View.VISIBLE);
                        }
                        if (brand.Telephones != null && brand.Telephones.length > 0) {
                            // init phone numbers
                            for (Telephone phone : brand.Telephones) {
                                // Each entry is built as label followed by ": " and the number,
                                // for example "Main: 123".
                                String phoneItem = "";
                                String phoneLabel = phone.getLabel(selectedLang);
                                phoneItem += phoneLabel;
                                phoneItem += ": " + phone.Number;
                                phoneNumbersValues.add(phoneItem);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // check if brand followed
                        checkIfFollowed(brand.BrandID);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure brand stays null, so the follow, call and store actions have no
                    // brand to work with.
                    DialogFactory.dismissProgressDialog();
                }
            });
        }
    }

    /**
     * A stored follow counts only if its brand id matches and its English locality equals the
     * selected one, ignoring case. Following a brand in one locality does not show it as followed
     * in another. With no selected location, the brand is treated as not followed.
     */
    private void checkIfFollowed(int brandId) {
        boolean followedAny = false;
        BrandsResponse followedBrands = AppPreferences.getFollowedBrands();
        if (selectedLocation != null) {
            for (Brand aFollowBrand : followedBrands.data) {
                if (aFollowBrand != null &&
                        aFollowBrand.BrandID == brandId &&
                        selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH).equalsIgnoreCase(aFollowBrand.getLocality(Dorbevo.LANGUAGE.ENGLISH))) {
                    follow.setImageResource(R.drawable.ic_follow_inactive);
                    followedAny = true;
                    isFollowed = true;
                    break;
                }
            }
        }
        if (!followedAny) {
            follow.setImageResource(R.drawable.ic_dorbevo_white);
            isFollowed = false;
        }
    }

    /**
     * On success the catalog is stored and the screen is built. If any exception is thrown during
     * that setup, the progress dialog is dismissed and tryToReload is set, so onResume tries
     * again. A network failure is handled the same way.
     */
    private void loadCatalog(int catalogId) {
        RestManager.getInstance().getService(this, CatalogsService.class).getCatalogByCatalogId(catalogId, new retrofit.Callback<SingleCatalogResponse>() {
            @Override
            public void success(SingleCatalogResponse singleCatalogResponse, Response response) {
                try {
                    catalog = singleCatalogResponse.data;
                    initData();
                    // The bookmark is checked again against the pager's actual current item after
                    // setup.
                    checkIfSaved(viewPager.getCurrentItem());
                    tryToReload = false;
                } catch (Exception e) {
                    DialogFactory.dismissProgressDialog();
                    tryToReload = true;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogFactory.dismissProgressDialog();
                tryToReload = true;
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Updates both counters in 1-based form, recomputes the bookmark for the new page and starts
     * the addon animation of that page's fragment. For example, position 4 of 12 shows "5/12".
     */
    @Override
    public void onPageSelected(int position) {
        pageSelectedInfo.setText(String.valueOf(position + 1) + "/" + String.valueOf(imagesUrls.length));
        infoModalActivePage.setText(String.valueOf(position + 1) + "/" + String.valueOf(imagesUrls.length));
        checkIfSaved(position);
        ((ImageDetailFragment)fragmentPagerAdapter.instantiateItem(viewPager, position)).playAddonAnimation();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Runs once: the listener removes itself first, because each later layout pass would otherwise
     * push the panel down by another full height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            infoModal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            infoModalHeight = infoModal.getHeight();
            // Parks the modal one full height below its laid-out position; the info button
            // moves it up to that position and close back down here, however often each is tapped.
            infoModal.setY(infoModal.getY() + infoModalHeight);
            infoModal.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Opens the save screen with the brand, the whole catalog object under the key
     * "key_catalog_name", and the current zero-based page.
     */
    private void fetchBrandStore() {
        Intent intent = new Intent(this, SaveCatalogActivity.class);
        intent.putExtra("key_brand", brand);
        intent.putExtra("key_catalog_name", catalog);
        intent.putExtra("key_catalog_page", viewPager.getCurrentItem());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Set when a catalog load fails or throws, cleared when a load succeeds. It lets onResume
     * retry the load only after a failure.
     */
    private boolean tryToReload = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (catalog == null && tryToReload) {
            Log.d("SSEvent", "------------------onResume: catalog null");
            loadCatalog(getIntent().getIntExtra(KEY_CATALOG_BUNDLE_ID, -1));
        } else {
            checkCatalog();
        }
    }

    /**
     * Each check runs only when its data has loaded: follow needs the brand, and the bookmark
     * needs the catalog.
     */
    private void checkCatalog() {
        if (brand != null) {
            checkIfFollowed(brand.BrandID);
        }
        if (catalog != null) {
            checkIfSaved(viewPager.getCurrentItem());
        }
    }

    /**
     * Appends every page URL and notifies each insertion on its own. The grid button calls this
     * only while the list is empty, so pages are never added twice.
     */
    private void populateGrid() {
        for (int i = 0; i != imagesUrls.length; i++) {
            urlsList.add(imagesUrls[i]);
            adapterGridView.notifyItemInserted(i);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageButtonCatalogBack:
                onBackPressed();
                break;
            case R.id.imageViewCatalogLogo:
            case R.id.textViewCatalogBrandName:
                // As the last stop of a navigation chain, the brand header goes back instead of
                // opening another brand screen.
                if (isLastStop) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(this, BrandActivity.class);
                    intent.putExtra("key_brand_id", catalog.BrandID);
                    intent.putExtra("key_brand_logo_url", catalog.BrandLogo);
                    intent.putExtra("key_location_locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                    intent.putExtra("key_location_locality_ar", selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
                    intent.putExtra("key_location_country_short_name", selectedLocation.countryShortName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.imageButtonCatalogFollow:
                // Starts a 600 ms TimerUtil whose onTimer dismisses the progress dialog.
                new TimerUtil(CatalogActivity.this, 600) {
                    @Override
                    public void onTimer() {
                        DialogFactory.dismissProgressDialog();
                    }
                };
                if (isFollowed) {
                    if (selectedLocation != null && brand != null) {
                        // The brand is stamped with the selected locality before being stored.
                        // checkIfFollowed matches stored follows on that locality, so the stored
                        // follow has to carry it.
                        brand.setLocality(selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                        brand.setLocality_ar(selectedLocation.getLocalityAr());
                        Log.d("BCName", "--------------------------locality: " + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                    }
                    AppPreferences.unfollowBrand(brand, true);
                    follow.setImageResource(R.drawable.ic_dorbevo_white);
                    isFollowed = false;
                    if(brand != null) {
                        // firebase unfollowBrand begin
                        String event_brandUnFollow = "event_type=unfollow_brand&" +
                                "brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                                "brand_id=" + brand.BrandID;
                        firebase.SendEventToServer(CatalogActivity.this, event_brandUnFollow);
                        // firebase unfollowBrand end
                    }
                } else {
                    // The flag is set before saving, so the icon and the flag agree even if the
                    // first-follow dialog below is shown.
                    isFollowed = true;
                    if (selectedLocation != null && brand != null) {
                        brand.setLocality(selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                        brand.setLocality_ar(selectedLocation.getLocalityAr());
                        Log.d("BCName", "--------------------------locality: " + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                    }
                    AppPreferences.followBrand(brand, true);
                    follow.setImageResource(R.drawable.ic_follow_inactive);
                    // show follow message if launched for first time
                    if(!AppPreferences.getFollowInfoShown()) {
                        new DialogConfirmationFactory(this).withMessage(LangUtil.getString(this, R.attr.message_follow).replace("{brandName}", brand.getBrandName(selectedLang))).withType(DialogConfirmationFactory.DialogType.GENERAL_OK).build(null);
                        AppPreferences.setFollowInfoShown();
                    }
                    if(brand != null) {
                        // firebase followBrand begin
                        String event_brandFollow = "event_type=follow_brand&" +
                                "brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                                "brand_id=" + brand.BrandID;
                        firebase.SendEventToServer(CatalogActivity.this, event_brandFollow);
                        // firebase followBrand end
                    }
                }
                break;
            case R.id.imageButtonCatalogSave:
                fetchBrandStore();
                break;
            case R.id.imageButtonCatalogGridPage:
                // Going to the grid hides the pager and counter, and fills the grid the first
                // time. Going back resets the pager to page 0 and calls onPageSelected(0) by hand.
                // The pager fires no selection callback when it is already on page 0, so without
                // that call the counters, bookmark and addon would not refresh.
                if (viewPager.getVisibility() == View.VISIBLE) {
                    viewPager.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    pageSelectedInfo.setVisibility(View.INVISIBLE);
                    if (urlsList.size() == 0) {
                        populateGrid();
                    }
                } else {
                    viewPager.setVisibility(View.VISIBLE);
                    pageSelectedInfo.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(0);
                    onPageSelected(0);
                    gridView.setVisibility(View.GONE);
                }
                break;
            case R.id.imageButtonCatalogTestDrive:
                // Opens the test-drive screen with the catalog's brand and the selected location.
                // The "distance" extra is sent as an empty string.
                Intent testDriveIntent = new Intent(this, TestDriveActivity.class);
                testDriveIntent.putExtra("key_brand_id", catalog.BrandID);
                testDriveIntent.putExtra("distance", "");
                testDriveIntent.putExtra("key_brand_logo_url", catalog.BrandLogo);
                testDriveIntent.putExtra("key_catalog_id", catalog.CatalogID);
                testDriveIntent.putExtra("key_catalog_name", catalog.getCatalogName(selectedLang));
                testDriveIntent.putExtra("key_location_locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                testDriveIntent.putExtra("key_location_locality_ar", selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
                testDriveIntent.putExtra("key_location_country_short_name", selectedLocation.countryShortName);
                startActivity(testDriveIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.imageButtonCatalogTapBarInfo:
                // Animates the panel's y from its parked position back to its laid-out top,
                // sliding it into view.
                ObjectAnimator.ofFloat(infoModal, "y", infoModal.getY(), infoModal.getTop()).start();
                break;
            case R.id.imageButtonCatalogTapBarShare:
                // Uses the same URL pattern as initData: pager index 0 maps to file 1.jpg.
                String url = catalog.ImagesPath + String.valueOf(viewPager.getCurrentItem() + 1) + ".jpg";
                prepareBitmap(url);
                break;
            case R.id.imageButtonCatalogTapBarCall:
                // With no brand or no numbers an "n/a" dialog is shown. With one number the dialer
                // opens straight away, and with several the phone list appears.
                if(brand != null &&
                        brand.Telephones != null &&
                        brand.Telephones.length > 0) {
                    if(brand.Telephones.length == 1) {
                        /* firebase call begin*/
                        String event_call = "event_type=call&" +
                                "brand_name=" + catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                                "brand_id=" + catalog.BrandID + "&" +
                                "locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                        firebase.SendEventToServer(CatalogActivity.this, event_call);
                        Dorbevo.fb_analytics.EventLog("call", "brand_name", catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                                                                    "locality",selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                        /* firebase call end*/
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + brand.Telephones[0].Number));
                        startActivity(callIntent);
                        break;
                    }
                    else {
                        phoneNumbersLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                else {
                    new DialogConfirmationFactory(this).withType(DialogConfirmationFactory.DialogType.GENERAL_OK).withMessage("n/a").build(null);
                }

                break;
            // Logs a stores-around-you event, then opens the nearby-stores screen with the
            // selected location and the loaded brand.
            case R.id.imageButtonCatalogTapBarStores:
                // firebase stores around you begin
                String event_storeAY = "event_type=stores_around_you&" +
                        "brand_name=" + catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                        "brand_id=" + catalog.BrandID + "&" +
                        "catalog_id=" + catalog.CatalogID + "&" +
                        "catalog_name=" + catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                        "locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                firebase.SendEventToServer(CatalogActivity.this, event_storeAY);
                Dorbevo.fb_analytics.EventLog("stores_around_you", "brand_name", catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                        "catalog name", catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH),"locality",selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                // firebase stores around you end
                Intent nearbyStoresIntent = new Intent(this, NearbyStoresActivity.class);
                nearbyStoresIntent.putExtra("key_location_locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                nearbyStoresIntent.putExtra("key_location_locality_ar", selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
                nearbyStoresIntent.putExtra("key_location_country_short_name", selectedLocation.countryShortName);
                nearbyStoresIntent.putExtra("brand", brand);
                startActivity(nearbyStoresIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.imageButtonCatalogNumbersClose:
                phoneNumbersLayout.setVisibility(View.GONE);
                break;
            case R.id.imageButtonCatalogInfoClose:
                // Slides the panel back to one full height below its top, the same spot
                // onGlobalLayoutListener parked it at.
                ObjectAnimator.ofFloat(infoModal, "y", infoModal.getY(), infoModal.getTop() + infoModalHeight).start();
                break;
            default:
                break;
        }
    }

    /**
     * Shares as text. The subject is "catalog - brand". The body is HTML with the image link, the
     * localized share title and subtitle and both store links, each section separated by <p>.
     * Html.fromHtml turns the body into styled text for EXTRA_TEXT, then a share event is logged
     * and a chooser titled with the subject opens.
     */
    private void shareTextUrl(String imageUrl) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/jpeg");
        Spanned spanned = Html.fromHtml("");
        String subject = "";
        subject += catalog.getCatalogName(selectedLang);
        subject += " - ";
        subject += catalog.getBrandName(selectedLang);
        String title = subject;
        // The subject extra is set before the HTML is appended, so it holds only the catalog and
        // brand names.
        share = share.putExtra(Intent.EXTRA_SUBJECT, subject);
        subject += "<p>";
        subject += "<a href=" + imageUrl + ">" + imageUrl + "</a>";
        subject += "<p>";
        subject += LangUtil.getString(this, R.attr.share_title);
        subject += "<p>";
        subject += LangUtil.getString(this, R.attr.share_subtitle);
        subject += "<p>";
        String gPlayUrl = getResources().getString(R.string.google_play_link);
        subject += (LangUtil.getString(this, R.attr.google_play) + "<a href=" + gPlayUrl + ">" + gPlayUrl + "</a>");
        subject += "<p>";
        String appStoreUrl = getResources().getString(R.string.app_store_link);
        subject += (LangUtil.getString(this, R.attr.app_store) + "<a href=" + appStoreUrl + ">" + appStoreUrl + "</a>");
        spanned = Html.fromHtml(subject);
        share.putExtra(android.content.Intent.EXTRA_TEXT, spanned);
        /* firebase catalog shared begin*/
        String event_catalogShare = "event_type=catalog_shared&" +
                "brand_name=" + catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                "brand_id=" + catalog.BrandID + "&" +
                "catalog_id=" + catalog.CatalogID + "&" +
                "catalog_name=" + catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                "locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);

        firebase.SendEventToServer(CatalogActivity.this, event_catalogShare);
        Dorbevo.fb_analytics.EventLog("catalog_shared", "brand_name", catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                                                                "catalog name", catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH),
                                                                "locality",selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));

        /* firebase catalog shared end*/
        startActivity(Intent.createChooser(share, title));
    }

    /**
     * Builds the same HTML body as shareTextUrl and returns it as a string instead of sending it.
     */
    private String getShareSubject(String imageUrl) {
        String subject = "";
        subject += catalog.getCatalogName(selectedLang);
        subject += " - ";
        subject += catalog.getBrandName(selectedLang);
        subject += "<p>";
        subject += "<a href=" + imageUrl + ">" + imageUrl + "</a>";
        subject += "<p>";
        subject += LangUtil.getString(this, R.attr.share_title);
        subject += "<p>";
        subject += LangUtil.getString(this, R.attr.share_subtitle);
        subject += "<p>";
        String gPlayUrl = getResources().getString(R.string.google_play_link);
        subject += (LangUtil.getString(this, R.attr.google_play) + "<a href=" + gPlayUrl + ">" + gPlayUrl + "</a>");
        subject += "<p>";
        String appStoreUrl = getResources().getString(R.string.app_store_link);
        subject += (LangUtil.getString(this, R.attr.app_store) + "<a href=" + appStoreUrl + ">" + appStoreUrl + "</a>");
        return subject;
    }

    /**
     * Plain-text form of the share body, separated by blank lines, used by shareCatalog next to
     * the attached image. It runs: names, blank line, the image URL, blank line, title, blank
     * line, subtitle, blank line, the first store label with its link on the next line, blank
     * line, then the second store label and link.
     */
    private String getShareSubjectPlain(String imageUrl) {
        String subject = "";
        subject += catalog.getCatalogName(selectedLang);
        subject += " - ";
        subject += catalog.getBrandName(selectedLang);
        subject += "\n";
        subject += "\n" + imageUrl + "\n";
        subject += "\n";
        subject += LangUtil.getString(this, R.attr.share_title);
        subject += "\n";
        subject += "\n";
        subject += LangUtil.getString(this, R.attr.share_subtitle);
        subject += "\n";
        subject += "\n";
        String gPlayUrl = getResources().getString(R.string.google_play_link);
        subject += (LangUtil.getString(this, R.attr.google_play) + "\n" + gPlayUrl);
        subject += "\n";
        subject += "\n";
        String appStoreUrl = getResources().getString(R.string.app_store_link);
        subject += (LangUtil.getString(this, R.attr.app_store) + "\n" + appStoreUrl);
        return subject;
    }

    /**
     * Downloads the page on a new thread, because Android does not allow network I/O on the main
     * thread. It decodes the image, re-encodes it as a JPEG at quality 100 and writes it to
     * external storage. Any exception is only printed, so no share sheet appears.
     */
    private void prepareBitmap(final String imageUrl) {
        new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imageUrl);
                    final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);

                    conn.connect();

                    InputStream imageStream = conn.getInputStream();

                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // The file is named from the brand and catalog ids, for example brand 7 and
                    // catalog 42 give "7_42_share.jpg". Sharing the same catalog again overwrites
                    // that file, because FileOutputStream truncates it.
                    final File imageFile = new File(Environment.getExternalStorageDirectory() + File.separator + String.valueOf(catalog.BrandID) + "_" +String.valueOf(catalog.CatalogID)+ "_share.jpg");
                    imageFile.createNewFile();
                    FileOutputStream fileOutput = new FileOutputStream(imageFile);
                    fileOutput.write(bytes.toByteArray());
                    fileOutput.close();
                    imageStream.close();
                    conn.disconnect();

                    // Starting the share activity has to happen on the UI thread, so control goes
                    // back there once the file is written.
                    CatalogActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareCatalog(imageFile, imageUrl);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds a share with the catalog and brand names as subject, the plain-text body as text and
     * the downloaded image as a content URI. It logs a share event and opens a chooser.
     */
    private void shareCatalog(File imageFile, String imageUrl) {
        DialogFactory.dismissProgressDialog();
        System.out.println(imageFile);
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/jpeg");
        String subject = "";
        subject += catalog.getCatalogName(selectedLang);
        subject += " - ";
        subject += catalog.getBrandName(selectedLang);
        share = share.putExtra(Intent.EXTRA_SUBJECT, subject);
        // FileProvider only returns a URI when this authority matches a provider declared in the
        // manifest whose paths cover external storage.
        Uri uri = FileProvider.getUriForFile(this, "com.dorbevo.kilshayapp.provider", imageFile);
        subject = getShareSubjectPlain(imageUrl);
        share.putExtra(Intent.EXTRA_TEXT, subject);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        /* firebase catalog shared begin*/
        String event_catalogShare = "event_type=catalog_shared&" +
                "brand_name=" + catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                "brand_id=" + catalog.BrandID + "&" +
                "catalog_id=" + catalog.CatalogID + "&" +
                "catalog_name=" + catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                "locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);

        firebase.SendEventToServer(CatalogActivity.this, event_catalogShare);
        Dorbevo.fb_analytics.EventLog("catalog_shared", "brand_name", catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                "catalog name", catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH),"locality",selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));

        /* firebase catalog shared end*/
        startActivity(Intent.createChooser(share, "Dorbevo"));
    }

    @Override
    public void onBackPressed() {
        if (catalog == null) {
            enteringTime = -1;
            super.onBackPressed();
        } else if(phoneNumbersLayout.getVisibility() == View.VISIBLE) {
            phoneNumbersLayout.setVisibility(View.GONE);
        } else if(!isFollowed && !AppPreferences.getBrandOfferedNotifications()) {
            // The flag is set before the dialog, so the NO branch's second call to onBackPressed
            // skips the prompt and leaves. YES follows the brand through onClick and stays on the
            // screen.
            AppPreferences.setBrandOfferedNotifications();
            new DialogConfirmationFactory(this)
                    .withType(DialogConfirmationFactory.DialogType.YN)
                    .withMessage(LangUtil.getString(this, R.attr.ask_to_follow))
                    .build(new DialogConfirmationFactory.DialogHandler() {
                @Override
                public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
                    if(dialogActionType == DialogConfirmationFactory.DialogActionType.YES) {
                        CatalogActivity.this.onClick(follow);
                    }
                    else {
                        CatalogActivity.this.onBackPressed();
                    }
                }
            });
        } else {
            // localytics
            HashMap<String, String> values = new HashMap<>();
            long seconds;
            values.put(CATALOG_VIEWED.BRAND_NAME.getAttrName(), catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH));
            values.put(CATALOG_VIEWED.CATALOG_NAME.getAttrName(), catalog.getCatalogName(selectedLang));
            values.put(CATALOG_VIEWED.LOCALITY.getAttrName(), LocalyticsUtil.getLocalityNameByLocality(selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH)));
            // calculate seconds and add to localytics attribute
            seconds = (System.currentTimeMillis() - enteringTime) / 1000;
            // Both labels are kept in fields so the background thread below can read them.
            secondsParsed = "";
            str_secondsParsed = "";
            if (seconds < 10) {
                secondsParsed = "01 to 10 seconds";
                str_secondsParsed = "01-10";
            } else if (seconds < 20) {
                secondsParsed = "11 to 20 seconds";
                str_secondsParsed = "11-20";
            } else if (seconds < 30) {
                secondsParsed = "21 to 30 seconds";
                str_secondsParsed = "21-30";
            } else if (seconds < 40) {
                secondsParsed = "31 to 40 seconds";
                str_secondsParsed = "31-40";
            } else if (seconds < 50) {
                secondsParsed = "41 to 50 seconds";
                str_secondsParsed = "41-50";
            } else if (seconds < 60) {
                secondsParsed = "51 to 60 seconds";
                str_secondsParsed = "51-60";
            } else if (seconds < 90) {
                secondsParsed = "61 to 90 seconds";
                str_secondsParsed = "61-90";
            } else if (seconds < 120) {
                secondsParsed = "91 to 120 seconds";
                str_secondsParsed = "91-120";
            } else if (seconds < 150) {
                secondsParsed = "121 to 150 seconds";
                str_secondsParsed = "121-150";
            } else {
                secondsParsed = "151+ seconds";
                str_secondsParsed = "151+";
            }
            System.out.println(TAG +".onBackPressed: " + secondsParsed);
            values.put(CATALOG_VIEWED.TIME_IN_CATALOG.getAttrName(), secondsParsed);

            // send in background
            /* firebase catalog_viewed begin*/
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String event_catalogView = "event_type=catalog_viewed&" +
                            "time_in_catalog="+ str_secondsParsed + "&" +
                            "brand_name=" + catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                            "brand_id=" + catalog.BrandID + "&" +
                            "catalog_id=" + catalog.CatalogID + "&" +
                            "catalog_name=" + catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH) + "&" +
                            "locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                    firebase.SendEventToServer(CatalogActivity.this, event_catalogView);
                    Dorbevo.fb_analytics.EventLog("catalog_viewed", "time_in_catalog", secondsParsed, "brand_name", catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH),"catalog_name", catalog.getCatalogName(selectedLang),"locality",selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                }
            }).start();
            /* firebase catalog_viewed end*/
            enteringTime = -1;
            super.onBackPressed();
            // Reverses the slide used when screens are opened from here.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Time-bucket labels written by onBackPressed: one readable label and one short range code for
     * the analytics thread.
     */
    private String secondsParsed = "";
    private String str_secondsParsed = "";
    @Override
    protected void onFilterChanged() {
        // do nothing
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onClick(gridViewSwitcher);
        viewPager.setCurrentItem(position, false);
    }

    @Override
    public void onCatalogClick(int position) {
        onClick(gridViewSwitcher);
        viewPager.setCurrentItem(position, true);
    }
}
