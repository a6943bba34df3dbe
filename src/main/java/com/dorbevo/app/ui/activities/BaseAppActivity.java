/*
 * Shared base for the app's screens. It applies the stored theme, language and location before the
 * screen is built. It then wraps each subclass layout in one common shell with an optional bottom
 * tab bar, and sets up a SlidingMenu with a settings drawer, a filter drawer, or both. Subclasses
 * choose these parts by the flags they return from initViews(), which setContentView calls after
 * inflating the shell, and they are told to reload through onFilterChanged(). The filter drawer
 * keeps a KilFilter in memory and writes every edit straight to AppPreferences. Closing the drawer
 * after edits logs analytics and then calls onFilterChanged. onResume rebuilds the screen when the
 * theme or the stored coordinates differ from the ones it started with, repaints the drawers and
 * tabs, and reapplies a filter that another screen changed.
 */
package com.dorbevo.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.localytics.attrs.FILTER;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.categories.CategoriesResponse;
import com.dorbevo.app.rest.data.categories.Category;
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.data.locations.DorbevoLocations;
import com.dorbevo.app.rest.services.CategoriesService;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseAppActivity extends SlidingActivity implements SlidingMenu.OnOpenedListener, SlidingMenu.OnClosedListener, View.OnClickListener, SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener {
    /**
     * Intent extra keys read in onCreate. Non-empty values are written into selectedLocation for
     * this screen; missing or empty extras leave the stored values as they are.
     */
    public static final String KEY_LOCATION_LOCALITY                     = "key_location_locality";
    public static final String KEY_LOCATION_COUNTRY_SHORT_NAME           = "key_location_country_short_name";
    public static final String KEY_LOCATION_LOCALITY_AR                  = "key_location_locality_ar";
    /**
     * Not final. getFacebookPageURL reads both fields at call time to build the link for the
     * installed Facebook app or for a browser.
     */
    public static       String FACEBOOK_URL                              = "https://www.facebook.com/exampledeals";
    public static       String FACEBOOK_PAGE_ID                          = "exampledeals";


    private DorbevoLocations defaultLocations;
    /**
     * Set in onCreate from the stored location plus any intent extras. Its English locality tags
     * every analytics event, and onResume compares its coordinates with the stored ones.
     */
    protected DorbevoLocation selectedLocation;
    /**
     * Read once in onCreate. It decides which side each drawer goes on and the language of
     * category names and the location label.
     */
    protected Dorbevo.LANGUAGE selectedLang;


    /**
     * The theme applied in onCreate. onResume compares it with the app's current theme to decide
     * whether the screen must be rebuilt.
     */
    private int theme;
    /**
     * Sends the event_type query strings built in the click handlers, alongside the matching
     * Dorbevo.fb_analytics calls.
     */
    private FireAnalytics firebase;

    /**
     * Set by setContentView from the subclass's initViews(). onResume reads its flags, so
     * setContentView must have run before the first resume.
     */
    private ActivitySetupWrapper activitySetupWrapper;

    /**
     * False only for StoresUpdatedActivity, set in initBaseViews. initiateCategories reads it to
     * pick the drawer controls: the show-only-offers row for stores, catalog/offer mode and sort
     * order everywhere else.
     */
    private boolean filterTypeHome = true;


    private View bottomShadow;

    /**
     * These are bound only when the setup asks for the default tab bar. onResume still colors them
     * on the tab screens and the followed detail screens, so those screens must request the tab
     * bar.
     */
    private ViewGroup tapBar;
    private TextView  tapDorbevo;
    private TextView  tapStores;
    private TextView  tapFollow;
    private TextView  tapSaved;

    /**
     * Bound only on screens with a left menu. onResume refreshes its text only when it is
     * non-null.
     */
    private TextView  location;
    private TextView  language;
    private TextView  userGuide;
    private TextView  twitter;
    private TextView  facebook;
    private TextView  instagram;
    private TextView  signUp;
    private TextView  notifications;
    private TextView  contactUs;
    private TextView  privacyPolicy;
    private TextView  termsOfUse;
    private ImageButton closeLeftMenu;
    private ImageButton closeRightMenu;

    /**
     * Holds one child row per category, in the same order as kilFilter.categories.data. onClick,
     * setCategories and checkIfOnlyOneCategoryIsSelected turn a row index into an array index, so
     * rows and array must stay aligned.
     */
    private LinearLayout  layoutCategories;
    /**
     * Created in setContentView only when a side menu exists, and null otherwise. It holds the
     * filter as this screen last loaded or edited it.
     */
    private KilFilter     kilFilter;
    private KilFilter     kilFilterEdit;
    private TextView      categoriesAllOn;
    private TextView      catalogs;
    private TextView      offers;
    private TextView      nearby;
    private TextView      popular;
    private TextView      nearExpiry;
    private TextView      apply;
    private TextView      showTitle;
    private ViewGroup     showLayout;
    private TextView      showOnlyOffersTitle;
    private TextView      showOnlyOffers;
    private TextView      sortByTitle;
    private ViewGroup     sortByLayout;

    /**
     * Two-decimal formatter for subclasses. For example, 3.14159 formats as 3.14 and 2 formats as
     * 2.00.
     */
    protected DecimalFormat df          = new DecimalFormat("0.00");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RestManager.dialogConfirmation = null;
        // setTheme runs before super.onCreate and before any layout is inflated, so the theme
        // applies to every view of this screen. The value is kept in theme for the check in
        // onResume.
        theme = Dorbevo.getInstance().getAppTheme();
        setTheme(theme);
        selectedLang = AppPreferences.getSelectedLanguage();
        selectedLocation = AppPreferences.getAppLocation();
        // A missing extra gives null, and TextUtils.isEmpty treats null and "" alike, so only real
        // values replace the locality, the Arabic locality or the country code.
        String locality = getIntent().getStringExtra(KEY_LOCATION_LOCALITY);
        String countryShortName = getIntent().getStringExtra(KEY_LOCATION_COUNTRY_SHORT_NAME);
        String locality_ar = getIntent().getStringExtra(KEY_LOCATION_LOCALITY_AR);
        if (!TextUtils.isEmpty(locality)) {
            selectedLocation.setLocality(locality);
        }
        if (!TextUtils.isEmpty(countryShortName)) {
            selectedLocation.countryShortName = countryShortName;
        }
        if (!TextUtils.isEmpty(locality_ar)) {
            selectedLocation.setLocality_ar(locality_ar);
        }
        firebase = new FireAnalytics(this);

        // super.onCreate comes last, so theme, language, location and the analytics sender are all
        // ready before the parent sliding-menu setup runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the app theme changed while this screen was in the background, the two root tab
        // screens are restarted with a fresh intent, finished and faded out. Any other screen is
        // recreated in place.
        if (theme != Dorbevo.getInstance().getAppTheme()) {
            if (this instanceof MainActivity) {
                Intent mainActivity = new Intent(this, MainActivity.class);
                startActivity(mainActivity);
                finish();
                overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
            } else if (this instanceof StoresUpdatedActivity) {
                Intent storesActivity = new Intent(this, StoresUpdatedActivity.class);
                startActivity(storesActivity);
                finish();
                overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
            } else {
                recreate();
            }
            // The screen is rebuilt already, so the location check below must not rebuild it again.
            return;
        }

        // Rebuilds the screen in the same three ways when the stored location moved. The test
        // needs both latitude and longitude to differ from selectedLocation and is skipped when
        // either location is null. Unlike the theme branch, execution goes on below after the
        // rebuild is started.
        DorbevoLocation locationTmp = AppPreferences.getAppLocation();

        if (locationTmp != null && selectedLocation != null && locationTmp.latitude != selectedLocation.latitude && locationTmp.longitude != selectedLocation.longitude) {
            if (this instanceof MainActivity) {
                Intent mainActivity = new Intent(this, MainActivity.class);
                startActivity(mainActivity);
                finish();
                overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
            } else if (this instanceof StoresUpdatedActivity) {
                Intent storesActivity = new Intent(this, StoresUpdatedActivity.class);
                startActivity(storesActivity);
                finish();
                overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
            } else {
                recreate();
            }
        }

        // Shows the stored locality in the current language, so a location chosen in the picker
        // shows up when this screen returns.
        if(location != null) {
            DorbevoLocation locationVal = AppPreferences.getAppLocation();
            location.setText(locationVal.getLocality(selectedLang));
        }
        // The drawer background is chosen on every resume by testing the English locality against
        // the city names in order, with the color_kl_main color as fallback. For example, a
        // locality containing "Dubai" gets the Dubai image, and one matching no name gets the
        // plain color.
        if(activitySetupWrapper.hasRightMenu) {
            LinearLayout navDrawerRight = (LinearLayout) findViewById(R.id.layoutNavDrawerRight);
            String locality = AppPreferences.getAppLocation().getLocality(Dorbevo.LANGUAGE.ENGLISH);
            if (locality.contains("Kuwait"))
                navDrawerRight.setBackgroundResource(R.drawable.kuwait_placeholder_blurred_1);
            else if (locality.contains("Dubai"))
                navDrawerRight.setBackgroundResource(R.drawable.dubai_placeholder_blurred);
            else if (locality.contains("Sharjah")) {
                navDrawerRight.setBackgroundResource(R.drawable.sharjah_placeholder);
            }else if (locality.contains("Dhabi")) {
                navDrawerRight.setBackgroundResource(R.drawable.abu_dhabi_photo_placeholder);
            }else
                navDrawerRight.setBackgroundResource(R.color.color_kl_main);

        }
        // Same matching as above, applied to the left menu's scroll view.
        if(activitySetupWrapper.hasLeftMenu) {
            ScrollView leftMenuView = (ScrollView) findViewById(R.id.layoutLeftMenu);
            String locality = AppPreferences.getAppLocation().getLocality(Dorbevo.LANGUAGE.ENGLISH);
            if (locality.contains("Kuwait"))
                leftMenuView.setBackgroundResource(R.drawable.kuwait_placeholder_blurred_1);
            else if (locality.contains("Dubai"))
                leftMenuView.setBackgroundResource(R.drawable.dubai_placeholder_blurred);
            else if (locality.contains("Sharjah")) {
                leftMenuView.setBackgroundResource(R.drawable.sharjah_placeholder);
            }else if (locality.contains("Dhabi")) {
                leftMenuView.setBackgroundResource(R.drawable.abu_dhabi_photo_placeholder);
            }else
                leftMenuView.setBackgroundResource(R.color.color_kl_main);

        }
        // Lights the tab of the current screen type and greys the other three. The three followed
        // screens all light the follow tab. Any other type leaves the colors unchanged.
        if (this instanceof MainActivity) {
            setTapActive(tapDorbevo, true);
            setTapActive(tapStores, false);
            setTapActive(tapFollow, false);
            setTapActive(tapSaved, false);
        }
        if (this instanceof StoresUpdatedActivity) {
            setTapActive(tapDorbevo, false);
            setTapActive(tapStores, true);
            setTapActive(tapFollow, false);
            setTapActive(tapSaved, false);
        }
        if (this instanceof FollowedActivity || this instanceof FollowedBrandDetailsActivity || this instanceof FollowedProductDetailsActivity) {
            setTapActive(tapDorbevo, false);
            setTapActive(tapStores, false);
            setTapActive(tapFollow, true);
            setTapActive(tapSaved, false);
        }
        if (this instanceof SavedCatalogsActivity) {
            setTapActive(tapDorbevo, false);
            setTapActive(tapStores, false);
            setTapActive(tapFollow, false);
            setTapActive(tapSaved, true);
        }

        if (filtersChanged()) {
            // Takes the saved filter in, as opening the filter drawer does.
            onOpen();
            // The subclass then reloads its content with the filter that was just taken in.
            onFilterChanged();
        }

    }

    /**
     * Reports whether the saved filter differs from the one this screen last applied. It returns
     * false when this screen has no side menu, because kilFilter is then null, and while no
     * categories have been applied (a left menu alone never fills the filter). It compares only
     * sort order, catalog/offer mode and category selection. A category matches only if its id and
     * selected flag both agree. For example, saved {id 3 selected} against current {id 3 not
     * selected} returns true.
     */
    private boolean filtersChanged() {
        if (kilFilter == null || kilFilter.categories == null) return false;
        KilFilter     sharedPrefsFilter = new KilFilter();
        sharedPrefsFilter.sortBy = AppPreferences.getSortBy();
        sharedPrefsFilter.catalogVsOffer = AppPreferences.getCatalogVsOffer();
        sharedPrefsFilter.categories = AppPreferences.getCategories();

        if (kilFilter.sortBy != sharedPrefsFilter.sortBy) return true;
        if (kilFilter.catalogVsOffer != sharedPrefsFilter.catalogVsOffer) return true;

        // Every saved category needs a current counterpart with the same id and selection state
        for (Category sharedPrefsCategory : sharedPrefsFilter.categories.data) {
            boolean sharedPrefsCategoryExists = false;
            // Only saved categories are looped over. A category that is only in the current filter
            // and missing from the saved list therefore does not count as a change.
            for (Category kilFilterCategory : kilFilter.categories.data) {
                if (kilFilterCategory.CategoryID == sharedPrefsCategory.CategoryID
                        && sharedPrefsCategory.isSelected == kilFilterCategory.isSelected) {
                    sharedPrefsCategoryExists = true;
                }
            }
            if (!sharedPrefsCategoryExists) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subclasses reload their content here. It is called from onResume when the saved filter
     * differs, and from the close timer after the filter drawer closes with edits.
     */
    protected abstract void onFilterChanged();

    /**
     * Colors a tab bar item as active or inactive.
     * @param tap
     * @param active
     */
    private void setTapActive(TextView tap, boolean active) {
            // Tints both the label and its top drawable, which is index 1 of the relative array
            // (start, top, end, bottom). Each tab must have a top drawable, or the setColorFilter
            // call fails on null.
            tap.setTextColor(getResources().getColor(active ? R.color.color_kl_main : R.color.color_gray_cc));
            tap.getCompoundDrawablesRelative()[1].setColorFilter(getResources().getColor(active ? R.color.color_kl_main : R.color.color_gray_cc), PorterDuff.Mode.SRC_ATOP);

    }

    @Override
    public void setContentView(int layoutResID) {
        // Every screen uses the shell layout as both the content view and the behind view that
        // SlidingActivity needs. The subclass layout is inflated separately and added into the
        // shell's content container.
        super.setContentView(R.layout.activity_app_base);
        setBehindContentView(R.layout.activity_app_base);

        // It is inflated with no parent, so the root view's layout_* attributes are not applied
        // against the container it is added to.
        View v = LayoutInflater.from(this).inflate(layoutResID, null);

        ViewGroup mainContainer = (ViewGroup) findViewById(R.id.layoutBaseContentView);
        mainContainer.addView(v);

        // initViews runs after the subclass layout is attached, so the subclass can look up its
        // own views. It runs before the base views and drawers are set up, because those read its
        // flags.
        this.activitySetupWrapper = initViews();

        initBaseViews();
        // Screens without drawers have sliding turned off and keep kilFilter null. filtersChanged
        // relies on that to return false.
        if (activitySetupWrapper.hasLeftMenu || activitySetupWrapper.hasRightMenu) {
            kilFilter = new KilFilter();
            setupSlidingMenu();
        } else {
            getSlidingMenu().setSlidingEnabled(false);
        }
    }

    @NonNull
    protected abstract ActivitySetupWrapper initViews();

    private void initBaseViews() {
        // Runs before setupSlidingMenu, so filterTypeHome is settled before initiateCategories
        // picks which drawer controls to show.
        if (this instanceof StoresUpdatedActivity) {
            filterTypeHome = false;
        }
        tapBar = (ViewGroup) findViewById(R.id.layoutBaseTapBar);
        bottomShadow = findViewById(R.id.bottomShadow);
        // Without the default tab bar the tab fields stay null and the bar and its shadow are
        // hidden.
        if (!activitySetupWrapper.hasDefaultTapBar) {
            tapBar.setVisibility(View.GONE);
            bottomShadow.setVisibility(View.GONE);
        } else {
            bottomShadow.setVisibility(View.VISIBLE);
            tapDorbevo = (TextView) findViewById(R.id.textViewBaseTapBarDorbevo);
            tapStores = (TextView) findViewById(R.id.textViewBaseTapBarStores);
            tapFollow = (TextView) findViewById(R.id.textViewBaseTapBarFollow);
            tapSaved = (TextView) findViewById(R.id.textViewBaseTapBarSaved);

            // All four tabs route their clicks to onClick on this screen.
            InteractionUtil.getInstance().setupListener(this, tapDorbevo, tapStores, tapFollow, tapSaved);
        }
    }

    private void setupSlidingMenu() {
        Point size = new Point();
        WindowManager w = getWindowManager();

        w.getDefaultDisplay().getSize(size);

        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // The drawers take 80% of the display width in pixels. For example, a 1080-pixel-wide
        // display gives (int)(1080 × 0.8) = 864-pixel drawers.
        float width = 0.8f;
        slidingMenu.setBehindWidth((int) (size.x * width));

        if (activitySetupWrapper.hasLeftMenu && activitySetupWrapper.hasRightMenu) {
            slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
            // With both drawers, the language decides the sides. Arabic puts nav_drawer_right in
            // the primary (left) slot and layout_menu_left in the secondary (right) slot. Every
            // other language does the reverse.
            slidingMenu.setMenu(selectedLang == Dorbevo.LANGUAGE.ARABIC ? R.layout.nav_drawer_right : R.layout.layout_menu_left);
            slidingMenu.setSecondaryMenu(selectedLang != Dorbevo.LANGUAGE.ARABIC ? R.layout.nav_drawer_right : R.layout.layout_menu_left);
            slidingMenu.setShadowDrawable(R.drawable.menu_shader_left);
            slidingMenu.setShadowWidth((int) ConversionUtil.convertDpToPixel(16, this));


            // English attaches the open listener to the secondary menu and any other language to
            // the primary menu. With Arabic or English, that is the slot holding nav_drawer_right,
            // so onOpen reloads the filter when that drawer opens.
            if (selectedLang == Dorbevo.LANGUAGE.ENGLISH) {
                slidingMenu.setSecondaryOnOpenListner(this);
            } else {
                slidingMenu.setOnOpenListener(this);
            }
            slidingMenu.setOnClosedListener(this);
            slidingMenu.setSecondaryShadowDrawable(R.drawable.menu_shader_right);
            slidingMenu.setOnCloseListener(this);

            // SlidingActivity's findViewById also searches the menu layouts, which is how these
            // lookups reach views inside the drawers. The close buttons and the location label
            // route to onClick.
            closeLeftMenu = (ImageButton) findViewById(R.id.imageButtonMenuLeftClose);
            closeRightMenu = (ImageButton) findViewById(R.id.imageButtonRightMenuClose);
            location = (TextView) findViewById(R.id.textViewLeftMenuLocation);

            InteractionUtil.getInstance().setupListener(this, closeLeftMenu, closeRightMenu,location);
            // Categories are set up before the left menu entries. Both drawer layouts are already
            // attached by the setMenu and setSecondaryMenu calls above.
            initiateCategories();
            initiateLeftMenuViews();
        } else if (activitySetupWrapper.hasLeftMenu) {
            getSlidingMenu().setMode(SlidingMenu.LEFT);
            slidingMenu.setMenu(R.layout.layout_menu_left);
            slidingMenu.setShadowDrawable(R.drawable.menu_shader_left);
            slidingMenu.setShadowWidth((int) ConversionUtil.convertDpToPixel(16, this));
            slidingMenu.setOnClosedListener(this);

            closeLeftMenu = (ImageButton) findViewById(R.id.imageButtonMenuLeftClose);
            location = (TextView) findViewById(R.id.textViewLeftMenuLocation);

            InteractionUtil.getInstance().setupListener(this, closeLeftMenu,location);
            initiateLeftMenuViews();

        } else if (activitySetupWrapper.hasRightMenu) {
            // Right-only screens put nav_drawer_right in the secondary slot whatever the language,
            // and bind no location label, so onResume skips the label refresh.
            getSlidingMenu().setMode(SlidingMenu.RIGHT);
            slidingMenu.setOnCloseListener(this);
            slidingMenu.setSecondaryOnOpenListner(this);
            slidingMenu.setSecondaryMenu(R.layout.nav_drawer_right);
            slidingMenu.setShadowWidth((int) ConversionUtil.convertDpToPixel(16, this));
            slidingMenu.setSecondaryShadowDrawable(R.drawable.menu_shader_right);

            closeRightMenu = (ImageButton) findViewById(R.id.imageButtonRightMenuClose);
            InteractionUtil.getInstance().setupListener(this, closeRightMenu);

            slidingMenu.setOnClosedListener(this);
            initiateCategories();
        }
    }

    /**
     * Binds the settings drawer entries. Each routes to onClick, where the view id picks the
     * action.
     */
    private void initiateLeftMenuViews() {
        language = (TextView) findViewById(R.id.textViewLeftMenuLanguage);
        userGuide = (TextView) findViewById(R.id.textViewLeftMenuUserGuide);
        twitter = (TextView) findViewById(R.id.textViewLeftMenuTwitter);
        facebook = (TextView) findViewById(R.id.textViewLeftMenuFacebook);
        instagram = (TextView) findViewById(R.id.textViewLeftMenuInstagram);
        signUp = (TextView) findViewById(R.id.textViewLeftMenuSpecialOffer);
        notifications = (TextView) findViewById(R.id.textViewLeftMenuNotification);
        contactUs = (TextView) findViewById(R.id.textViewLeftMenuContactUs);
        privacyPolicy = (TextView) findViewById(R.id.textViewLeftMenuPrivacyPolicy);
        termsOfUse  = (TextView) findViewById(R.id.textViewLeftMenuTermsOfUse);

        InteractionUtil.getInstance().setupListener(this, language, twitter, facebook, instagram, signUp,notifications,contactUs,privacyPolicy,termsOfUse,userGuide);
    }

    /**
     * Counts the selected entries among the first getChildCount() positions of the data array,
     * which covers the full array while rows and data stay aligned. For example, selections {true,
     * false, false} give true.
     */
    private boolean checkIfOnlyOneCategoryIsSelected() {
        int cnt = 0;
        for (int i = 0; i != layoutCategories.getChildCount(); i++) {
            Category category = kilFilter.categories.data[i];
            if (category.isSelected) {
                cnt++;
            }
        }
        return cnt == 1;
    }

    @Override
    public void onClick(View v) {
        // A category row is recognized by its parent, and its position among the container's
        // children gives the category's array index.
        if (v.getParent() == layoutCategories) {
            Category category = kilFilter.categories.data[layoutCategories.indexOfChild(v)];
            // The last selected category cannot be turned off, so a tap never leaves zero
            // categories selected. For example, with only the second row selected, tapping that
            // row does nothing.
            if (checkIfOnlyOneCategoryIsSelected() && category.isSelected)
                return;
            TextView categoryName = (TextView) v.findViewById(R.id.textViewLayoutCategoryName);
            category.isSelected = !category.isSelected;
            System.out.println(category.isSelected);
            categoryName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, category.isSelected ? R.drawable.ic_check_active_blue : R.drawable.ic_check_inactive_grey, 0);
            // Each toggle is saved at once. The all-on label then reads all_off when every
            // category is selected, which offers to clear them, and all_on otherwise.
            AppPreferences.setCategories(kilFilter.categories);

            if (checkIfAllCategoriesOn()) {
                categoriesAllOn.setText(LangUtil.getString(this, R.attr.all_off));
            } else {
                categoriesAllOn.setText(LangUtil.getString(this, R.attr.all_on));
            }
            // changesMade makes the next onClose schedule a reload. Saving alone does not notify
            // the subclass.
            changesMade = true;
        }
        else {
            switch (v.getId()){
                case R.id.textViewBaseTapBarDorbevo:
                    // A tab tap starts the target screen unless this screen is already that type.
                    // This screen is not finished, so it stays on the back stack.
                    if (!(this instanceof MainActivity)) {
                        Intent mainActivity = new Intent(this, MainActivity.class);
                        startActivity(mainActivity);
                        overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);

                    }
                    break;
                case R.id.textViewBaseTapBarStores:
                    if (!(this instanceof StoresUpdatedActivity)) {
                        Intent storesActivity = new Intent(this, StoresUpdatedActivity.class);
                        startActivity(storesActivity);
                        overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);

                    }
                    break;
                case R.id.textViewBaseTapBarFollow:
                    if (!(this instanceof FollowedActivity)) {
                        Intent followed = new Intent(this, FollowedActivity.class);
                        startActivity(followed);
                        overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);

                    }
                    break;
                case R.id.textViewBaseTapBarSaved:
                    if (!(this instanceof SavedCatalogsActivity)) {
                        Intent savedCatalogs = new Intent(this, SavedCatalogsActivity.class);
                        startActivity(savedCatalogs);
                        overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);

                    }
                    break;
                case R.id.imageButtonMenuLeftClose:
                case R.id.imageButtonRightMenuClose:
                    // Either close button toggles the open drawer shut, with animation.
                    getSlidingMenu().toggle(true);
                    break;
                case R.id.textViewLeftMenuLocation:

                    // The picker is opened with key_just_finish set to true. When this screen
                    // resumes, onResume compares the stored coordinates and rebuilds if they
                    // moved.
                    Intent intent = new Intent(this, RegisterLocationActivity.class);
                    intent.putExtra("key_just_finish", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);

                    break;
                case R.id.textViewLeftMenuLanguage:

                    Intent languageSelection = new Intent(this,LanguageActivity.class);
                    startActivity(languageSelection);
                    overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
                    break;
                case R.id.textViewLeftMenuUserGuide:
                    // Usage is logged both to the app's own event endpoint and through
                    // Dorbevo.fb_analytics. The English locality is used so the reported values
                    // are the same whatever the UI language.
                    String event_guide = "event_type=user_guide_viewed&locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                    // Both logs use the English locality of selectedLocation, which may include
                    // intent overrides from onCreate.
                    firebase.SendEventToServer(this, event_guide);
                    Dorbevo.fb_analytics.EventLog("user_guide_viewed","locality",selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                    Intent userGuideIntent = new Intent(this,UserGuideInstructionsActivity.class);
                    startActivity(userGuideIntent);
                    overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
                    break;
                case R.id.textViewLeftMenuTwitter:
                    intentTwitter();
                    break;

                case R.id.textViewLeftMenuFacebook:
                    intentFacebook();
                    break;

                case R.id.textViewLeftMenuInstagram:
                    intentInsta();
                    break;
                case R.id.textViewLeftMenuSpecialOffer:
                    // The click is logged to the event endpoint with the locality and to
                    // fb_analytics with a fixed description before the sign-up screen opens.
                    String event_special = "event_type=click_special_offer&description=click to Sepecial Offers button&locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                    firebase.SendEventToServer(this, event_special);
                    Dorbevo.fb_analytics.EventLog("click_special_offer","special_offers","Click to sepecial offers Button");
                    Intent signUpIntent = new Intent(this,SignUpActivity.class);
                    startActivity(signUpIntent);
                    overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);

                    break;
                case R.id.textViewLeftMenuNotification:
                    Intent notifications = new Intent(this,NotificationsActivity.class);
                    startActivity(notifications);
                    overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
                    break;
                case R.id.textViewLeftMenuContactUs:
                    Intent contactUsIntent;
                    if(selectedLang == Dorbevo.LANGUAGE.ARABIC){
                        contactUsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shopdeals.example/contact"));
                        startActivity(contactUsIntent);
                    }else {
                        contactUsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shopdeals.example/contact"));
                        startActivity(contactUsIntent);
                    }


                    // The click is logged only after the view intent has been started.
                    String event_contact = "event_type=click_contact_us&description=click to Contact us button&locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                    firebase.SendEventToServer(this, event_contact);
                    Dorbevo.fb_analytics.EventLog("click_contact_us","contact_us","Click to Contact us Button");
                    break;
                case R.id.textViewLeftMenuPrivacyPolicy:
                    Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shopdeals.example/privacy"));
                    startActivity(privacyPolicyIntent);
                    break;
                case R.id.textViewLeftMenuTermsOfUse:
                    Intent touIntent;
                    if(selectedLang == Dorbevo.LANGUAGE.ARABIC){

                        touIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shopdeals.example/tos"));
                        startActivity(touIntent);
                    }else {
                        touIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shopdeals.example/tos"));
                        startActivity(touIntent);
                    }
                    break;


                // Right
                case R.id.textViewMenuRightApply:
                    // Apply only closes the drawer. The edits were already saved by their own
                    // taps, and onClose sends the reload.
                    toggle();
                    break;
                case R.id.textViewMenuRightCatalogs:
                    // A tap on Catalogs moves both to offer only, offer only back to both, and any
                    // other state (catalog only or null) to catalog only. Offers mirrors this, so
                    // these taps never clear both ticks. Every branch sets changesMade, even when
                    // the state does not change.
                    if (kilFilter.catalogVsOffer == AppPreferences.CATALOG_VS_OFFER.both) {
                        kilFilter.catalogVsOffer = AppPreferences.CATALOG_VS_OFFER.offer;
                        AppPreferences.setCatalogVsOffer(AppPreferences.CATALOG_VS_OFFER.offer);
                        setFilters();
                        changesMade = true;
                    } else if (kilFilter.catalogVsOffer == AppPreferences.CATALOG_VS_OFFER.offer) {
                        kilFilter.catalogVsOffer = AppPreferences.CATALOG_VS_OFFER.both;
                        AppPreferences.setCatalogVsOffer(AppPreferences.CATALOG_VS_OFFER.both);
                        setFilters();
                        changesMade = true;
                    } else {
                        kilFilter.catalogVsOffer = AppPreferences.CATALOG_VS_OFFER.catalog;
                        AppPreferences.setCatalogVsOffer(AppPreferences.CATALOG_VS_OFFER.catalog);
                        setFilters();
                        changesMade = true;
                    }
                    break;
                case R.id.textViewMenuRightOffers:
                    // Mirror of the catalogs case: both to catalog only, catalog only back to
                    // both, and any other state to offer only.
                    if (kilFilter.catalogVsOffer == AppPreferences.CATALOG_VS_OFFER.both) {
                        kilFilter.catalogVsOffer = AppPreferences.CATALOG_VS_OFFER.catalog;
                        AppPreferences.setCatalogVsOffer(AppPreferences.CATALOG_VS_OFFER.catalog);
                        setFilters();
                        changesMade = true;
                    } else if (kilFilter.catalogVsOffer == AppPreferences.CATALOG_VS_OFFER.catalog) {
                        kilFilter.catalogVsOffer = AppPreferences.CATALOG_VS_OFFER.both;
                        AppPreferences.setCatalogVsOffer(AppPreferences.CATALOG_VS_OFFER.both);
                        setFilters();
                        changesMade = true;
                    } else {
                        kilFilter.catalogVsOffer = AppPreferences.CATALOG_VS_OFFER.offer;
                        AppPreferences.setCatalogVsOffer(AppPreferences.CATALOG_VS_OFFER.offer);
                        setFilters();
                        changesMade = true;
                    }
                    break;
                case R.id.textViewMenuRightOnlyOffers:
                    // This row is visible only on the stores variant of the drawer. The flag
                    // flips, is saved and is repainted.
                    kilFilter.storesOnlyOffers = !kilFilter.storesOnlyOffers;
                    AppPreferences.setStoresOnlyOffers(kilFilter.storesOnlyOffers);
                    setFilters();
                    changesMade = true;
                    break;
                case R.id.textViewMenuRightPopular:
                    // A sort choice acts only when it differs from the current one. It then saves,
                    // repaints and logs the new value through tagSort. Tapping the sort that is
                    // already ticked does nothing and marks no change.
                    if (kilFilter.sortBy != AppPreferences.SORT_BY.popular) {
                        AppPreferences.setSortBy(AppPreferences.SORT_BY.popular);
                        kilFilter.sortBy = AppPreferences.SORT_BY.popular;
                        changesMade = true;
                        setFilters();
                        tagSort();
                    }
                    break;
                case R.id.textViewMenuRightNearExp:
                    if (kilFilter.sortBy != AppPreferences.SORT_BY.expiry) {
                        AppPreferences.setSortBy(AppPreferences.SORT_BY.expiry);
                        kilFilter.sortBy = AppPreferences.SORT_BY.expiry;
                        changesMade = true;
                        setFilters();
                        tagSort();
                    }
                    break;
                case R.id.textViewMenuRightNearBy:
                    if (kilFilter.sortBy != AppPreferences.SORT_BY.nearby) {
                        AppPreferences.setSortBy(AppPreferences.SORT_BY.nearby);
                        kilFilter.sortBy = AppPreferences.SORT_BY.nearby;
                        changesMade = true;
                        setFilters();
                        tagSort();
                    }
                    break;
                case R.id.textViewMenuRightAllOn:
                    // Switches between all selected and, when all were already selected, only the
                    // first one, because setAllCategories(false) reselects row 0. The result is
                    // saved, and the label is then recomputed.
                    setAllCategories(!checkIfAllCategoriesOn());
                    AppPreferences.setCategories(kilFilter.categories);
                    if (checkIfAllCategoriesOn()) {
                        categoriesAllOn.setText(LangUtil.getString(this, R.attr.all_off));
                    } else {
                        categoriesAllOn.setText(LangUtil.getString(this, R.attr.all_on));
                    }
                    changesMade = true;
                    break;
            }
        }
    }

    /**
     * Logs the sort order by its enum name, for example popular, together with the English
     * locality, to both analytics sinks.
     */
    private void tagSort(){
        String event_sort = "event_type=filter&name=sort&sort_by="+kilFilter.sortBy.name()+"&locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
        firebase.SendEventToServer(BaseAppActivity.this, event_sort);
        Dorbevo.fb_analytics.EventLog("Sort", "sort_by", kilFilter.sortBy.name(), "locality",selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
    }

    /**
     * The click is logged before the app check. getPackageInfo throws when the Twitter app is not
     * installed, which makes the catch build the web profile link instead. Only the in-app intent
     * gets FLAG_ACTIVITY_NEW_TASK.
     */
    private void intentTwitter() {
        Intent intent = null;
        String event_twitter = "event_type=click_twitter&description=click to twitter button&locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
        firebase.SendEventToServer(this, event_twitter);
        Dorbevo.fb_analytics.EventLog("click_twitter","twitter","Click to twitter Button");
        try {
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + "exampledeals"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampledeals"));
        }
        startActivity(intent);
    }
    private void intentFacebook() {

        // Opens the link that getFacebookPageURL chooses, then logs the click.
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        String facebookUrl = getFacebookPageURL(this);
        facebookIntent.setData(Uri.parse(facebookUrl));
        startActivity(facebookIntent);
        String event_facebook = "event_type=click_facebook&description=click to facebook button&locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
        firebase.SendEventToServer(this, event_facebook);
        Dorbevo.fb_analytics.EventLog("click_facebook","facebook","Click to facebook Button");
    }
    /**
     * Picks a link by the installed Facebook app's version code. At or above a fixed threshold it
     * wraps FACEBOOK_URL in the app's facewebmodal scheme. Below it, it uses the page scheme with
     * FACEBOOK_PAGE_ID. Without the app, NameNotFoundException leads to the plain FACEBOOK_URL for
     * a browser.
     */
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else {
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL;
        }
    }


    /**
     * The package check decides between the /_u/ profile link, used when the Instagram app is
     * present, and the plain web profile, used when getPackageInfo throws.
     */
    private void intentInsta() {
        Intent intent = null;
        try {
            getPackageManager().getPackageInfo("com.instagram.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + "exampledeals"));
            String event_insta = "event_type=click_Instagram&description=click to instagram button&locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
            firebase.SendEventToServer(this, event_insta);
            Dorbevo.fb_analytics.EventLog("click_Instagram","instagram","Click to instagram Button");
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampledeals"));
        }
        startActivity(intent);
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onClosed() {
        System.out.println("BaseAppActivity.onClosed");
    }

    @Override
    public void onOpen() {
        // Reload the filter state from preferences
        kilFilter.categories = AppPreferences.getCategories();
        // The last four loads overwrite every in-memory edit with the saved values. This is
        // harmless because each edit in onClick was saved at once.
        kilFilter.catalogVsOffer = AppPreferences.getCatalogVsOffer();
        kilFilter.sortBy = AppPreferences.getSortBy();
        kilFilter.storesOnlyOffers = AppPreferences.getStoresOnlyOffers();


        // setCategories maps rows to the reloaded array by index. The saved list must therefore
        // keep the order, and at least the count, of the rows built in initiateCategories.
        setFilters();
        setCategories();

    }

    /**
     * Set by every filter edit in onClick and cleared when onClose uses it. It decides whether
     * closing the drawer triggers a reload.
     */
    private boolean changesMade = false;

    @Override
    public void onClose() {
        System.out.println("BaseAppActivity.onClose");
        if (changesMade) {
            // It is cleared before the timer is created, so closing again before the timer fires
            // does not schedule a second reload. The logging and the reload run in TimerUtil's
            // onTimer callback, not at once.
            changesMade = false;
            new TimerUtil(this, 600) {
                @Override
                public void onTimer() {

                    HashMap<String, String> values = new HashMap<>();
                    // Maps the enum to a display label: popular to "Popular", nearby to "Close
                    // by", expiry to "Near expiry". No label is set when sortBy is null.
                    String sortByVal = "";
                    if(kilFilter.sortBy != null) {
                        switch (kilFilter.sortBy){

                            case popular: values.put(FILTER.SORT_BY.getAttrName(), "Popular");
                                           sortByVal = "Popular";
                                        break;
                            case nearby:   values.put(FILTER.SORT_BY.getAttrName(), "Close by");
                                           sortByVal = "Close by";
                                        break;
                            case expiry: values.put(FILTER.SORT_BY.getAttrName(), "Near expiry");
                                        sortByVal = "Near expiry";
                                     break;
                        }

                    }
                    String event_filter = "event_type=filter&name=filters_selected&sort_by="+sortByVal+"&locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
                    firebase.SendEventToServer(BaseAppActivity.this, event_filter);
                    Dorbevo.fb_analytics.EventLog("Filters_selected","sort_by",sortByVal,"locality",selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));

                    // The subclass reload runs last, after both analytics events have been sent.
                    onFilterChanged();
                }
            };
        }
    }

    /**
     * Repaints only the check marks. The names and icons set in initiateCategories are kept.
     */
    private void setCategories() {
        for (int i = 0; i != layoutCategories.getChildCount(); i++) {
            TextView categoryName = (TextView) layoutCategories.getChildAt(i).findViewById(R.id.textViewLayoutCategoryName);
            categoryName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, kilFilter.categories.data[i].isSelected ? R.drawable.ic_check_active_blue : R.drawable.ic_check_inactive_grey, 0);
        }
    }


    /**
     * Binds the filter drawer and builds one row per category. If no categories are cached, they
     * are fetched, saved, and this method runs again to build the rows and marks. On failure
     * nothing is built and the container stays empty.
     */
    private void initiateCategories() {
        catalogs = (TextView) findViewById(R.id.textViewMenuRightCatalogs);
        offers = (TextView) findViewById(R.id.textViewMenuRightOffers);
        apply = (TextView) findViewById(R.id.textViewMenuRightApply);
        nearby = (TextView) findViewById(R.id.textViewMenuRightNearBy);
        nearExpiry = (TextView) findViewById(R.id.textViewMenuRightNearExp);
        popular = (TextView) findViewById(R.id.textViewMenuRightPopular);

        showTitle = (TextView) findViewById(R.id.textViewMenuRightShowTitle);
        showLayout = (ViewGroup) findViewById(R.id.layoutMenuRightShowContainer);

        showOnlyOffersTitle = (TextView) findViewById(R.id.textViewMenuRightOnlyOffersTitle);
        showOnlyOffers = (TextView) findViewById(R.id.textViewMenuRightOnlyOffers);

        sortByTitle = (TextView) findViewById(R.id.textViewMenuRightSortByTitle);
        sortByLayout = (ViewGroup) findViewById(R.id.layoutMenuRightSortBy);

        // The stores variant shows only the show-only-offers row. Every other screen shows the
        // catalog/offer section and sort order instead.
        if (!filterTypeHome) {
            showTitle.setVisibility(View.GONE);
            showLayout.setVisibility(View.GONE);

            showOnlyOffers.setVisibility(View.VISIBLE);
            showOnlyOffersTitle.setVisibility(View.VISIBLE);

            sortByLayout.setVisibility(View.GONE);
            sortByTitle.setVisibility(View.GONE);
        } else {
            showTitle.setVisibility(View.VISIBLE);
            showLayout.setVisibility(View.VISIBLE);

            showOnlyOffers.setVisibility(View.GONE);
            showOnlyOffersTitle.setVisibility(View.GONE);

            sortByLayout.setVisibility(View.VISIBLE);
            sortByTitle.setVisibility(View.VISIBLE);
        }

        InteractionUtil.getInstance().setupListener(this, catalogs, offers, apply, nearby, nearExpiry, popular, showOnlyOffers);

        layoutCategories = (LinearLayout) findViewById(R.id.layoutMenuRightCategoriesContainer);
        categoriesAllOn = (TextView) findViewById(R.id.textViewMenuRightAllOn);
        categoriesAllOn.setOnClickListener(this);
        // Categories cached in preferences. When they are present, the rest of the saved filter is
        // loaded with them.
        final CategoriesResponse categoriesResponse = AppPreferences.getCategories();

        if (categoriesResponse != null) {
            kilFilter.categories = categoriesResponse;
            kilFilter.catalogVsOffer = AppPreferences.getCatalogVsOffer();
            kilFilter.sortBy = AppPreferences.getSortBy();
            kilFilter.storesOnlyOffers = AppPreferences.getStoresOnlyOffers();

            // Each row is tagged with its Category so setAllCategories can reach it from the view.
            // Rows are added in array order, which the index lookups in onClick and setCategories
            // rely on.
            for (Category category : kilFilter.categories.data) {
                View categoryView = LayoutInflater.from(this).inflate(R.layout.layout_category, layoutCategories, false);

                layoutCategories.addView(categoryView);

                ImageView icon = (ImageView) categoryView.findViewById(R.id.imageViewLayoutCategoryImg);
                // Picasso loads each icon into its row asynchronously, so rows show before the
                // images arrive.
                Picasso.with(this).load(category.Icon).into(icon);

                TextView categoryName = (TextView) categoryView.findViewById(R.id.textViewLayoutCategoryName);
                categoryName.setText(category.getCategoryName(selectedLang));

                categoryView.setTag(category);

                categoryView.setOnClickListener(this);
            }
        } else {
            // On success the list is saved and this method runs again, now taking the cached
            // branch. That second pass repeats the view lookups and listener setup before building
            // the rows.
            RestManager.getInstance().getService(this, CategoriesService.class).get(new Callback<CategoriesResponse>() {
                @Override
                public void success(CategoriesResponse categoriesResponse, Response response) {
                    AppPreferences.setCategories(categoriesResponse);
                    BaseAppActivity.this.initiateCategories();

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
            // The marks below need the filter, which is loaded with the categories.
            return;
        }
        // Paints the filter marks and sets the all-on label once the filter has been loaded.
        setFilters();
        if (checkIfAllCategoriesOn()) {
            categoriesAllOn.setText(LangUtil.getString(this, R.attr.all_off));
        } else {
            categoriesAllOn.setText(LangUtil.getString(this, R.attr.all_on));
        }
    }

    private void setFilters() {
        // Every control gets its leading icon plus a trailing tick, whichever drawer variant is
        // visible. Every view bound in initiateCategories must therefore exist.
        if (kilFilter.storesOnlyOffers) {
            showOnlyOffers.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.catalogs_grey, 0, R.drawable.ic_check_active_blue, 0);
        } else {
            showOnlyOffers.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.catalogs_grey, 0, R.drawable.ic_check_inactive_grey, 0);
        }

        // A switch on a null enum throws in Java, so catalogVsOffer and sortBy must be set before
        // this runs. Both loads in this file read them from AppPreferences together.
        switch (kilFilter.catalogVsOffer) {
            case both:
                catalogs.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.catalogs_grey, 0, R.drawable.ic_check_active_blue, 0);
                offers.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.offers_grey, 0, R.drawable.ic_check_active_blue, 0);
                break;
            case offer:
                offers.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.offers_grey, 0, R.drawable.ic_check_active_blue, 0);
                catalogs.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.catalogs_grey, 0, R.drawable.ic_check_inactive_grey, 0);
                break;
            default: // Default to catalog only
                catalogs.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.catalogs_grey, 0, R.drawable.ic_check_active_blue, 0);
                offers.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.offers_grey, 0, R.drawable.ic_check_inactive_grey, 0);
                break;
        }


        switch (kilFilter.sortBy) {
            case expiry:
                nearby.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.nearby_grey, 0, R.drawable.ic_check_inactive_grey, 0);
                nearExpiry.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.expiry_grey, 0, R.drawable.ic_check_active_blue, 0);
                popular.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.popular_grey, 0, R.drawable.ic_check_inactive_grey, 0);
                break;
            case nearby:
                nearby.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.nearby_grey, 0, R.drawable.ic_check_active_blue, 0);
                nearExpiry.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.expiry_grey, 0, R.drawable.ic_check_inactive_grey, 0);
                popular.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.popular_grey, 0, R.drawable.ic_check_inactive_grey, 0);
                break;
            default: // Default to popular
                popular.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.popular_grey, 0, R.drawable.ic_check_active_blue, 0);
                nearExpiry.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.expiry_grey, 0, R.drawable.ic_check_inactive_grey, 0);
                nearby.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.nearby_grey, 0, R.drawable.ic_check_inactive_grey, 0);
                break;
        }
    }

    /**
     * Walks the whole data array, unlike the row-based loops. An empty array counts as all on.
     */
    private boolean checkIfAllCategoriesOn() {
        for (int i = 0; i != kilFilter.categories.data.length; i++) {
            if (!kilFilter.categories.data[i].isSelected) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the flag both on the Category tagged on each row and on the array entry at the same
     * index. This keeps the row tags and kilFilter.categories in agreement even if they hold
     * different objects.
     */
    private void setAllCategories(boolean val) {
        for (int i = 0; i != layoutCategories.getChildCount(); i++) {
            Category category = (Category) layoutCategories.getChildAt(i).getTag();
            category.isSelected = val;
            View v = layoutCategories.getChildAt(i);
            TextView categoryName = (TextView) v.findViewById(R.id.textViewLayoutCategoryName);
            categoryName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, val ? R.drawable.ic_check_active_blue : R.drawable.ic_check_inactive_grey, 0);
            kilFilter.categories.data[i].isSelected = val;
        }

        // Turning all off keeps the first row selected. For example, with five categories the
        // result is {true, false, false, false, false}. This step needs at least one row, since
        // getChildAt(0) is read without a check.
        if (!val) {
            Category firstCategory = (Category) layoutCategories.getChildAt(0).getTag();
            firstCategory.isSelected = true;
            View v = layoutCategories.getChildAt(0);
            TextView categoryName = (TextView) v.findViewById(R.id.textViewLayoutCategoryName);
            categoryName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_active_blue, 0);
            kilFilter.categories.data[0].isSelected = true;
        }
    }

    /**
     * Returned by initViews. Every flag defaults to false, which gives a screen with no drawers
     * and no tab bar. Subclasses set the flags directly because they are package-private.
     */
    protected class ActivitySetupWrapper {
        boolean hasLeftMenu = false;
        boolean hasRightMenu = false;
        boolean hasDefaultTapBar = false;
    }

    /**
     * In-memory copy of the filter settings that AppPreferences holds. storesOnlyOffers applies
     * only to the stores variant of the drawer.
     */
    private static class KilFilter {
        AppPreferences.CATALOG_VS_OFFER catalogVsOffer  ;
        boolean storesOnlyOffers;
        CategoriesResponse categories;
        AppPreferences.SORT_BY           sortBy;
    }


}
