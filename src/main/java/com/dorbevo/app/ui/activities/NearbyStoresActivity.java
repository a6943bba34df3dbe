/*
 * Shows the stores of one brand, passed in the "brand" intent extra, on a Google map, each as a
 * pin image with the brand logo drawn inside it. initViews starts the map load; onMapReady then
 * asks the server for stores near selectedLocation, and a successful reply fills stores and hands
 * a copy to a background thread. That thread fetches any logo missing from the files-dir cache,
 * waits, then builds each non-e-store's marker icon and adds its position to builder. updateUI
 * then fits the camera and adds the markers on the main thread, recording each marker with its
 * Store in markers. The info-window adapter and click listener use those pairs to draw store
 * details and to open StoreDetailsActivity.
 */
package com.dorbevo.app.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.stores.Store;
import com.dorbevo.app.rest.data.stores.StoresResponse;
import com.dorbevo.app.rest.services.StoresService;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.app.ui.util.StoresUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NearbyStoresActivity extends BaseAppActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {
    private ImageButton back;

    /**
     * Base pin image. overlay takes its width and height as the canvas size for every marker icon.
     */
    private Bitmap pinBase;

    private Bitmap pinBaseNone;
    private Bitmap pinBaseCatalog;
    private Bitmap pinBaseOffer;
    private Bitmap pinBaseBoth;

    /**
     * Holds 4 dp converted to pixels. overlay uses it as the logo's inset inside the pin.
     */
    private int DP_16;
    private int DP_40;

    /**
     * Latest server result. It is refilled in place, so updateUI and placeMarkers always read the
     * same list object.
     */
    private List<Store> stores;

    private MapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * Pairs each added Marker with its Store. This is the only way getInfoContents and
     * onInfoWindowClick get from a tapped marker back to its data.
     */
    private List<CustomMarker> markers;

    private TextView brandName;

    private Map<Integer, Bitmap> logos;

    /**
     * Identity matrix, created on first use and reused, so the pin is drawn at the origin
     * unscaled.
     */
    private Matrix matrix;
    private Bitmap bmOverlay;
    /**
     * Gathers the positions of stores that went through loadBitmap. It is created on the first
     * store and is not reset in this class.
     */
    private LatLngBounds.Builder builder;
    private FireAnalytics firebase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_stores);

        firebase=new FireAnalytics(this);
    }

    @Override
    protected void onFilterChanged() {

    }

    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {
        back = (ImageButton) findViewById(R.id.imageButtonNearbyStoresBack);
        back.setOnClickListener(this);

        pinBase = BitmapFactory.decodeResource(this.getResources(), R.drawable.mappointer);
        DP_16 = (int) ConversionUtil.convertDpToPixel(4, this);
        DP_40 = (int) ConversionUtil.convertDpToPixel(42, this);

        stores=new ArrayList<>();

        brandName = (TextView) findViewById(R.id.textViewNearbyStoresBrandName);

        mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady fires later, and stores are fetched only from there, so googleMap is already
        // set when the request callbacks use it.
        mapFragment.getMapAsync(this);

        markers = new ArrayList<>();
        return new ActivitySetupWrapper();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageButtonNearbyStoresBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The dialog is dismissed on request failure, when there is no location, or in updateUI
        // after markers are prepared.
        DialogFactory.showProgressDialog(this);

        getStores();

        // Without a location the camera and gesture settings keep their defaults, but the
        // info-window handlers below are still set.
        if (selectedLocation != null) {
            // Center the camera on the selected location.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedLocation.latitude, selectedLocation.longitude), 12));


            this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
            this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            this.googleMap.setBuildingsEnabled(false);
        }

        this.googleMap.setInfoWindowAdapter(this);
        this.googleMap.setOnInfoWindowClickListener(this);

    }

    private void getStores() {
        // Precondition: the activity must be started with a Brand under "brand", or the next line
        // throws a NullPointerException.
        Brand brand = (Brand) getIntent().getSerializableExtra("brand");

        brandName.setText(brand.getBrandName(selectedLang));

        if (selectedLocation != null) {
            // Sends the brand id, the coordinates, the English locality and the country short
            // name, plus the fixed arguments 5, false and null.
            RestManager.getInstance().getService(this, StoresService.class).getStoresByBrandId(brand.BrandID, selectedLocation.latitude, selectedLocation.longitude, selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH), selectedLocation.countryShortName,5, false, null,new Callback<StoresResponse>() {
                @Override
                public void success(StoresResponse storesResponse, Response response) {
                    // Clearing and refilling, rather than replacing the list, keeps the reference
                    // that updateUI and placeMarkers read.
                    NearbyStoresActivity.this.stores.clear();
                    NearbyStoresActivity.this.stores.addAll(Arrays.asList(storesResponse.data));

                    // Removes markers from any earlier load before new ones are added.
                    googleMap.clear();
                    googleMap.setOnMarkerClickListener(NearbyStoresActivity.this);

                    // The worker thread loops over its own copy, so a later refill of stores
                    // cannot change that loop, though the Store objects themselves are shared.
                    ArrayList<Store> tmp = new ArrayList<>();
                    tmp.addAll(stores);
                    downloadImages(tmp);
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogFactory.dismissProgressDialog();
                }
            });
        } else {
            // No request is made without a location, so nothing else would close the dialog.
            DialogFactory.dismissProgressDialog();
        }
    }


    private void downloadImages(final ArrayList<Store> storesTmp) {
        DialogFactory.showProgressDialog(this);
        new Thread(new Runnable() {
            public void run() {
                // An empty or null list skips the downloads only. With an empty list the later
                // loop adds nothing, builder stays null, and updateUI's build call throws inside
                // its try.
                if (storesTmp!=null && storesTmp.size()>0){
                for (Store store : storesTmp) {
                    System.out.println("Loaded: " + store.getBrandName(selectedLang));
                    // The cache path is DorbevoLogoCache/<BrandID>.jpg under the app files
                    // directory. loadBitmap and getInfoContents rebuild the same path, so all
                    // three must change together.
                    File file = new File(getFilesDir(),"DorbevoLogoCache/"+store.BrandID+".jpg");
                    String fileName = file.getAbsolutePath();

                    // Only missing files are fetched, so an existing cached logo is reused on
                    // every later visit.
                    if (!file.exists()){
                        StoresUtil.downloadImages(store.BrandLogo , store.BrandID+".jpg");
                    }
                }
            }

                // Give the logo downloads time to finish before building the markers.
                try {
                    System.out.println("Sleeping...");
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                System.out.println("Awaken...");
                for (Store store : storesTmp) {
                    // E-stores get no bounds point and no icon here, so they get no marker in this
                    // pass.
                    if (!store.IsEStore){
                        loadBitmap(store);
                    }
                }

                // Posted only after every icon has been attempted, so placeMarkers sees the final
                // bitmapDescriptor values.
                updateUI();
            }
        }).start();
    }


    private void updateUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFactory.dismissProgressDialog();
                try {
                    // Throws if builder is null or holds no point; the catch below absorbs this
                    // and markers are still placed.
                    LatLngBounds bounds = builder.build();
                    int padding = (int) ConversionUtil.convertDpToPixel(50,NearbyStoresActivity.this);
                    CameraUpdate cam;
                    // One store gives bounds of zero size, so the camera zooms to level 12 on it
                    // instead of fitting bounds with 50 dp padding.
                    if (stores.size() == 1) {
                        cam = CameraUpdateFactory.newLatLngZoom(stores.get(0).getPosition(), 12);
                    } else {
                        cam = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    }

                    googleMap.animateCamera(cam);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Runs after the camera step even when that step threw.
                placeMarkers();
            }
        });
    }

    /**
     * Synchronized on the activity and called from the worker thread. It copies the store's
     * position into Latitude and Longitude, which placeMarkers reads.
     */
    private synchronized void loadBitmap(Store store) {
        System.out.println("StoresActivity.loadBitmap: ");
        if (store != null) {
            LatLng position = store.getPosition();
            double lat = position.latitude;
            double lng = position.longitude;

            store.Latitude = lat;
            store.Longitude = lng;

            if (builder==null){
                builder = new LatLngBounds.Builder();
            }
            builder.include(new LatLng(store.Latitude, store.Longitude));

            try {
                File file = new File(getFilesDir(),"DorbevoLogoCache/"+store.BrandID+".jpg");
                String fileName = file.getAbsolutePath();

                // If the cached logo is missing or undecodable, decodeFile gives null and scaling
                // it throws a RuntimeException. That is caught here, leaving the icon unset, so
                // the store gets no marker.
                store.bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(overlay(pinBase, BitmapFactory.decodeFile(fileName)));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Only stores whose icon was built get a marker, and each added one is recorded in markers.
     */
    private void placeMarkers() {
        for (Store store : stores) {
            if (store.bitmapDescriptor != null) {
                LatLng position = new LatLng(store.Latitude, store.Longitude);
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(position)
                        .icon(store.bitmapDescriptor));
                CustomMarker customMarker = new CustomMarker();
                customMarker.marker = marker;
                customMarker.store = store;
                markers.add(customMarker);
            }
        }
    }

    /**
     * Draws bmp1 full size, then bmp2 scaled to (width − 2·inset) by (height − 4·inset) at (inset,
     * inset), leaving a taller bottom margin for the pin tip, and returns the result at 90%.
     * Example: a 100×140 pin with an 8 px inset gets an 84×108 logo at (8, 8), and the icon comes
     * out 90×126.
     */
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        if (matrix == null) {
            matrix = new Matrix();
        }
        canvas.drawBitmap(bmp1, matrix, null);
        canvas.drawBitmap(Bitmap.createScaledBitmap(bmp2, bmOverlay.getWidth() - (DP_16 * 2), bmOverlay.getHeight() - (DP_16 * 4), false), DP_16, DP_16, null);
        return Bitmap.createScaledBitmap(bmOverlay, (int) (bmOverlay.getWidth() * 0.9f), (int) (bmOverlay.getHeight() * 0.9f), false);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default tap behaviour: the camera moves to the marker
        // and its info window opens.
        return false;
    }

    @Override
    public View getInfoContents(Marker marker) {
        Store store = null;
        for (CustomMarker customMarker : markers) {
            if (customMarker.marker.getId().equals(marker.getId())) {
                store = customMarker.getStore();
                break;
            }
        }

        View view = null;
        if (marker != null && store != null) {
            // The map view is passed only for layout parameters; attachToRoot is false because the
            // map draws the returned view itself.
            view = LayoutInflater.from(this).inflate(R.layout.map_store_info_window, (ViewGroup) mapFragment.getView(), false);

            ImageView logo = (ImageView) view.findViewById(R.id.imageViewInfoWindowLogo);
            TextView brandName = (TextView) view.findViewById(R.id.textViewInfoWindowBrandName);
            TextView address = (TextView) view.findViewById(R.id.textViewInfoWindowAddress);
            TextView openingHours = (TextView) view.findViewById(R.id.textViewInfoWindowOpeningHours);
            TextView distance = (TextView) view.findViewById(R.id.textViewInfoWindowDistance);

            File file = new File(getFilesDir(),"DorbevoLogoCache/"+store.BrandID+".jpg");
            String fileName = file.getAbsolutePath();

            // The logo is decoded from the same cache file each time a window opens.
            logo.setImageBitmap(BitmapFactory.decodeFile(fileName));
            brandName.setText(store.getBrandName(selectedLang));

            String addressValue = store.getAddress(selectedLang);
            // An empty address or timing leaves the layout's own text in place.
            if (!TextUtils.isEmpty(addressValue)) {
                address.setText(addressValue);
            }

            if (!TextUtils.isEmpty(store.getTimings(selectedLang))) {
                openingHours.setText(store.getTimings(selectedLang));
            }

            String distanceVal = LangUtil.getString(this, R.attr.distance);
            distanceVal += ": ";
            // The distance text is built as label, ": ", the formatted Distance, a space, then the
            // km unit.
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
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Store store = null;
        for (CustomMarker customMarker : markers) {
            if (customMarker.marker.getId().equals(marker.getId())) {
                store = customMarker.getStore();
                break;
            }
        }

        if (marker != null) {
            Brand brand = (Brand) getIntent().getSerializableExtra("brand");


            // A query-string-style payload built from English names, the ids and the English
            // locality.
            String store_search = "event_type=store_searched&brand_name="+ store.getBrandName(Dorbevo.LANGUAGE.ENGLISH)+"" +
                    "&brand_id="+store.BrandID +
                    "&store_id="+store.StoreID+
                    "&locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
            firebase.SendEventToServer(this,store_search);

            Dorbevo.fb_analytics.EventLog("store_searched",
                    "brand_name",store.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                    "locality",selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));

            Intent storeDetail = new Intent(this, StoreDetailsActivity.class);
            storeDetail.putExtra("key_brand_id", store.BrandID);
            storeDetail.putExtra("key_brand_logo_url", store.BrandLogo);
            storeDetail.putExtra("key_brand", brand);
            storeDetail.putExtra("key_store_id", store);
            startActivity(storeDetail);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides in the reverse direction of the forward transition used in onInfoWindowClick.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Links a Marker to the Store it was built from.
     */
    class CustomMarker {
        Marker marker;
        Store store;

        Store getStore() {
            return store;
        }
    }
}
