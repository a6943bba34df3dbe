/*
 * Runs the app's splash screen, from permission checks through a short intro animation to either
 * the home screen or a language picker. When all four runtime permissions are granted, the logo
 * and motto fade in, and the end of the motto fade starts fetchCategories, which uses cached
 * categories or downloads them and retries on failure. If the stored auto-location setting is
 * non-null, the last known location is obtained through GoogleAPIClientUtil and turned into an
 * address by FetchLocationIntentService, whose reply is saved and also picks a KW or AE topic.
 * startApp then opens MainActivity when a location is stored, or shows the language picker, whose
 * Continue button opens RegisterActivity. The static appRunning flag, shared by every instance,
 * gates startApp to a resumed and not yet destroyed splash.
 */
package com.dorbevo.app.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.rest.data.categories.CategoriesResponse;
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.data.products.Product;
import com.dorbevo.app.rest.data.products.ProductsResponse;
import com.dorbevo.app.rest.services.CategoriesService;
import com.dorbevo.app.rest.services.FetchLocationIntentService;
import com.dorbevo.app.rest.util.GoogleAPIClientUtil;
import com.dorbevo.app.rest.util.LOCATION_STATUS;
import com.dorbevo.app.rest.util.LocationConstants;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.InstanceIdListenerServiceLocalytics;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own animation listener so it sees when the motto fade ends, and as the location
 * status listener for the lookup started by findLocation.
 */
public class SplashActivity extends BaseAppActivity implements Animator.AnimatorListener, GoogleAPIClientUtil.LocationStatusListener {

    /**
     * Receiver registered with this activity to get the response from FetchLocationIntentService.
     */
    @SuppressLint("ParcelCreator")
    class AutoLocationAddressReceiver extends ResultReceiver {
        /**
         * ResultReceiver posts onReceiveResult through this handler, so the reply runs on that
         * handler's looper thread.
         */
        public AutoLocationAddressReceiver(Handler handler) {
            super(handler);
        }

        /**
         * The fields are read and the location is built even for a failure reply; Bundle.getDouble
         * gives 0.0 for a missing key. The city is also set as the locality, which
         * onLocationSuccess reads back to choose the country topic.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Build a location from the address data sent by the intent service.

            String city = resultData.getString(LocationConstants.RESULT_CITY);
            String countryShortName = resultData.getString(LocationConstants.RESULT_COUNTRY);
            String city_ar = resultData.getString(LocationConstants.RESULT_CITY_AR);
            double latitude = resultData.getDouble(LocationConstants.RESULT_LAT);
            double longitude = resultData.getDouble(LocationConstants.RESULT_LNG);

            DorbevoLocation myLocation = new DorbevoLocation();
            myLocation.countryShortName = countryShortName;
            myLocation.city = city;
            myLocation.cityAr = city_ar;
            myLocation.setLocality(city);
            myLocation.latitude = latitude;
            myLocation.longitude = longitude;

            // A failure reply carries no address: it goes on as no location.
            onLocationSuccess(resultCode == LocationConstants.SUCCESS_RESULT ? myLocation : null);
        }
    }

    /**
     * Request code passed to the Play services error dialog shown by checkGooglePlayServices.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code sent with the permission request; onRequestPermissionsResult acts only on this
     * code and ignores any other.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    private ImageView logo;
    private TextView moto;
    private String filterFindFollow;
    private ViewGroup layoutLangSelect;
    private ViewGroup layoutLogo;

    /**
     * Shared by every animator built here, so each fade, scale and slide lasts 800 ms unless it
     * sets its own timing.
     */
    private long defaultAnimDuration = 800L;
    private TextView english;
    private TextView arabic;
    private Button next;

    /**
     * These stay null until initAnimators runs; startApp starts alphaLang, xLang and yLang again
     * later.
     */
    private ObjectAnimator alphaLogo;
    private ObjectAnimator alphaMoto;
    private ObjectAnimator alphaLang;
    private ObjectAnimator xLang;
    private ObjectAnimator yLang;

    private boolean isEnglish = true;
    /**
     * Built anew in startApp on each call, because its start value is the logo container's y
     * position at that moment.
     */
    private ObjectAnimator logoTranslate;
    private static int mRequestCode = 45678922;

    /**
     * Set by findLocation and used by the location callbacks to ask for a location and then to
     * close the connection.
     */
    private GoogleAPIClientUtil googleAPIClientUtil;
    /**
     * Kept in a field while the address service works; the service replies through it.
     */
    private AutoLocationAddressReceiver mResultReceiver;
    /**
     * Static, so every instance of this activity shares it: onResume sets it, and onDestroy and
     * onBackPressed clear it.
     */
    private static boolean appRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Play services check runs first, and the instance id service starts only when Play
        // services are available and notifications are enabled.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        if(checkGooglePlayServices() && AppPreferences.getNotificationsEnabled()) {
            Intent intent = new Intent(this, InstanceIdListenerServiceLocalytics.class);
            startService(intent);
        }
    }

    /**
     * Returns false in both error cases. A resolvable error shows the platform dialog and keeps
     * the activity open; any other error logs and finishes the activity.
     */
    private boolean checkGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if(apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("Dorbevo", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    @NonNull
    protected ActivitySetupWrapper initViews() {
        logo = (ImageView) findViewById(R.id.imageViewSplashLogo);
        moto = (TextView) findViewById(R.id.textViewSplashMoto);
        filterFindFollow = getResources().getString(R.string.fff);

        layoutLangSelect = (ViewGroup) findViewById(R.id.layoutSplashLangContainer);
        layoutLogo = (ViewGroup) findViewById(R.id.layoutSplashLogoContainer);
        english = (TextView) findViewById(R.id.textViewSplashEnglish);
        arabic = (TextView) findViewById(R.id.textViewSplashArabic);

        next = (Button) findViewById(R.id.buttonSplashContinue);

        // setupListener passes this activity as the click target, so taps on the two language rows
        // and Continue arrive in onClick.
        InteractionUtil.getInstance().setupAnimators(english, arabic, next);
        InteractionUtil.getInstance().setupListener(this, english, arabic, next);
        // Only a stored ARABIC setting marks Arabic as chosen; any other value, including no
        // choice yet, shows English as active.
        if(AppPreferences.getSelectedLanguage() == Dorbevo.LANGUAGE.ARABIC){
            english.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_inactive_grey, 0);
            arabic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_active_blue, 0);
        } else {
            english.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_active_blue, 0);
            arabic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_inactive_grey, 0);

        }
        // Start the animations only once all required permissions are granted
        if (checkAndRequestPermissions()) {
            // When a permission is missing, the request has just been sent and this timer is
            // skipped, so the animation starts from onRequestPermissionsResult instead, after the
            // same 600 ms.
            new TimerUtil(this, 600) {
                @Override
                public void onTimer() {
                    initAnimators();
                }
            };
        }

        BrandsResponse brandsResponse = AppPreferences.getFollowedBrands();
        if (brandsResponse != null && brandsResponse.data != null && brandsResponse.data.length !=0) {
            for (Brand data : brandsResponse.data) {
            }
        }
        ProductsResponse productsResponse = AppPreferences.getProducts();
        if (productsResponse != null && productsResponse.data != null && productsResponse.data.length !=0) {
            for (Product data : productsResponse.data) {
            }
        }
        return new ActivitySetupWrapper();
    }

    /**
     * Only alphaLogo and alphaMoto play here, one after the other (800 ms each). The
     * language-picker animators are built now but started later by startApp, which would throw if
     * that ran before this method.
     */
    private void initAnimators() {
        alphaLogo = ObjectAnimator.ofFloat(logo, "alpha", 0.0f, 1.0f);
        alphaLogo.setDuration(defaultAnimDuration);
        alphaLogo.setInterpolator(new DecelerateInterpolator());

        alphaMoto = ObjectAnimator.ofFloat(moto, "alpha", 0.0f, 1.0f);
        alphaMoto.setDuration(defaultAnimDuration);
        alphaMoto.setInterpolator(new AccelerateDecelerateInterpolator());
        // Only the motto animator gets this listener, so onAnimationEnd fires only when the second
        // fade ends.
        alphaMoto.addListener(this);

        alphaLang = ObjectAnimator.ofFloat(layoutLangSelect, "alpha", 0.0f, 1.0f);
        alphaLang.setDuration(defaultAnimDuration);
        alphaLang.setInterpolator(new DecelerateInterpolator());

        xLang = ObjectAnimator.ofFloat(layoutLangSelect, "scaleX", 0.0f, 1.0f);
        xLang.setDuration(defaultAnimDuration);
        xLang.setInterpolator(new DecelerateInterpolator());

        yLang = ObjectAnimator.ofFloat(layoutLangSelect, "scaleY", 0.0f, 1.0f);
        yLang.setDuration(defaultAnimDuration);
        yLang.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // Played one after the other, so the logo is visible after 800 ms and the motto after 1600
        // ms.
        animatorSet.playSequentially(alphaLogo, alphaMoto);
        animatorSet.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // With the 600 ms timer, the two 800 ms fades and this 1000 ms wait, fetchCategories runs
        // about 3200 ms after the permissions are found granted.
        if (animation == alphaMoto) {
            new TimerUtil(this, 1000) {
                @Override
                public void onTimer() {
                    fetchCategories();
                }
            };
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }


    /**
     * Collects each of the four permissions not yet granted and asks for all of them in one system
     * dialog. Returns true only when the list is empty; for example, with only location missing it
     * requests just ACCESS_FINE_LOCATION and returns false.
     */
    private boolean checkAndRequestPermissions() {
        int callpermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);
        int contactspermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
        int writepermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (callpermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CALL_PHONE);
        }
        if (contactspermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_CONTACTS);
        }
        if (writepermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all permissions
                perms.put(android.Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // Pairs each name with the result at the same index; the system sends both
                    // arrays with equal length.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all permissions
                    if (perms.get(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            ) {
                        // Same delayed start as in initViews, now that the last missing permission
                        // has been granted.
                        new TimerUtil(this, 600) {
                            @Override
                            public void onTimer() {
                                initAnimators();

                            }
                        };

                    } else {
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        //shouldShowRequestPermissionRationale will return true
                        //show the dialog saying its necessary and try again otherwise quit.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                ) {
                            // OK calls checkAndRequestPermissions again, whose reply comes back to
                            // this method; Cancel finishes the activity.
                            showDialogOK("Service Permissions are required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // quit the app.
                                                    finish();
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            // Reached when the system will not show the request again, so the only
                            // way forward is the app's settings page.
                            explain("You need to give some mandatory permissions to continue. Do you want to go to app settings?");
                        }
                    }
                }
            }
        }

    }

    /**
     * One listener serves both buttons; it tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * OK opens the system app details screen for the package named in the URI, leaving this
     * activity in place; Cancel closes the dialog and finishes the activity.
     */
    private void explain(String msg) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();

        alertDialog.setMessage(msg);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:com.dorbevo.kilshayapp")));
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the splash as able to move on; startApp checks this flag.
        appRunning = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so a startApp call that arrives after destruction does nothing.
        appRunning = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared as the user leaves, so pending timers or callbacks do not open the next screen.
        appRunning = false;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the view id picks the action.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.buttonSplashContinue:
                // The splash is not finished here, so returning from RegisterActivity comes back
                // to it.
                Intent goNext = new Intent(this, RegisterActivity.class);
                startActivity(goNext);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Log.d("ButtonNext", "----------------------- press");

                break;
            case R.id.textViewSplashEnglish:
                english.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_active_blue, 0);
                arabic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_inactive_grey, 0);
                isEnglish = true;
                // The language topic is switched before the language is saved; recreate then
                // rebuilds the activity with the new theme, and the new instance runs initViews
                // again, including the permission check and the intro animation.
                AppPreferences.RegisteredTopic("EN");
                AppPreferences.unRegisteredTopic("AR");
                AppPreferences.setLanguage(Dorbevo.LANGUAGE.ENGLISH);
                Dorbevo.getInstance().changeTheme(Dorbevo.LANGUAGE.ENGLISH);
                recreate();
                break;
            case R.id.textViewSplashArabic:
                english.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_inactive_grey, 0);
                arabic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_active_blue, 0);
                isEnglish = false;
                // Mirror of the English branch with the two topics and check icons swapped.
                AppPreferences.RegisteredTopic("AR");
                AppPreferences.unRegisteredTopic("EN");
                AppPreferences.setLanguage(Dorbevo.LANGUAGE.ARABIC);
                Dorbevo.getInstance().changeTheme(Dorbevo.LANGUAGE.ARABIC);
                recreate();
                break;
        }
    }

    @Override
    protected void onFilterChanged() {
        /*NO-OP*/
    }

    private void startApp() {

        // Stops here once the splash has been destroyed or left with back, so late timers and
        // network replies do not open a screen.
        if (!appRunning) {
            System.out.println("SplashActivity.startApp failed");
            return;
        }

        // A stored location means setup is done: go straight to the home screen and close the
        // splash.
        if (AppPreferences.getAppLocation() != null) {
            Intent home = new Intent(this, MainActivity.class);
            startActivity(home);
            finish();
            overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
            return;
        }

        // Slides the logo container from where it now sits to 12 dp, converted to pixels, from the
        // top of its parent, making room for the language picker.
        logoTranslate = ObjectAnimator.ofFloat(layoutLogo, "y", layoutLogo.getY(), ConversionUtil.convertDpToPixel(12.0f, this));
        logoTranslate.setInterpolator(new DecelerateInterpolator());
        logoTranslate.setDuration(defaultAnimDuration);

        // The picker's fade waits 200 ms, so it ends at 1000 ms while the slide and both scales
        // end at 800 ms.
        alphaLang.setStartDelay(200L);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(logoTranslate, alphaLang, xLang, yLang);
        animSet.start();
    }

    private void fetchCategories() {

        // Cached categories skip the network call entirely.
        CategoriesResponse categoriesResponse = AppPreferences.getCategories();
        if (categoriesResponse != null) {
            // A non-null auto-location setting means the device location is looked up first; that
            // path reaches startApp through onLocationSuccess.
            if (AppPreferences.getAutoLocationOn() != null) {
                findLocation();
            } else {
                startApp();
                return;
            }
        } else {

            CategoriesService service = RestManager.getInstance().getService(this, CategoriesService.class);
            // Retrofit calls these methods once the request finishes; success caches the reply, so
            // the next launch takes the cached branch.
            service.get(new Callback<CategoriesResponse>() {
                @Override
                public void success(CategoriesResponse categoriesResponse, Response response) {
                    AppPreferences.setCategories(categoriesResponse);
                    if (AppPreferences.getAutoLocationOn() != null) {
                        findLocation();
                    } else {
                        startApp();
                        return;
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The app needs the categories: they are asked for again a little later, for
                    // as long as the splash is alive (a network error also shows its dialog).
                    new TimerUtil(SplashActivity.this, 3000) {
                        @Override
                        public void onTimer() {
                            fetchCategories();
                        }
                    };
                }
            });
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stored so later getIntent calls return the newest intent instead of the one that first
        // started the activity.
        super.onNewIntent(intent);
        setIntent(intent);
    }


    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    protected void startIntentService(Location mLastLocation) {
        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent intent = new Intent(this, FetchLocationIntentService.class);

        // Pass the result receiver as an extra to the service.
        mResultReceiver = new AutoLocationAddressReceiver(new Handler());
        // A ResultReceiver is Parcelable, so it can travel in the intent; the service sends its
        // result back through it to onReceiveResult.
        intent.putExtra(LocationConstants.RECEIVER, mResultReceiver);

        intent.putExtra(LocationConstants.LOCATION_DATA_EXTRA, mLastLocation);

        // Start the service.
        startService(intent);
    }

    private void findLocation() {
        // Connection status is reported to onLocationStatus on this activity once the client is
        // set up.
        googleAPIClientUtil = GoogleAPIClientUtil.initialize(this);
        googleAPIClientUtil.addLocationListener(this);
    }

    @Override
    public void onLocationStatus(LOCATION_STATUS location_status) {
        // Any status other than CONNECTED goes on without a location, so the splash still reaches
        // startApp.
        if(location_status != LOCATION_STATUS.CONNECTED) {
            onLocationSuccess(null);
        } else {
            // The returned value, if any, is not read here; the location is handled in
            // onLocationUpdate.
            googleAPIClientUtil.getLastKnownLocation();
        }
    }

    @Override
    public void onLocationUpdate(Location location) {

        // A location continues through the address service and its receiver; null goes on at once
        // with no location.
        if(location != null){
            startIntentService(location);
        } else {
            onLocationSuccess(null);
        }

        // The client is shut down in both cases, and with all listeners removed no further updates
        // reach this activity.
        googleAPIClientUtil.stopReceivingLocationUpdates();
        googleAPIClientUtil.removeAllLocationListeners();
        googleAPIClientUtil.disconnect();
    }

    /**
     * Saves the location, which may be null, both as the auto location and as the current
     * location, then picks the country topic. It always ends in startApp, whatever the
     * auto-location setting.
     */
    private void onLocationSuccess(DorbevoLocation location) {

        if (AppPreferences.getAutoLocationOn() != null) {
            AppPreferences.setAutoLocation(location);

            AppPreferences.setLocation(location);

            String locality = "";
            String localityLC = "";
            // A null location makes getLocality throw; the catch keeps locality as an empty
            // string, which the next check turns into Unspecified.
            try {
                locality = location.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                localityLC = locality.toLowerCase(Locale.ENGLISH);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: a locality of Dubai lowers to dubai, matches and is kept, then is not
            // exactly kuwait, so AE is subscribed. A null location leaves an empty string, becomes
            // Unspecified and also subscribes to AE.
            if (!localityLC.contains("kuwait")
                    && !localityLC.contains("dhabi")
                    && !localityLC.contains("dubai")
                    && !localityLC.contains("sharjah")) {
                locality = "Unspecified";
            }

            System.out.println("SplashActivity.registerLocalytics: " + locality);
            // Only an exact "kuwait" locality subscribes to KW. Every other case, including
            // "Unspecified" and names that merely contain "kuwait", subscribes to AE. The other
            // country's topic is dropped.
            if(locality.equalsIgnoreCase("kuwait")){  AppPreferences.RegisteredTopic("KW"); AppPreferences.unRegisteredTopic("AE");}
                else {  AppPreferences.RegisteredTopic("AE"); AppPreferences.unRegisteredTopic("KW");}

        }

        // Runs even when auto-location is off; startApp still checks appRunning before acting.
        startApp();
    }
}
