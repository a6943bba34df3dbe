/*
 * Shows one store's details screen and keeps it in step with the server and with followed-brand
 * preferences. The Store comes in as a serialized intent extra and is refreshed from the stores
 * service; the callback then runs initData, which fills the brand header, address, distance,
 * phones, hours and info. It then either uses a Brand extra or fetches the brand with loadBrand
 * before prepareCatalogImages, which after a one-second timer runs getCatalogs to build the
 * thumbnail strip one view at a time. Follow state lives in isFollowed: checkIfFollowed reads it
 * from AppPreferences and the follow button in onClick toggles it. User actions send analytics
 * both as query-style strings to FireAnalytics and through Dorbevo.fb_analytics.
 */
package com.dorbevo.app.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorbevo.app.rest.data.stores.SingleStoreResponse;
import com.dorbevo.app.rest.data.stores.Store;
import com.dorbevo.app.rest.services.BrandsService;
import com.dorbevo.app.rest.services.StoresService;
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements CatalogClickListener so onCatalogClick can open a catalog by its position in
 * catalogsData; clicks on the views registered in initViews are handled in onClick.
 */
public class StoreDetailsActivity extends BaseAppActivity implements CatalogClickListener {

    /**
     * Intent extra keys; KEY_STORE_ID holds a serialized Store object rather than a numeric id,
     * KEY_BRAND a serialized Brand, and KEY_BRAND_ID is only forwarded to BrandActivity.
     */
    public static final String KEY_BRAND_ID = "key_brand_id";
    public static final String KEY_STORE_ID = "key_store_id";
    public static final String KEY_BRAND_LOGO_URL = "key_brand_logo_url";
    public static final String KEY_LAST_STOP = "key_last_stop";
    public static final String KEY_BRAND = "key_brand";

    private FireAnalytics firebase;
    private HorizontalScrollView catalogsScrollView;
    private LinearLayout catalogsLayout;
    private ImageView brandLogo;
    private TextView brandName, brandDistance;
    private ImageButton back, brandFollow;
    /**
     * Mirrors the follow button icon: true pairs with follow_blue_inactive, false with
     * follow_blue; set by checkIfFollowed and flipped by the follow button.
     */
    private boolean isFollowed = false;
    /**
     * Read once in onCreate; when true, tapping the brand logo goes back instead of opening
     * BrandActivity.
     */
    private boolean isLastStop = false;

    private TextView storeInfo, storeGetDirections, storeAddress, storeTelephone, storeDistance, storeOpeningHours;
    private ViewGroup telephonesContainer;
    private LinearLayout brandDetailsContainer;

    /**
     * Copy of store.Catalogs that addCatalogView walks through index and onCatalogClick looks up
     * by position; created in initViews.
     */
    private List<Catalog> catalogsData;

    /**
     * Copied from store.BrandID in initData; used to match followed brands and to request the
     * brand in loadBrand.
     */
    private int brandId;
    /**
     * Starts as the Store from the intent and is replaced by the server's copy in getStore, so it
     * can become null there.
     */
    private Store store;
    private Brand brand;

    // position of the next catalog view to load
    private int index = 0;
    /**
     * Only the latest request's Target is held; each addCatalogView call overwrites it, which is
     * enough because the chain requests one thumbnail at a time.
     */
    private Target catalogTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_details);
        // isLastStop and firebase are set before getStore, because the request's callback reaches
        // initData, which sends an event through firebase.
        isLastStop = getIntent().getBooleanExtra(KEY_LAST_STOP, false);
        firebase = new FireAnalytics(this);
        getStore();
    }

    private void getStore() {

        // Precondition: the extra must hold a Store; its StoreID drives the request and its
        // Distance is carried over after the reply.
        store = (Store) getIntent().getSerializableExtra(KEY_STORE_ID);

        // The progress dialog stays up until the success or failure callback dismisses it.
        DialogFactory.showProgressDialog(this);

        RestManager.getInstance().getService(this, StoresService.class).getStoreByStoreId(store.StoreID, selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH), selectedLocation.countryShortName,
                new Callback<SingleStoreResponse>() {
                    @Override
                    public void success(SingleStoreResponse singleStoreResponse, Response response) {
                        DialogFactory.dismissProgressDialog();

                        // The reply replaces the whole object, so the distance from the passed-in
                        // Store is saved first and copied onto the new one; a store passed with
                        // Distance 2.5 still shows 2.5 after the refresh.
                        Double distance = store.Distance;
                        store = singleStoreResponse.data;
                        if (store != null) {
                            store.Distance = distance;
                        }

                        // Runs even when the reply has no data; initData handles a null store by
                        // showing a toast and going back.
                        initData();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DialogFactory.dismissProgressDialog();
                        // A failed request closes the screen rather than showing partial details.
                        onBackPressed();

                    }
                });

    }

    /**
     * Scans the followed brands saved in AppPreferences; a match needs the same BrandID and an
     * English locality equal to the selected location's, ignoring case, so the same brand followed
     * in another locality counts as not followed.
     */
    private void checkIfFollowed() {
        BrandsResponse brandsResponse = AppPreferences.getFollowedBrands();
        for (Brand brand : brandsResponse.data) {
            if (brand != null && brand.BrandID == brandId) {
                if (selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH).equalsIgnoreCase(brand.getLocality(Dorbevo.LANGUAGE.ENGLISH))) {
                    // The first match sets the followed icon and flag and returns, so later
                    // entries are not checked.
                    brandFollow.setImageResource(R.drawable.follow_blue_inactive);
                    isFollowed = true;
                    return;
                }
            }
        }

        // Reached only when no entry matched, including when the saved list is empty.
        brandFollow.setImageResource(R.drawable.follow_blue);
        isFollowed = false;
    }

    /**
     * No-op: filter changes do not affect this screen.
     */
    @Override
    protected void onFilterChanged() {
    }

    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {

        LinearLayoutManager catalogLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Catalogs go into a HorizontalScrollView holding a plain LinearLayout that addCatalogView
        // fills view by view.
        catalogsScrollView = (HorizontalScrollView) findViewById(R.id.scrollViewCatalogs);
        catalogsLayout = (LinearLayout) findViewById(R.id.layoutCatalogs);
        catalogsData = new ArrayList<>();

        brandLogo = (ImageView) findViewById(R.id.imageViewBrandLogo);
        brandName = (TextView) findViewById(R.id.textViewBrandName);
        brandDistance = (TextView) findViewById(R.id.textViewBrandDistance);

        back = (ImageButton) findViewById(R.id.imageButtonBrandBack);
        brandDetailsContainer = (LinearLayout) findViewById(R.id.layoutBrandDetails);
        brandFollow = (ImageButton) findViewById(R.id.imageButtonBrandFollow);

        storeGetDirections = (TextView) findViewById(R.id.textViewStoreDetailsDirections);
        storeAddress = (TextView) findViewById(R.id.textViewStoreDetailsAddress);
        storeDistance = (TextView) findViewById(R.id.textViewStoreDetailsDistance);
        storeTelephone = (TextView) findViewById(R.id.textViewStoreDetailsTelephoneValue);
        storeOpeningHours = (TextView) findViewById(R.id.textViewStoreDetailsHoursValue);
        storeInfo= (TextView) findViewById(R.id.textViewStoreDetailsInfo);
        // Made clickable and link-coloured so onClick can open an email composer when the info
        // text holds an address.
        storeInfo.setOnClickListener(this);
        storeInfo.setTextColor(getResources().getColor(R.color.color_kl_main));

        // Back, phone, directions, logo and follow get press animators and route clicks to
        // onClick; storeAddress is wired later, and only for e-stores.
        InteractionUtil.getInstance().setupAnimators(back, storeTelephone, storeGetDirections, brandLogo, brandFollow);
        InteractionUtil.getInstance().setupListener(this, back, storeTelephone, storeGetDirections, brandLogo, brandFollow);

        return new ActivitySetupWrapper();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // brand stays null until initData or loadBrand sets it; once set, the follow icon is
        // re-read on every resume so follow changes saved while paused show up.
        if (brand != null) {
            checkIfFollowed();
        }
    }

    /**
     * Runs once the store request succeeds. Logs store_viewed to both analytics channels, leaves
     * with a toast when store is null, and otherwise fills the views and moves on to the brand and
     * catalogs.
     */
    private void initData() {

        if (store != null) {
            // Event strings are key=value pairs joined by ampersands, with names and locality
            // concatenated as they are.
            String event_brandFollow = "event_type=store_viewed&brand_name=" + store.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + store.BrandID + "&locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
            firebase.SendEventToServer(this, event_brandFollow);

            Dorbevo.fb_analytics.EventLog("store_viewed", "brand_name", store.getBrandName(Dorbevo.LANGUAGE.ENGLISH), "locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));

        }

        // The logo URL comes from the intent, not from the Store.
        String brandLogoUrl = getIntent().getStringExtra(KEY_BRAND_LOGO_URL);

        if (store == null) {
            Toast.makeText(this, "No details available!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {

            if (!TextUtils.isEmpty(brandLogoUrl)) {
                // Memory and network caching are both turned off, so the logo is downloaded again
                // on each visit; the callback methods are empty.
                Picasso.with(this).load(brandLogoUrl).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(brandLogo, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
            }




            brandName.setText(store.getBrandName(selectedLang));

            // For an e-store the address field is opened as a page in InAppBrowserActivity, so it
            // is link-coloured and clickable, both distance fields are cleared and directions are
            // hidden.
            if (store.IsEStore) {
                brandDistance.setText("");
                storeDistance.setText("");
                storeAddress.setText(store.getAddress(selectedLang));
                storeAddress.setTextColor(getResources().getColor(R.color.color_kl_main));
                storeAddress.setOnClickListener(this);
                storeGetDirections.setVisibility(View.GONE);

            } else {

                storeAddress.setText(store.getAddress(selectedLang));

                // The header shows a localized label, the df-formatted distance and the unit with
                // spaces, while the store row joins the number and unit with no space.
                String brandDistanceValue = LangUtil.getString(this, R.attr.distance) + ": " + df.format(store.Distance) + " " + LangUtil.getString(this, R.attr.km);
                brandDistance.setText(brandDistanceValue);

                String storeDistanceVal = df.format(store.Distance) + LangUtil.getString(this, R.attr.km);
                storeDistance.setText(storeDistanceVal);
            }

            populateTelephones();

            // Hours and info only overwrite the layout's default text when the localized value is
            // non-empty.
            if (!TextUtils.isEmpty(store.getTimings(selectedLang))) {
                storeOpeningHours.setText(store.getTimings(selectedLang));
            }
            if (!TextUtils.isEmpty(store.getInfo(selectedLang))) {
                storeInfo.setText(store.getInfo(selectedLang));
            }

            brandId = store.BrandID;

            // A Brand passed in the intent saves a network request; the progress dialog shown here
            // is dismissed at once because prepareCatalogImages begins by dismissing it.
            brand = (Brand) getIntent().getSerializableExtra(KEY_BRAND);
            if (brand != null) {
                checkIfFollowed();
                DialogFactory.showProgressDialog(this);
                prepareCatalogImages();
            } else
                loadBrand();

        }
    }

    /**
     * Requests each brand catalog's thumbnail (ImagesPath plus "1_t.jpg") into Targets that ignore
     * the result, starting those downloads before addCatalogView asks for the same URLs. It then
     * schedules getCatalogs, which builds the strip from store.Catalogs rather than
     * brand.Catalogs.
     */
    private void prepareCatalogImages() {
        DialogFactory.dismissProgressDialog();

        if (brand != null && brand.Catalogs != null && brand.Catalogs.length > 0) {
            for (final Catalog catalog : brand.Catalogs) {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                Picasso.with(this).load(catalog.ImagesPath + "1_t.jpg").into(target);
            }
        }

        // TimerUtil is given a 1000 ms delay; its onTimer runs getCatalogs.
        new TimerUtil(this, 1000) {
            @Override
            public void onTimer() {
                getCatalogs();
            }
        };
    }

    /**
     * With a non-empty Telephones array, adds one label and number row per non-null entry, and
     * tapping a number opens the dialer. Otherwise it falls back to the single Telephone string in
     * storeTelephone, whose tap is handled in onClick. When both are empty nothing changes.
     */
    private void populateTelephones() {
        if (store.Telephones != null && store.Telephones.length != 0) {

            telephonesContainer = (ViewGroup) findViewById(R.id.layoutStoreDetailsTelephonesContainer);

            for (final Telephone tel : store.Telephones) {
                if (tel != null) {

                    // Inflated with attachToRoot false and added explicitly below, so the row gets
                    // the container's layout params without being attached twice.
                    View layoutTelephone = LayoutInflater.from(this).inflate(R.layout.layout_brand_telephone, telephonesContainer, false);
                    TextView label = (TextView) layoutTelephone.findViewById(R.id.textViewLayoutBrandTelephoneName);

                    String labelVal = tel.getLabel(selectedLang);
                    label.setText(labelVal);

                    TextView value = (TextView) layoutTelephone.findViewById(R.id.textViewLayoutBrandTelephoneValue);
                    value.setText(tel.Number);

                    // Logs a call event to both channels, then uses ACTION_DIAL, which opens the
                    // dialer with the number filled in rather than placing the call.
                    value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String event_call = "event_type=call&brand_name=" + store.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + store.BrandID + "&locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                            firebase.SendEventToServer(StoreDetailsActivity.this, event_call);

                            Dorbevo.fb_analytics.EventLog("call", "brand_name", store.getBrandName(Dorbevo.LANGUAGE.ENGLISH), "locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));


                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + tel.Number));
                            startActivity(callIntent);
                        }
                    });

                    telephonesContainer.addView(layoutTelephone);
                }
            }
        }

        else if (!TextUtils.isEmpty(store.Telephone)) {
            storeTelephone.setText(store.Telephone);
        }

    }

    /**
     * Resets catalogsData from store.Catalogs on every call, so a repeat run does not duplicate
     * entries, and dismisses the progress dialog on both branches.
     */
    private void getCatalogs() {
        if (store.Catalogs != null && store.Catalogs.length > 0) {
            catalogsData.clear();
            Collections.addAll(catalogsData, store.Catalogs);
            catalogsScrollView.setVisibility(View.VISIBLE);
            addCatalogs();
            DialogFactory.dismissProgressDialog();
        } else {

            DialogFactory.dismissProgressDialog();
            // INVISIBLE rather than GONE keeps the strip's space in the layout when there are no
            // catalogs.
            catalogsScrollView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches the brand by brandId with the selected location's coordinates, country and English
     * locality. Both outcomes go on to prepareCatalogImages, so the catalog strip loads even when
     * the brand cannot be fetched.
     */
    private void loadBrand() {

        RestManager.getInstance().getService(this, BrandsService.class).getBrandById(brandId, selectedLocation.latitude, selectedLocation.longitude, selectedLocation.countryShortName, selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH), new Callback<BrandsResponse>() {
            @Override
            public void success(BrandsResponse brandsResponse, Response response) {
                // Takes the first element of data as the brand, then refreshes the follow icon
                // before preparing catalogs.
                brand = brandsResponse.data[0];
                checkIfFollowed();
                prepareCatalogImages();
            }

            @Override
            public void failure(RetrofitError error) {

                // With no brand there is nothing to follow, so the follow button is hidden.
                brandFollow.setVisibility(View.GONE);

                prepareCatalogImages();
            }
        });

    }

    /**
     * For Arabic, forces left-to-right on the strip and its layout so thumbnails keep the same
     * order as in other languages. It then fixes the row height at 154 dp converted to pixels,
     * resets index and starts the chain.
     */
    private void addCatalogs() {

        if (selectedLang == Dorbevo.LANGUAGE.ARABIC) {
            catalogsScrollView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            catalogsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            catalogsScrollView.invalidate();
            catalogsLayout.invalidate();

        }

        final int height = (int) ConversionUtil.convertDpToPixel(154, this);

        index = 0;
        addCatalogView(height);

    }

    /**
     * Adds one catalog view per call: it inflates the view, adds it, wires its click and loads its
     * thumbnail. The next call comes from the Target callbacks, so thumbnails load one after
     * another in list order, and the chain stops once index reaches the list size; an empty list
     * adds nothing.
     */
    private void addCatalogView(final int height) {
        if (index < catalogsData.size()) {

            final Catalog catalog = catalogsData.get(index);
            final View catalogView = LayoutInflater.from(this).inflate(R.layout.grid_item_catalog_image, catalogsLayout, false);
            final ImageView catalogImage = (ImageView) catalogView.findViewById(R.id.imageViewGridItemCatalog);
            final ProgressLoaderInfinite loader = (ProgressLoaderInfinite) catalogView.findViewById(R.id.loaderGridItemCatalog);

            // The view is added before its image arrives so its loader spinner shows while the
            // thumbnail downloads.
            catalogsLayout.addView(catalogView);

            catalogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent catalogDetail = new Intent(StoreDetailsActivity.this, CatalogActivity.class);
                    // Opens the catalog with key_last_stop set to true, the same value
                    // KEY_LAST_STOP names here.
                    catalogDetail.putExtra("key_catalog_bundle_id", catalog.CatalogID);
                    catalogDetail.putExtra("key_last_stop", true);
                    startActivity(catalogDetail);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // Kept in a field: Picasso holds Targets weakly, and a collected one would end the chain.
            catalogTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    System.out.println("Size: " + bitmap.getWidth() + "x" + bitmap.getHeight());

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) catalogImage.getLayoutParams();
                    params.height = height;
                    // The width keeps the bitmap's aspect ratio at the fixed height: a 300x400
                    // bitmap at height 462 gives 462*300/400 = 346. The multiply comes first so
                    // integer division truncates only once.
                    params.width = height * bitmap.getWidth() / bitmap.getHeight();
                    catalogImage.setLayoutParams(params);
                    catalogImage.setScaleType(ImageView.ScaleType.FIT_XY);


                    // The outer item view gets the same size as the image so the strip's spacing
                    // follows each thumbnail's width.
                    LinearLayout.LayoutParams paramsLayout = (LinearLayout.LayoutParams) catalogView.getLayoutParams();
                    paramsLayout.height = height;
                    paramsLayout.width = height * bitmap.getWidth() / bitmap.getHeight();
                    catalogView.setLayoutParams(paramsLayout);
                    catalogImage.setImageBitmap(bitmap);
                    loader.setVisibility(View.GONE);
                    // Advancing here and in onBitmapFailed means the chain continues whether or
                    // not the image loaded.
                    index++;
                    addCatalogView(height);

                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    loader.setVisibility(View.GONE);
                    index++;
                    addCatalogView(height);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            Picasso.with(this).load(catalog.ImagesPath + "1_t.jpg").into(catalogTarget);

        }
    }

    /**
     * Dismisses any progress dialog before leaving, then plays the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        DialogFactory.dismissProgressDialog();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * After the base class handles the click, dispatches on the view id.
     */
    @Override
    public void onClick(final View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.imageButtonBrandBack:
                onBackPressed();
                break;
            case R.id.imageViewBrandLogo:
            case R.id.textViewBrandName:


                // When this screen was opened from a brand's own flow, going back returns there
                // instead of stacking another BrandActivity.
                if (isLastStop)
                    onBackPressed();
                else {
                    Intent brandIntent = new Intent(this, BrandActivity.class);
                    // Extras are forwarded from this activity's intent; a missing brand id is
                    // passed on as -1.
                    brandIntent.putExtra("key_brand_id", getIntent().getIntExtra(KEY_BRAND_ID, -1));
                    brandIntent.putExtra("key_brand_logo_url", getIntent().getStringExtra(KEY_BRAND_LOGO_URL));
                    brandIntent.putExtra("key_location_locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                    brandIntent.putExtra("key_location_locality_ar", selectedLocation.getLocality(Dorbevo.LANGUAGE.ARABIC));
                    brandIntent.putExtra("key_location_country_short_name", selectedLocation.countryShortName);
                    startActivity(brandIntent);



                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.imageButtonBrandFollow:
                // The dialog shows for 600 ms as feedback only; the follow change below is applied
                // at once.
                DialogFactory.showProgressDialog(this);
                new TimerUtil(this, 600) {
                    @Override
                    public void onTimer() {
                        DialogFactory.dismissProgressDialog();
                    }
                };


                // Unfollow updates the icon and flag even when brand is null; only the saved
                // change and the event need a brand.
                if (isFollowed) {
                    brandFollow.setImageResource(R.drawable.follow_blue);

                    if (brand != null) {
                        AppPreferences.unfollowBrand(brand, true);

                        String event_brandUnFollow = "event_type=unfollow_brand&brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + brand.BrandID;
                        firebase.SendEventToServer(this, event_brandUnFollow);
                    }

                    isFollowed = false;
                } else {

                    isFollowed = true;

                    // Both localities are stored on the brand before saving, so checkIfFollowed
                    // can later match it by the selected location's English locality.
                    if (selectedLocation != null && brand != null) {
                        brand.setLocality(selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                        brand.setLocality_ar(selectedLocation.getLocalityAr());
                    }
                    if (brand != null) {
                        AppPreferences.followBrand(brand, true);

                        String event_brandFollow = "event_type=follow_brand&brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + brand.BrandID;
                        firebase.SendEventToServer(this, event_brandFollow);

                        // The explanation dialog appears only on the first follow, with
                        // {brandName} replaced by the localized brand name, and the flag is then
                        // set so it is not shown again.
                        if (!AppPreferences.getFollowInfoShown()) {
                            new DialogConfirmationFactory(this)
                                    .withMessage(LangUtil.getString(this, R.attr.message_follow).replace("{brandName}", brand.getBrandName(selectedLang)))
                                    .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                                    .build(null);
                            AppPreferences.setFollowInfoShown();
                        }
                    }

                    brandFollow.setImageResource(R.drawable.follow_blue_inactive);
                }
                break;
            case R.id.textViewStoreDetailsDirections:

                String event_direction = "event_type=store_direction&brand_name=" + store.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + store.BrandID + "&locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                firebase.SendEventToServer(this, event_direction);

                Dorbevo.fb_analytics.EventLog("store_direction", "brand_name", store.getBrandName(Dorbevo.LANGUAGE.ENGLISH), "locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));


                // Logs a store_direction event, then opens a maps URL with an empty start and the
                // store's latitude and longitude as destination, through ACTION_VIEW so any app
                // that handles it can open it.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + "&daddr=" + store.Latitude + "," + store.Longitude));
                startActivity(intent);
                break;
            case R.id.textViewStoreDetailsAddress:
                Intent inAppBrowse = new Intent(this, InAppBrowserActivity.class);
                // For e-stores the English address is passed as the page to browse.
                inAppBrowse.putExtra("key_inapp_browse_url", store.getAddress(Dorbevo.LANGUAGE.ENGLISH));
                startActivity(inAppBrowse);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.textViewStoreDetailsTelephoneValue:

                String event_calll = "event_type=call&brand_name=" + store.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + store.BrandID + "&locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                firebase.SendEventToServer(this, event_calll);

                Dorbevo.fb_analytics.EventLog("call", "brand_name", store.getBrandName(Dorbevo.LANGUAGE.ENGLISH), "locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));


                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // Reached only when populateTelephones used the single Telephone fallback and
                // filled storeTelephone.
                callIntent.setData(Uri.parse("tel:" + store.Telephone));
                startActivity(callIntent);
                break;
            case R.id.textViewStoreDetailsInfo:
                // The info text becomes the mailto recipient whenever it is non-empty and contains
                // an at sign; otherwise the tap does nothing.
                String recepientPromoEmail = storeInfo.getText().toString();
                if (!TextUtils.isEmpty(recepientPromoEmail) && recepientPromoEmail.contains("@")) {
                    final Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
                    intentEmail.setData(Uri.parse("mailto:" + recepientPromoEmail));
                    startActivity(intentEmail);
                }

                break;
        }
    }

    /**
     * Same action as tapping a catalog view in the strip; position must be a valid index into
     * catalogsData.
     */
    @Override
    public void onCatalogClick(int position) {
        Intent catalogDetail = new Intent(this, CatalogActivity.class);
        catalogDetail.putExtra("key_catalog_bundle_id", catalogsData.get(position).CatalogID);
        catalogDetail.putExtra("key_last_stop", true);
        startActivity(catalogDetail);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
