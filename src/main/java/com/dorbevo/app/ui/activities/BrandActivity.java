/*
 * Shows one brand's details for the user's selected location: it reads the brand id from the
 * launching Intent, fetches the brand from BrandsService, then fills in the name, info text,
 * telephones, catalog thumbnails and nearby stores. Control runs onCreate → getData → network
 * callback → populateTelephones and prepareCatalogImages, whose TimerUtil calls getCatalogs, which
 * starts the one-at-a-time catalog chain (addCatalogs/addCatalogView) and then getStores →
 * populateStores. The fields brand, telephones, stores, index, storeSelectedIndex and isFollowed
 * are shared between these steps and onClick, which routes every tap by view id. Follow state is
 * read from and written to AppPreferences, so it survives across screens and resumes.
 */
package com.dorbevo.app.ui.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.rest.data.brands.Telephone;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.data.stores.Store;
import com.dorbevo.app.rest.services.BrandsService;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.app.ui.fragments.updated.CatalogClickListener;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BrandActivity extends BaseAppActivity
        implements CatalogClickListener {

    /**
     * Intent extra keys; of these, only KEY_BRAND_ID and KEY_BRAND_LOGO_URL are read in this
     * class, both by getData.
     */
    public static final String KEY_COUNTRY_SHORT_NAME = "key_country_short_name";
    public static final String KEY_LOCALITY           = "key_locality";
    public static final String KEY_BRAND_ID           = "key_brand_id";
    public static final String KEY_BRAND_LOGO_URL     = "key_brand_logo_url";

    private HorizontalScrollView catalogsScrollView;
    private LinearLayout         catalogsLayout;

    private ImageView brandLogo;
    private TextView  brandName;
    private TextView  brandDistance;
    private ImageButton back;

    /**
     * Gets one inflated row per Telephone, in array order; onClick maps a tapped row back into
     * telephones by its child index here.
     */
    private LinearLayout brandTelephonesContainer;
    /**
     * Gets the store rows added by addUIStore; onClick uses a row's child index here directly as
     * an index into stores.
     */
    private LinearLayout brandLocationsContainer;

    private TextView         info;
    private ImageButton      brandFollow;
    private TextView         storeTelephone;
    private TextView         storeDistance;
    private TextView         storeInfo;
    private TextView         storeOpeningHours;
    private TextView         storeGetDirections;
    private TextView         storeAddress;
    private LinearLayout     storeDetails;
    private ObjectAnimator   storeDetailsAnimator;
    private ObjectAnimator   brandDetailsAnimator;
    /**
     * Holds the screen width in pixels once the layout listener has run; storeDetails is parked at
     * this x, just past the right edge.
     */
    private float            maxX;
    private LinearLayout     brandDetailsContainer;
    private RelativeLayout   testDriveContainer;
    private TextView         testDrive;

    /**
     * Set by getStores to brand.Stores; stays null when the brand has no stores.
     */
    private Store[] stores;

    /**
     * Is -1 when the Intent carried no brand id; onResume skips the follow check in that case.
     */
    private int brandId;

    /**
     * First store's formatted distance plus the localized "km closest" label; passed to
     * TestDriveActivity as "distance" and stays null when there are no stores.
     */
    private String closestLocationValue;
    private String brandNameValue;

    private Brand         brand;
    private Telephone[]   telephones;
    private FireAnalytics firebase;
    /**
     * Runs after the first layout pass of storeDetails and removes itself first, so later layout
     * passes do not rebuild the animators or move storeDetails back off screen.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            storeDetails.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            storeDetailsAnimator = ObjectAnimator.ofFloat(storeDetails, "x", new float[]{maxX, 0});
            storeDetailsAnimator.setDuration(300);
            storeDetailsAnimator.setInterpolator(new DecelerateInterpolator());

            // Reads the display width into maxX, then moves storeDetails to x = maxX before making
            // it visible, so it never shows at its laid-out position; on a 1080-pixel-wide screen
            // it sits at x = 1080.
            final Display display = getWindowManager().getDefaultDisplay();
            final Point   size    = new Point();

            display.getSize(size);

            maxX = size.x;

            storeDetails.setX(maxX);
            storeDetails.setVisibility(View.VISIBLE);

            // Fades brandDetailsContainer from fully opaque to transparent over 300 with a
            // decelerating curve.
            brandDetailsAnimator = ObjectAnimator.ofFloat(brandDetailsContainer, "alpha", new float[]{1, 0});
            brandDetailsAnimator.setDuration(300);
            brandDetailsAnimator.setInterpolator(new DecelerateInterpolator());
        }
    };

    /**
     * -1 means no store row has been tapped yet; the directions case checks for it before indexing
     * stores.
     */
    private int     storeSelectedIndex = -1;
    /**
     * Mirrors the follow icon; set by checkIfFollowed and flipped by the follow button in onClick.
     */
    private boolean isFollowed         = false;
    /**
     * Position of the next catalog in the addCatalogView chain; addCatalogs resets it to 0 and
     * each finished or failed image load adds one.
     */
    private int     index              = 0;
    private Target  catalogTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getData runs straight away and touches views such as brandLogo, brandName and info, so
        // initViews must already have bound them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        firebase = new FireAnalytics(this);
        getData();
    }


    @Override
    protected void onFilterChanged() {

    }

    @Override
    @NonNull
    protected ActivitySetupWrapper initViews() {
        final LinearLayoutManager layoutManagerH = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        catalogsScrollView = (HorizontalScrollView) findViewById(R.id.scrollViewCatalogs);
        catalogsLayout = (LinearLayout) findViewById(R.id.layoutCatalogs);

        storeDetails = (LinearLayout) findViewById(R.id.layoutBrandStoredetailsContainer);
        // The animators need the measured storeDetails and the display size, so their setup waits
        // for the layout listener.
        storeDetails.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);


        brandTelephonesContainer = (LinearLayout) findViewById(R.id.layoutBrandTelephonesContainer);

        brandLogo = (ImageView) findViewById(R.id.imageViewBrandLogo);
        brandName = (TextView) findViewById(R.id.textViewBrandName);
        brandDistance = (TextView) findViewById(R.id.textViewBrandDistance);
        back = (ImageButton) findViewById(R.id.imageButtonBrandBack);
        info = (TextView) findViewById(R.id.textViewBrandInfo);
        // info's text is treated as a link or an email address by onClick, and it is coloured to
        // look tappable.
        info.setOnClickListener(this);
        info.setTextColor(getResources().getColor(R.color.color_kl_main));

        brandLocationsContainer = (LinearLayout) findViewById(R.id.layoutBrandLocationsContainer);
        brandFollow = (ImageButton) findViewById(R.id.imageButtonBrandFollow);
        brandDetailsContainer = (LinearLayout) findViewById(R.id.layoutBrandDetails);

        testDrive = (TextView) findViewById(R.id.textViewBrandTestDrive);
        testDriveContainer = (RelativeLayout) findViewById(R.id.layoutTestDriveContainer);

        // The same five views get press animations and are wired to this activity's onClick
        // through InteractionUtil.
        InteractionUtil.getInstance().setupAnimators(
                brandFollow,
                back,
                storeTelephone,
                storeGetDirections,
                testDrive
        );
        InteractionUtil
                .getInstance()
                .setupListener(
                        this,
                        brandFollow,
                        back,
                        storeTelephone,
                        storeGetDirections,
                        testDrive
                );
        // An empty wrapper is returned.
        return new ActivitySetupWrapper();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the follow icon from AppPreferences on every resume.
        if (brandId != -1) {
            checkIfFollowed();
        }
    }

    private void getData() {
        // -1 is the default when the extra is missing and marks "no brand".
        brandId = getIntent().getIntExtra(KEY_BRAND_ID, -1);
        final String brandLogoUrl = getIntent().getStringExtra(KEY_BRAND_LOGO_URL);
        // Without an id, the screen shows a short toast and closes without any request.
        if (brandId == -1) {
            Toast.makeText(this, "idNull!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            // The logo from the Intent is shown right away, before the brand response arrives.
            if (!TextUtils.isEmpty(brandLogoUrl)) {
                Picasso.with(this).load(brandLogoUrl).into(brandLogo);
            }
            // This progress dialog is closed by prepareCatalogImages, getStores or onBackPressed,
            // the last also covering the failure path.
            DialogFactory.showProgressDialog(this);
            // Asks for the brand by id with the selected location's latitude, longitude, country
            // short name and English locality.
            RestManager
                    .getInstance()
                    .getService(this, BrandsService.class)
                    .getBrandById(brandId,
                                  selectedLocation.latitude,
                                  selectedLocation.longitude,
                                  selectedLocation.countryShortName,
                                  selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH),
                                  new Callback<BrandsResponse>() {
                                      @Override
                                      public void success(BrandsResponse brandsResponse,
                                                          Response response) {
                                          // Only the first element of the response data is used.
                                          // An empty data array closes the screen, as a failure
                                          // does.
                                          if (brandsResponse.data.length == 0) {
                                              onBackPressed();
                                              return;
                                          }
                                          // Name text follows the selected language.
                                          brandNameValue = brandsResponse.data[0].getBrandName(selectedLang);
                                          brand = brandsResponse.data[0];
                                          brandName.setText(brandNameValue);
                                          telephones = brandsResponse.data[0].Telephones;

                                          if (selectedLang == Dorbevo.LANGUAGE.ARABIC) {
                                              if (!TextUtils.isEmpty(brandsResponse.data[0].InfoAr)) {
                                                  info.setText(brandsResponse.data[0].InfoAr);
                                              } else if (!TextUtils.isEmpty(brandsResponse.data[0].Info)) {
                                                  info.setText(brandsResponse.data[0].Info);
                                              } else {
                                                  info.setText("-");
                                              }
                                          } else {
                                              if (!TextUtils.isEmpty(brandsResponse.data[0].Info)) {
                                              info.setText(brandsResponse.data[0].Info);
                                              } else {
                                                  info.setText("-");
                                              }

                                          }

                                          // A brand without TestInfo hides the whole test-drive
                                          // row.
                                          if (brand.TestInfo == null) {
                                              testDriveContainer.setVisibility(View.GONE);
                                          }
                                          // Telephones are drawn first; prepareCatalogImages then
                                          // leads on to the catalogs and, after them, the stores.
                                          populateTelephones();
                                          prepareCatalogImages();
                                      }

                                      @Override
                                      public void failure(RetrofitError error) {
                                          // Any request failure closes the screen; onBackPressed
                                          // also dismisses the progress dialog.
                                          onBackPressed();
                                      }
                                  }
                    );
            // Runs without waiting for the response, since it needs only brandId and locally
            // stored follows.
            checkIfFollowed();
        }
    }

    /**
     * Dismisses the progress dialog, requests each catalog's first thumbnail (ImagesPath +
     * "1_t.jpg") through a Target that does nothing with the result, then leaves getCatalogs to
     * the TimerUtil. This happens once the brand response has arrived.
     */
    private void prepareCatalogImages() {
        DialogFactory.dismissProgressDialog();
        if (brand.Catalogs != null) {
            if (brand.Catalogs.length > 0) {
                for (Catalog catalog : brand.Catalogs) {
                    final Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap,
                                                   Picasso.LoadedFrom loadedFrom) {

                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }
                    };
                    Picasso.with(this).load(catalog.ImagesPath + "1_t.jpg").into(target);
                }
            }
        }

        // The local timer is not referenced again; its onTimer is the only call site of
        // getCatalogs, and so the only way on to getStores.
        final TimerUtil timer = new TimerUtil(this, 1000) {
            @Override
            public void onTimer() {
                getCatalogs();
            }
        };
    }

    /**
     * A brand counts as followed only if a stored entry has the same BrandID and an English
     * locality equal to the selected one, ignoring case; null entries are skipped. For example,
     * brand 12 followed in "Dubai" shows as not followed while the selected locality is "Sharjah".
     */
    private void checkIfFollowed() {
        final BrandsResponse brandsResponse = AppPreferences.getFollowedBrands();
        for (Brand brand : brandsResponse.data) {
            if (brand != null)
                if (brand.BrandID == brandId) {
                    if (selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH).equalsIgnoreCase(brand.getLocality(Dorbevo.LANGUAGE.ENGLISH))) {
                        // Here follow_blue_inactive is the followed look and follow_blue the
                        // unfollowed one; the follow button uses the same pairing.
                        brandFollow.setImageResource(R.drawable.follow_blue_inactive);
                        isFollowed = true;
                        return;
                    }
                }
        }
        brandFollow.setImageResource(R.drawable.follow_blue);
        isFollowed = false;
    }

    /**
     * Hides the container when there are no telephones; otherwise adds one row per number, with
     * the label falling back to the localized "telephone" string when the number's label is empty.
     */
    private void populateTelephones() {
        if (telephones == null || telephones.length == 0) {
            brandTelephonesContainer.setVisibility(View.GONE);
        } else {
            for (int i = 0; i != telephones.length; i++) {
                final View     telephoneView = LayoutInflater.from(this).inflate(R.layout.layout_brand_telephone, brandTelephonesContainer, false);
                final TextView telName       = (TextView) telephoneView.findViewById(R.id.textViewLayoutBrandTelephoneName);
                final TextView telValue      = (TextView) telephoneView.findViewById(R.id.textViewLayoutBrandTelephoneValue);
                if (TextUtils.isEmpty(telephones[i].getLabel(selectedLang))) {
                    telName.setText(LangUtil.getString(this, R.attr.telephone));
                } else {
                    telName.setText(telephones[i].getLabel(selectedLang));
                }
                telValue.setText(telephones[i].Number);
                // onClick finds the number by this row's child index, so rows must be added in
                // array order with nothing before them in the container.
                telephoneView.setOnClickListener(this);
                brandTelephonesContainer.addView(telephoneView);
            }
        }
    }


    /**
     * Shows or hides the catalog strip, then calls getStores no matter what; getStores runs as
     * soon as the first thumbnail load has started, not after every catalog has loaded.
     */
    private void getCatalogs() {
        if (brand.Catalogs == null || brand.Catalogs.length <= 0) {
            catalogsScrollView.setVisibility(View.INVISIBLE);
        } else {
            catalogsScrollView.setVisibility(View.VISIBLE);

            addCatalogs();
        }

        getStores();
    }

    private void addCatalogs() {
        // For Arabic, both views are forced left-to-right so catalogs keep the same left-to-right
        // order as in other languages.
        if (selectedLang == Dorbevo.LANGUAGE.ARABIC) {
            catalogsScrollView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            catalogsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            catalogsScrollView.invalidate();
            catalogsLayout.invalidate();
        }
        // Row height is 154 dp in pixels; if ConversionUtil maps 1 dp to 2 px, this is 308.
        final int height = (int) ConversionUtil.convertDpToPixel(154, this);
        System.out.println("Brand catalogs no: " + brand.Catalogs.length);


        // Restarting at 0 begins the chain from the first catalog.
        index = 0;
        addCatalogView(height);
    }

    /**
     * Recursion ends once index reaches the catalog count. Each view is added with its loader
     * showing before its image arrives, and a click opens CatalogActivity with the same extras as
     * onCatalogClick.
     */
    private void addCatalogView(final int height) {

        if (index < brand.Catalogs.length) {
            System.out.println("BrandActivity.addCatalogView: " + index);

            final Catalog catalog = brand.Catalogs[index];


            final View catalogView = LayoutInflater.from(this).inflate(R.layout.grid_item_catalog_image, catalogsLayout, false);
            final ImageView               catalogImage = (ImageView) catalogView.findViewById(R.id.imageViewGridItemCatalog);
            final ProgressLoaderInfinite  loader       = (ProgressLoaderInfinite) catalogView.findViewById(R.id.loaderGridItemCatalog);

            catalogsLayout.addView(catalogView);


            catalogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent catalogDetail = new Intent(BrandActivity.this, CatalogActivity.class);
                    catalogDetail.putExtra("key_catalog_bundle_id", catalog.CatalogID);
                    catalogDetail.putExtra("key_last_stop", true);
                    catalogDetail.putExtra("key_location_locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                    catalogDetail.putExtra("key_location_locality_ar", selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
                    catalogDetail.putExtra("key_location_country_short_name", selectedLocation.countryShortName);
                    startActivity(catalogDetail);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // Catalogs are loaded one after another; each finished load starts the next
            Picasso.with(this).load(catalog.ImagesPath + "1_t.jpg").into(catalogTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

                    System.out.println("Size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                    // Keeps the bitmap's aspect ratio at the fixed height: with height 308 and a
                    // 600x800 bitmap, width = 308 * 600 / 800 = 231, using integer division after
                    // the multiply.
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) catalogImage.getLayoutParams();
                    params.height = height;
                    params.width = height * bitmap.getWidth() / bitmap.getHeight();
                    catalogImage.setLayoutParams(params);
                    catalogImage.setScaleType(ImageView.ScaleType.FIT_XY);

                    // The outer row view gets the same size, so the horizontal strip takes the
                    // image's width rather than its layout default.
                    final LinearLayout.LayoutParams paramsLayout = (LinearLayout.LayoutParams) catalogView.getLayoutParams();
                    paramsLayout.height = height;
                    paramsLayout.width = height * bitmap.getWidth() / bitmap.getHeight();
                    catalogView.setLayoutParams(paramsLayout);


                    catalogImage.setImageBitmap(bitmap);
                    loader.setVisibility(View.GONE);
                    index++;

                    // Catalog views load one at a time. Each loaded or failed image advances the
                    // shared index and starts the next, so a Target that never calls back stalls
                    // every catalog after it. Picasso holds Targets weakly, so the one loading is
                    // kept in catalogTarget until its load finishes.
                    addCatalogView(height);
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    // A failed image keeps its default size and only hides the loader, so the
                    // chain still moves on.
                    loader.setVisibility(View.GONE);
                    index++;
                    addCatalogView(height);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            });
        }
    }

    /**
     * With no stores, the delimiter is removed and the title hidden while still taking space, and
     * brandDistance is left as it was. Otherwise the first store's Distance is labelled as the
     * closest one.
     */
    private void getStores() {
        if (brand.Stores == null || brand.Stores.length <= 0) {
            findViewById(R.id.locationsDelimiter).setVisibility(View.GONE);
            findViewById(R.id.textViewBrandLocationsTitle).setVisibility(View.INVISIBLE);
        } else {
            stores = brand.Stores;
            closestLocationValue = df.format(brand.Stores[0].Distance) + " " + LangUtil.getString(this, R.attr.km_closest);
            brandDistance.setText(closestLocationValue);
            populateStores();
        }

        // This can be the second dismissal of the dialog after prepareCatalogImages.
        DialogFactory.dismissProgressDialog();
    }

    /**
     * Splits e-stores from physical stores: a later e-store replaces an earlier one, and only the
     * first five physical stores in array order are kept. If any e-store exists, it is the only
     * row shown and its English address replaces the distance text. For example, [A, E, B, C, D,
     * F, G] with E an e-store keeps A, B, C, D, F but shows only E.
     */
    private void populateStores() {
        Store       eStore     = null;
        List<Store> realStores = new ArrayList<>();

        for (int i = 0, j = 0; i != stores.length; i++) {
            if (stores[i].IsEStore) {
                eStore = stores[i];
            } else {
                // j counts every physical store, including those past the fifth, which are
                // dropped.
                if (j < 5) {
                    realStores.add(stores[i]);
                }
                j++;
            }
        }

        if (eStore != null) {
            addUIStore(eStore);
            brandDistance.setText(eStore.getAddress(Dorbevo.LANGUAGE.ENGLISH));
        } else {
            for (Store store : realStores) {
                addUIStore(store);
            }
        }

    }

    /**
     * E-store rows show the English address in the main colour with no distance and no click
     * handler; physical rows show the distance in km and forward taps to onClick.
     */
    private void addUIStore(Store store) {
        final View     storeView = LayoutInflater.from(this).inflate(R.layout.layout_store_location, brandLocationsContainer, false);
        final TextView storeName = (TextView) storeView.findViewById(R.id.textViewLayoutStoreLocationName);
        final TextView storeDistance = (TextView) storeView.findViewById(R.id.textViewLayoutStoreLocationDistance);
        storeName.setText(store.getAddress(selectedLang));
        if (store.IsEStore) {
            storeDistance.setText("");
            storeName.setText(store.getAddress(Dorbevo.LANGUAGE.ENGLISH));
            storeName.setTextColor(getResources().getColor(R.color.color_kl_main));
        } else {
            final String distance = this.df.format(store.Distance) + " " + LangUtil.getString(this, R.attr.km);
            storeDistance.setText(distance);
            storeView.setOnClickListener(this);
        }

        brandLocationsContainer.addView(storeView);
    }

    /**
     * Adds a row showing shopNowUrl whose name opens InAppBrowserActivity at that URL.
     */
    private void addEStore(final String shopNowUrl) {
        final View     storeView = LayoutInflater.from(this).inflate(R.layout.layout_store_location, brandLocationsContainer, false);
        final TextView storeName = (TextView) storeView.findViewById(R.id.textViewLayoutStoreLocationName);
        final TextView view      = (TextView) storeView.findViewById(R.id.textViewLayoutStoreLocationDistance);

        storeName.setText(shopNowUrl);
        storeName.setTextColor(getResources().getColor(R.color.color_kl_main));

        storeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent inAppBrowser = new Intent(BrandActivity.this, InAppBrowserActivity.class);
                inAppBrowser.putExtra("key_inapp_browse_url", shopNowUrl);
                startActivity(inAppBrowser);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        brandLocationsContainer.addView(storeView);
    }





    /**
     * Dismisses any progress dialog before leaving, because the failure, empty-response and
     * missing-id paths all close the screen through here; the slide animation runs in the reverse
     * direction.
     */
    @Override
    public void onBackPressed() {
        DialogFactory.dismissProgressDialog();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Store and telephone rows are matched first by their row id, since many rows share it; all
     * other views are told apart by the switch.
     */
    @Override
    public void onClick(final View view) {
        super.onClick(view);

        if (view.getId() == R.id.layoutStoreLocationContainer) {
            // The tapped row's position in brandLocationsContainer is both remembered as
            // storeSelectedIndex and used as the index into stores.
            final int index = brandLocationsContainer.indexOfChild(view);

            storeSelectedIndex = index;

            final Intent storeDetails = new Intent(this, StoreDetailsActivity.class);

            storeDetails.putExtra("key_brand_id", brandId);
            storeDetails.putExtra("key_brand_logo_url", brand.BrandLogo);
            // The Store and Brand are passed as Intent extras, which putExtra accepts only for
            // Serializable or Parcelable values.
            storeDetails.putExtra("key_store_id", stores[storeSelectedIndex]);
            storeDetails.putExtra("key_brand", brand);
            storeDetails.putExtra("key_last_stop", true);
            storeDetails.putExtra("key_location_locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
            storeDetails.putExtra("key_location_locality_ar", selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
            storeDetails.putExtra("key_location_country_short_name", selectedLocation.countryShortName);

            startActivity(storeDetails);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (view.getId() == R.id.layoutTelephoneContainer) {
            final int index = brandTelephonesContainer.indexOfChild(view);
            // The analytics query string is built from the English brand name, brandId and English
            // locality; the same call event also goes to Dorbevo.fb_analytics.
            String event_call = "event_type=call&brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + brandId + "&locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
            firebase.SendEventToServer(this, event_call);
            Dorbevo.fb_analytics.EventLog("call",
                                          "brand_name",
                                          brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                                          "locality",
                                          selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            final Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + telephones[index].Number));
            startActivity(callIntent);
        } else {
            switch (view.getId()) {
                case R.id.imageButtonBrandBack:
                    onBackPressed();
                    break;
                case R.id.textViewBrandTestDrive:
                    final Intent testDriveIntent = new Intent(this, TestDriveActivity.class);
                    testDriveIntent.putExtra("key_brand_id", brandId);
                    testDriveIntent.putExtra("distance", closestLocationValue);
                    testDriveIntent.putExtra("key_brand_logo_url", brand.BrandLogo);
                    testDriveIntent.putExtra("key_location_locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                    testDriveIntent.putExtra("key_location_locality_ar", selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
                    testDriveIntent.putExtra("key_location_country_short_name", selectedLocation.countryShortName);
                    startActivity(testDriveIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case R.id.textViewBrandInfo:
                    // Text containing "http" or "www" opens the in-app browser; otherwise text
                    // containing "@" opens a mail app through a mailto: URI; anything else, such
                    // as "-", does nothing.
                    final String recepientEmail = info.getText().toString();
                    if (recepientEmail.contains("http") || recepientEmail.contains("www")) {
                        final Intent inAppBrowser = new Intent(this, InAppBrowserActivity.class);
                        inAppBrowser.putExtra("key_inapp_browse_url", recepientEmail);
                        startActivity(inAppBrowser);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else if (recepientEmail.contains("@")) {

                        Intent intentEmail  = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                        intentEmail.setData(Uri.parse("mailto:" + recepientEmail));
                        startActivity(intentEmail);
                    }
                    break;
                case R.id.imageButtonBrandFollow:

                    // The progress dialog here is closed by a TimerUtil created with 600, not by
                    // the follow change itself.
                    DialogFactory.showProgressDialog(this);
                    final TimerUtil timer = new TimerUtil(this, 600) {
                        @Override
                        public void onTimer() {
                            DialogFactory.dismissProgressDialog();
                        }
                    };

                    // Unfollowing removes the brand from preferences, resets the icon and sends an
                    // unfollow event.
                    if (isFollowed) {
                        AppPreferences.unfollowBrand(brand, true);
                        brandFollow.setImageResource(R.drawable.follow_blue);
                        if (brand != null) {
                            String event_brandUnFollow = "event_type=unfollow_brand&brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + brand.BrandID;
                            firebase.SendEventToServer(this, event_brandUnFollow);

                        }
                        isFollowed = false;
                    } else {
                        isFollowed = true;
                        // The English and Arabic locality are stamped on the brand before it is
                        // saved, because checkIfFollowed later matches follows by locality.
                        brand.setLocality(selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                        brand.setLocality_ar(selectedLocation.getLocalityAr());
                        AppPreferences.followBrand(brand, true);

                        brandFollow.setImageResource(R.drawable.follow_blue_inactive);
                        // The explanatory dialog, with the brand name filled into the message,
                        // appears only on the first follow ever, because the flag is set right
                        // after it.
                        if (!AppPreferences.getFollowInfoShown()) {
                            new DialogConfirmationFactory(this)
                                    .withMessage(LangUtil.getString(this, R.attr.message_follow).replace("{brandName}", brand.getBrandName(selectedLang)))
                                    .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                                    .build(null);
                            AppPreferences.setFollowInfoShown();
                        }
                        if (brand != null) {

                            String event_brandFollow = "event_type=follow_brand&brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + brand.BrandID;
                            firebase.SendEventToServer(this, event_brandFollow);
                        }

                    }
                    break;
                // Directions need a tapped store; the maps URL leaves saddr empty and gives the
                // store's latitude,longitude as daddr.
                case R.id.textViewStoreDetailsDirections:
                    if (storeSelectedIndex != -1) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                   Uri.parse("http://maps.google.com/maps?saddr=" + "&daddr=" + stores[storeSelectedIndex].Latitude + "," + stores[storeSelectedIndex].Longitude));
                        startActivity(intent);
                    }
                    break;
                // Logs the same call events as a brand telephone row, then dials the Telephone of
                // the store at storeSelectedIndex.
                case R.id.textViewStoreDetailsTelephoneValue:
                    String event_call = "event_type=call&brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + brandId + "&locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                    firebase.SendEventToServer(this, event_call);
                    Dorbevo.fb_analytics.EventLog("call",
                                                  "brand_name",
                                                  brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                                                  "locality",
                                                  selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                    final Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + stores[storeSelectedIndex].Telephone));
                    startActivity(callIntent);
                    break;
            }
        }
    }

    /**
     * Called through CatalogClickListener with a catalog position; it opens CatalogActivity with
     * the same extras as a tap on a catalog view.
     */
    @Override
    public void onCatalogClick(final int position) {
        final Intent catalogDetail = new Intent(this, CatalogActivity.class);
        catalogDetail.putExtra("key_catalog_bundle_id", brand.Catalogs[position].CatalogID);
        catalogDetail.putExtra("key_last_stop", true);
        catalogDetail.putExtra("key_location_locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
        catalogDetail.putExtra("key_location_locality_ar", selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
        catalogDetail.putExtra("key_location_country_short_name", selectedLocation.countryShortName);
        startActivity(catalogDetail);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
