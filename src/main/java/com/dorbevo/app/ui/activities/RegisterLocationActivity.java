/*
 * Lets the user pick a home location, either one from a server-supplied list or one found from the
 * device's own position, and then saves it and moves on. onCreate puts the automatic row in its
 * unavailable state and fetches the list with Retrofit. Whether that fetch succeeds or fails,
 * checkLocationStatus runs next, which either asks the user to turn location on or starts a
 * location lookup through GoogleAPIClientUtil. A single fix goes to FetchLocationIntentService,
 * whose reply arrives in AddressResultReceiver, fills myLocation and updates the automatic row.
 * The continue button reads the shared selected field, stores the choice and topic subscriptions,
 * then registerLocalytics sends a profile event and leaves the screen.
 */
package com.dorbevo.app.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.data.locations.DorbevoLocations;
import com.dorbevo.app.rest.services.FetchLocationIntentService;
import com.dorbevo.app.rest.services.LocationsService;
import com.dorbevo.app.rest.util.GoogleAPIClientUtil;
import com.dorbevo.app.rest.util.LOCATION_STATUS;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.rest.util.LocationConstants;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterLocationActivity extends BaseAppActivity implements GoogleAPIClientUtil.LocationStatusListener {

    private Button goNext;
    private TextView automaticLocation;
    private LinearLayout locationsContainer;
    /**
     * Built only from a reverse-geocoded reply that has an English city. It stays null until then,
     * and a later failed lookup leaves the previous value in place.
     */
    private DorbevoLocation myLocation;
    /**
     * Filled from the server reply; stays null if the fetch fails, in which case no rows are
     * added.
     */
    private DorbevoLocation[] defaultLocations;
    // -2: nothing chosen, -1: automatic location, otherwise index into defaultLocations
    private int selected = -2;
    private ImageButton back;
    private GoogleAPIClientUtil googleAPIClientUtil;
    /**
     * Intent extra; when true, continuing returns to the caller via onBackPressed instead of
     * starting MainActivity on a cleared task.
     */
    public static final String KEY_JUST_FINISH = "key_just_finish";
    private boolean justFinish = false;
    private FireAnalytics firebase;

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.activity_location_register);

        // Read before any lookup or click can reach registerLocalytics, which branches on it.
        justFinish = getIntent().getBooleanExtra(KEY_JUST_FINISH, false);

        DialogFactory.showProgressDialog(this);
        // Puts the automatic row into its unavailable, unclickable state until a geocoded address
        // arrives.
        onLocationSuccess(null);
        fetchLocations();
    }

    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {

        goNext = (Button) findViewById(R.id.buttonRegisterContinue);
        automaticLocation = (TextView) findViewById(R.id.textViewRegistrationAutoLocation);
        locationsContainer = (LinearLayout) findViewById(R.id.layoutRegisterLocationsContainer);
        back = (ImageButton) findViewById(R.id.imageButtonRegistrationBack);

        InteractionUtil.getInstance().setupAnimators(goNext, back);
        InteractionUtil.getInstance().setupListener(this, goNext, back);

        // Created here because registerLocalytics sends the profile event through it.
        firebase = new FireAnalytics(this);

        // The wrapper turns off the default tab bar and both side menus for this screen.
        ActivitySetupWrapper wrapper = new ActivitySetupWrapper();
        wrapper.hasDefaultTapBar = false;
        wrapper.hasLeftMenu = false;
        wrapper.hasRightMenu = false;

        return wrapper;
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        // List rows are the only clickable ViewGroups whose first child carries the location-name
        // id, which is how a row click is told apart from the buttons.
        if (v instanceof ViewGroup) {

            ViewGroup selectedLayout = (ViewGroup) v;
            View iconView = selectedLayout.getChildAt(0);
            if (iconView.getId() == R.id.textViewLayoutLocationName) {

                deselectAll();
                ((TextView) selectedLayout.getChildAt(0)).
                        setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_check_active_blue,
                                0
                        );
                // Rows are added in the same order as defaultLocations, so the child index doubles
                // as the array index; for example, a tap on the third row sets selected to 2.
                selected = locationsContainer.indexOfChild(v);
            }
        }

        switch (v.getId()) {

            case R.id.buttonRegisterContinue: {

                // Continuing with nothing chosen only shows a message; nothing is saved and the
                // screen stays open.
                if (selected == -2) {
                    new DialogConfirmationFactory(this)
                            .withMessage(LangUtil.getString(this, R.attr.please_choose_location))
                            .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                            .build(null);
                    break;
                }

                // The automatic row only gets a click listener when a usable address was shown,
                // and that same reply set myLocation, so it is non-null here.
                if (selected == -1) {

                    myLocation.automaticLocation = true;
                    // The detected place is stored both as the auto location and as the current
                    // location.
                    AppPreferences.setAutoLocation(myLocation);
                    AppPreferences.setLocation(myLocation);
                    Log.d("BCName", "--------------------:" + myLocation);
                    // Exactly one of the four topics is registered when the locality matches,
                    // case-insensitively, and the other three are unregistered; any other locality
                    // unregisters all four. The spaced name "Abu Dhabi" maps to the topic
                    // "Abu_Dhabi".
                    if (myLocation.getLocality().equalsIgnoreCase("Kuwait")) {
                        AppPreferences.RegisteredTopic("Kuwait");
                        AppPreferences.unRegisteredTopic("Dubai");
                        AppPreferences.unRegisteredTopic("Abu_Dhabi");
                        AppPreferences.unRegisteredTopic("Sharjah");
                    } else if (myLocation.getLocality().equalsIgnoreCase("Dubai")) {
                        AppPreferences.unRegisteredTopic("Kuwait");
                        AppPreferences.RegisteredTopic("Dubai");
                        AppPreferences.unRegisteredTopic("Abu_Dhabi");
                        AppPreferences.unRegisteredTopic("Sharjah");
                    } else if (myLocation.getLocality().equalsIgnoreCase("Abu Dhabi")) {
                        AppPreferences.unRegisteredTopic("Kuwait");
                        AppPreferences.unRegisteredTopic("Dubai");
                        AppPreferences.RegisteredTopic("Abu_Dhabi");
                        AppPreferences.unRegisteredTopic("Sharjah");

                    } else if (myLocation.getLocality().equalsIgnoreCase("Sharjah")) {
                        AppPreferences.unRegisteredTopic("Kuwait");
                        AppPreferences.unRegisteredTopic("Dubai");
                        AppPreferences.unRegisteredTopic("Abu_Dhabi");
                        AppPreferences.RegisteredTopic("Sharjah");
                    } else {
                        AppPreferences.unRegisteredTopic("Kuwait");
                        AppPreferences.unRegisteredTopic("Dubai");
                        AppPreferences.unRegisteredTopic("Abu_Dhabi");
                        AppPreferences.unRegisteredTopic("Sharjah");
                    }
                } else {

                    // Should be explicitly set to false in case of automatic location set before
                    if (myLocation != null) {
                        myLocation.automaticLocation = false;
                    }

                    // selected is at least 0 here, which only a row tap can produce, so
                    // defaultLocations is already filled.
                    DorbevoLocation location = defaultLocations[selected];
                    AppPreferences.setLocation(location);
                    // Clearing the auto location records that the user chose from the list.
                    AppPreferences.setAutoLocation(null);
                    // Same topic mapping as for the automatic choice, applied to the listed
                    // location.
                    if (location.getLocality().equalsIgnoreCase("Kuwait")) {
                        AppPreferences.RegisteredTopic("Kuwait");
                        AppPreferences.unRegisteredTopic("Dubai");
                        AppPreferences.unRegisteredTopic("Abu_Dhabi");
                        AppPreferences.unRegisteredTopic("Sharjah");
                    } else if (location.getLocality().equalsIgnoreCase("Dubai")) {
                        AppPreferences.unRegisteredTopic("Kuwait");
                        AppPreferences.RegisteredTopic("Dubai");
                        AppPreferences.unRegisteredTopic("Abu_Dhabi");
                        AppPreferences.unRegisteredTopic("Sharjah");
                    } else if (location.getLocality().equalsIgnoreCase("Abu Dhabi")) {
                        AppPreferences.unRegisteredTopic("Kuwait");
                        AppPreferences.unRegisteredTopic("Dubai");
                        AppPreferences.RegisteredTopic("Abu_Dhabi");
                        AppPreferences.unRegisteredTopic("Sharjah");
                    } else if (location.getLocality().equalsIgnoreCase("Sharjah")) {
                        AppPreferences.unRegisteredTopic("Kuwait");
                        AppPreferences.unRegisteredTopic("Dubai");
                        AppPreferences.unRegisteredTopic("Abu_Dhabi");
                        AppPreferences.RegisteredTopic("Sharjah");
                    } else {
                        AppPreferences.unRegisteredTopic("Kuwait");
                        AppPreferences.unRegisteredTopic("Dubai");
                        AppPreferences.unRegisteredTopic("Abu_Dhabi");
                        AppPreferences.unRegisteredTopic("Sharjah");
                    }

                }
                // Must follow the preference writes above, because it reads the just-saved
                // location back from AppPreferences.
                registerLocalytics();
            }
            break;

            case R.id.textViewRegistrationAutoLocation: {

                deselectAll();
                ((TextView) v).
                        setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_check_active_blue,
                                0
                        );
                // Marks the automatic choice; the row is only clickable when an address was
                // resolved.
                selected = -1;
            }
            break;

            case R.id.imageButtonRegistrationBack: {
                onBackPressed();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Builds a profile event from saved preferences, sends it, then leaves the screen. Expects
     * AppPreferences to already hold a location.
     */
    private void registerLocalytics() {

        String email = AppPreferences.getEmail();
        if (!TextUtils.isEmpty(email)) {
        }

        String nationality = AppPreferences.getNationality();
        System.out.println("NATIONALITY: " + nationality);
        if (!TextUtils.isEmpty(nationality)) {
        }

        String age = AppPreferences.getAge();
        if (!TextUtils.isEmpty(age)) {
        }

        String gender = AppPreferences.getGender();
        if (!TextUtils.isEmpty(gender)) {
        }

        String lang = "English";
        if (selectedLang == Dorbevo.LANGUAGE.ARABIC) {

            lang = "Arabic";
        }

        DorbevoLocation dorbevoLocation = AppPreferences.getAppLocation();
        System.out.println(dorbevoLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
        String locality = dorbevoLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);

        // Lower-cased with Locale.ENGLISH so the result does not depend on the device locale, for
        // example a Turkish locale changing how "I" is lowered.
        String locality_lc = locality.toLowerCase(Locale.ENGLISH);

        // Substring tests keep only the four supported places; "Abu Dhabi" becomes "abu dhabi",
        // contains "dhabi" and is kept as is, while "Riyadh" matches none and is reported as
        // "Unspecified".
        if (!(locality_lc.contains("kuwait") || locality_lc.contains("dhabi") || locality_lc.contains("dubai") || locality_lc.contains("sharjah"))) {

            locality = "Unspecified";
        }
        System.out.println("RegisterLocationActivity.registerLocalytics: " + locality);

        // push_disabled is the inverse of the notifications-enabled preference, sent as the text
        // "true" or "false".
        String pushdisabled = "false";
        if (AppPreferences.getNotificationsEnabled()) {

            pushdisabled = "false";
        }

        else {

            pushdisabled = "true";
        }

        // For example, English, notifications on and Dubai give
        // "event_type=profile_data&language=English&push_disabled=false&locality=Dubai".
        String sendProfile= String.format("event_type=profile_data&language=%s&push_disabled=%s&locality=%s", lang, pushdisabled, locality);


        firebase.SendEventToServer(this, sendProfile);

        Dorbevo.fb_analytics.EventLogProfile("profile_data", nationality, age, gender, locality, lang, pushdisabled);

        // With KEY_JUST_FINISH the screen simply closes back to its caller; otherwise MainActivity
        // starts as the root of a fresh task, so back cannot return here.
        if (justFinish) {

            onBackPressed();
        }
        else {

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Applied after super so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Left empty: nothing on this screen reacts to filter changes.
     */
    @Override
    protected void onFilterChanged() {

    }

    /**
     * Both callbacks dismiss the progress dialog and then check location settings, so the
     * automatic lookup runs even when the list could not be loaded.
     */
    private void fetchLocations() {

        LocationsService service = RestManager.getInstance().getService(this, LocationsService.class);
        service.get(new Callback<DorbevoLocations>() {
            @Override
            public void success(DorbevoLocations locationsResponse, Response response) {

                DialogFactory.dismissProgressDialog();
                // The reply is saved to preferences as well as kept in defaultLocations for the
                // rows.
                AppPreferences.setLocations(locationsResponse);
                defaultLocations = locationsResponse.data;
                populateLocations();
                checkLocationStatus();
            }

            @Override
            public void failure(RetrofitError error) {

                DialogFactory.dismissProgressDialog();
                checkLocationStatus();
            }
        });
    }

    /**
     * Adds one tappable row per location, in array order, which is what lets onClick map a row's
     * child index back to defaultLocations.
     */
    private void populateLocations() {

        locationsContainer = (LinearLayout) findViewById(R.id.layoutRegisterLocationsContainer);

        for (DorbevoLocation location : defaultLocations) {

            View categoryView = LayoutInflater.from(this).
                    inflate(R.layout.list_item_location, locationsContainer, false);
            locationsContainer.addView(categoryView);

            TextView locationName = (TextView) categoryView.findViewById(R.id.textViewLayoutLocationName);
            // Label is the locality in the current language, then the country short name after ",
            // ", falling back to the location ID. For example, locality "Sharjah" with no country
            // gives "Sharjah", and both empty gives the ID as text.
            String localityName = "";
            if (!TextUtils.isEmpty(location.getLocality(selectedLang))) {

                localityName += location.getLocality(selectedLang);
            }
            if (!TextUtils.isEmpty(location.countryShortName)) {

                localityName += (localityName.isEmpty() ? "" : ", ") + location.countryShortName;
            }
            if (TextUtils.isEmpty(localityName)) {
                localityName = String.valueOf(location.locationID);
            }

            locationName.setText(localityName);

            // Rows share the activity's click handler; onClick recognises them by their first
            // child's id.
            categoryView.setOnClickListener(this);
            InteractionUtil.getInstance().setupAnimator(categoryView);
        }
    }

    /**
     * Each call starts a new client and registers this activity, so results come back through
     * onLocationStatus and onLocationUpdate.
     */
    private void findLocation() {

        DialogFactory.showProgressDialog(this);
        googleAPIClientUtil = GoogleAPIClientUtil.initialize(this);
        googleAPIClientUtil.addLocationListener(RegisterLocationActivity.this);
    }

    /**
     * A null or unusable address disables the automatic row and dims it to 0.6 alpha; a usable one
     * is shown, made clickable and set to full alpha.
     */
    public void onLocationSuccess(String location) {

        String locationFailure = LangUtil.getString(this, R.attr.location_not_available);
        if (location != null) {
            automaticLocation.setText(location);
            automaticLocation.setOnClickListener(this);
            automaticLocation.setAlpha(1.0f);
            int commaIndex = location.indexOf(',');
            // A comma at index 0 or 1 means the city part is empty or a single character; for
            // example ", X" has its comma at 0 and is treated as unavailable.
            if (location.isEmpty() || commaIndex == 0 || commaIndex == 1) {
                automaticLocation.setText(locationFailure);
                automaticLocation.setOnClickListener(null);
                automaticLocation.setAlpha(0.6f);
            }
        }
        else {

            automaticLocation.setText(locationFailure);
            automaticLocation.setOnClickListener(null);
            automaticLocation.setAlpha(0.6f);
        }

        DialogFactory.dismissProgressDialog();
    }

    /**
     * Clears the check mark from the automatic row and every list row. It expects each container
     * child to be a ViewGroup whose first child is a TextView.
     */
    private void deselectAll() {

        automaticLocation.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                0,
                R.drawable.ic_check_inactive_grey,
                0);

        for (int i = 0; i != locationsContainer.getChildCount(); i++) {

            ViewGroup location = (ViewGroup) locationsContainer.getChildAt(i);
            ((TextView) location.getChildAt(0)).
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_check_inactive_grey,
                            0
                    );
        }
    }

    @Override
    public void onLocationStatus(LOCATION_STATUS locationStatus) {

        // Any status other than CONNECTED falls straight back to the unavailable state.
        if (locationStatus != LOCATION_STATUS.CONNECTED) {
            onLocationSuccess(null);
            DialogFactory.dismissProgressDialog();
        }
        else {

            // The fix itself arrives later through onLocationUpdate.
            googleAPIClientUtil.getLastKnownLocation();
            // When the timer fires and no address has been built yet, the row is shown as
            // unavailable. A late geocode reply can still update it afterwards.
            new TimerUtil(this, 5000) {
                @Override
                public void onTimer() {

                    DialogFactory.dismissProgressDialog();

                    if (myLocation == null) {
                        onLocationSuccess(null);
                    }
                }
            };
        }
    }

    @Override
    public void onLocationUpdate(Location location) {

        DialogFactory.dismissProgressDialog();

        // A null fix means no position is known, so the row shows as unavailable.
        if (location != null) {
            startIntentService(location);
        } else {
            onLocationSuccess(null);
        }
        // Only one fix is used: updates stop, listeners are removed and the client disconnects, so
        // a new lookup needs another findLocation call.
        googleAPIClientUtil.stopReceivingLocationUpdates();
        googleAPIClientUtil.removeAllLocationListeners();
        googleAPIClientUtil.disconnect();
    }

    /**
     * Decides whether device location is on; if not, it prompts for settings, and otherwise it
     * starts the lookup.
     */
    public void checkLocationStatus() {

        boolean gps_enabled = true;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            int locationMode = 0;

            try {
                // If the setting is missing, locationMode keeps 0, which is the value of
                // LOCATION_MODE_OFF, so the device is treated as having location off.
                locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            gps_enabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
        else {
            // Before KitKat, location counts as off when no provider is allowed, meaning an empty
            // or null list.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                gps_enabled = false;
            }

        }

        if (!gps_enabled) {

            DialogFactory.dismissProgressDialog();
            new DialogConfirmationFactory(this).
                    withMessage(LangUtil.getString(this, R.attr.location_not_available)).
                    withType(DialogConfirmationFactory.DialogType.SETTINGS_LOCATION).
                    build(new DialogConfirmationFactory.DialogHandler() {
                        @Override
                        public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {

                            if (dialogActionType == DialogConfirmationFactory.DialogActionType.SETTINGS) {

                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // The settings screen is opened for a result, so returning from it
                                // re-runs this check in onActivityResult.
                                startActivityForResult(callGPSSettingIntent, mRequestCode);
                            }
                            else {

                                // Declining the settings prompt leaves the automatic row
                                // unavailable, and only the list can be used.
                                onLocationSuccess(null);
                            }
                        }
                    });
        }
        else {

            findLocation();
        }
    }

    /**
     * Request code shared by the settings launch and onActivityResult.
     */
    private static int mRequestCode = 4774;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == mRequestCode) {
            // Checks again after the user returns from the location settings screen, whatever they
            // changed.
            checkLocationStatus();
        }
    }

    protected void startIntentService(Location mLastLocation) {
        Intent intent = new Intent(this, FetchLocationIntentService.class);
        // A new receiver is made for each lookup. Its Handler is created on the calling thread and
        // passed with the fix to the geocoding service.
        mResultReceiver = new AddressResultReceiver(new Handler());
        intent.putExtra(LocationConstants.RECEIVER, mResultReceiver);
        intent.putExtra(LocationConstants.LOCATION_DATA_EXTRA, mLastLocation);
        startService(intent);
    }

    private AddressResultReceiver mResultReceiver;

    @SuppressLint("ParcelCreator")
    class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // resultCode is not checked. Missing keys give null strings and 0.0 coordinates, per
            // Bundle's defaults.
            final String city = resultData.getString(LocationConstants.RESULT_CITY);
            final String country = resultData.getString(LocationConstants.RESULT_COUNTRY);
            final String cityAr = resultData.getString(LocationConstants.RESULT_CITY_AR);
            final double lat = resultData.getDouble(LocationConstants.RESULT_LAT);
            final double lng = resultData.getDouble(LocationConstants.RESULT_LNG);

            // View updates and myLocation writes are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String output = "";
                    // The displayed city follows the app language: cityAr in Arabic, city
                    // otherwise.
                    if (selectedLang == Dorbevo.LANGUAGE.ARABIC) {

                        if (!TextUtils.isEmpty(cityAr)) {

                            output += cityAr;
                        }
                    }
                    else {

                        if (!TextUtils.isEmpty(city)) {

                            output += city;
                        }
                    }

                    // For example, city "Dubai" with country "X" gives "Dubai, X"; with no city in
                    // the chosen language it gives ", X", which onLocationSuccess rejects.
                    if (!TextUtils.isEmpty(country)) {

                        output += ", " + country;
                    }

                    // Empty output, or a place with no English city (the topics, requests and
                    // analytics read that name), is turned into null so that onLocationSuccess
                    // shows the failure state. myLocation is then left as it was.
                    if (TextUtils.isEmpty(output) || TextUtils.isEmpty(city)) {
                        output = null;
                    }

                    if (output != null) {

                        // Both the English and Arabic names are kept, so the saved location can be
                        // shown in either language.
                        myLocation = new DorbevoLocation();
                        myLocation.countryShortName = country;
                        myLocation.city = city;
                        myLocation.cityAr = cityAr;
                        myLocation.setLocality(city);
                        myLocation.setLocality_ar(cityAr);
                        myLocation.latitude = lat;
                        myLocation.longitude = lng;
                    }

                    onLocationSuccess(output);
                }
            });

        }
    }
}
