/*
 * Runs the home screen. It has a three-page pager of catalog lists, a tab row with a sliding
 * marker, a search box with tag autocomplete, two side menus and an update check. onCreate
 * subscribes push topics from stored settings, labels the sort tab and opens the first-visit guide
 * while the stored flag says it has not been seen. In Arabic the page order is mirrored, so page 0
 * holds the sorted list and page 2 the featured one, and tab taps, menu buttons and slider math
 * all flip with it. A search submit, an autocomplete pick or closing the search bar all end in
 * onFilterChanged, which resets every list with the current query. Each resume fetches the latest
 * Android version and shows a blocking dialog when it is newer than the installed one.
 */
package com.dorbevo.app.ui.activities;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.versioncontroll.VersionControlResponse;
import com.dorbevo.app.rest.services.VersionControlService;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.adapters.TagsAutocompleteAdapter;
import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.fragments.updated.FragmentCatalogs;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.app.ui.util.KeyboardUtil;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Main Activity containing a search field and 3 sliding tabs:
 * <ul>
 * <li>Featured catalogs</li>
 * <li>New catalogs</li>
 * <li>Sorted catalogs</li>
 * </ul>
 * </p>
 */
public class MainActivity extends BaseAppActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    // ********************     Finals     ********************
    private static final String TAG = "MyActivity";

    // ********************     Properties     ********************
    private ViewPager viewPager;

    // Autocomplete
    private ImageButton searchGo;
    private AutoCompleteTextView editTextSearch;
    /**
     * Handed to the autocomplete adapter, which gets control of it; it starts hidden.
     */
    private ProgressLoaderInfinite autocompleteProgress;
    private FragmentPagerAdapter fragmentPagerAdapter;

    // General Views:
    private ImageButton menu;
    private ImageButton filter;
    private ImageButton search;
    private ViewGroup layoutSearch;
    private View slider;
    private TextView featuredItems;
    private TextView newItems;
    private TextView popularItems;
    /**
     * Width in pixels of one tab label, measured on the first layout pass. It stays zero until
     * then.
     */
    private int offset;
    /**
     * One dp converted to pixels. onPageScrolled adds it once on page 1 and twice on page 2.
     */
    private int pix;
    /**
     * These three fields are filled by getItem, instantiateItem or checkFragments, and may be null
     * until one of them runs.
     */
    private FragmentCatalogs fragmentFeatured;
    private FragmentCatalogs fragmentNew;
    private FragmentCatalogs fragmentPopular;

    // ********************  Activity Methods  ********************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Registered Topics
        RegisterTopics();

        //Update sort text
        switch (AppPreferences.getSortBy()) {
            case popular:
                popularItems.setText(LangUtil.getString(this, R.attr.popular_ac));
                break;
            case expiry:
                popularItems.setText(LangUtil.getString(this, R.attr.near_expiry_ac));
                break;
            case nearby:
                popularItems.setText(LangUtil.getString(this, R.attr.nearby_ac));
                break;
        }

        // Starts the guide on top of this screen, which stays underneath it in the back stack.
        if (!AppPreferences.getUserGuideSeen()) {
            Intent showUserGuide = new Intent(this, FirstVisitInstructionsActivity.class);
            startActivity(showUserGuide);
            overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
        }
    }

    /**
     * Registered all topics of active location, languages and push notifications.
     */
    private void RegisterTopics() {
        // This base topic is registered every time, whatever the other settings are.
        AppPreferences.RegisteredTopic("Dorbevo");

        //Push notifications:
        String push_disable =AppPreferences.getNotificationsEnabled()+"";
        Log.d("FBId", "------------------------Notification: "+push_disable);
        // The stored boolean is turned into text and compared with "true" ignoring case; any other
        // value unsubscribes Push_Active.
        if(push_disable.equalsIgnoreCase("true"))
        {
            AppPreferences.RegisteredTopic("Push_Active");
        }
        else {
            AppPreferences.unRegisteredTopic("Push_Active");
        }

        //Languages:
        Log.d("FBId", "Language---------------"+selectedLang);

        // Any language other than English registers AR and drops EN.
        if (selectedLang == Dorbevo.LANGUAGE.ENGLISH) {
            AppPreferences.RegisteredTopic("EN");
            AppPreferences.unRegisteredTopic( "AR");
        }
        else {
            AppPreferences.RegisteredTopic("AR");
            AppPreferences.unRegisteredTopic("EN");
        }
        //Location:
        Log.d("FBId", "Location---------------"+selectedLocation);
        // At most one of the four city topics is kept. A locality that matches none of them, for
        // example "Riyadh", unsubscribes all four. Names are matched ignoring case, and the space
        // in Abu Dhabi becomes an underscore in its topic name.
        if(selectedLocation.getLocality().equalsIgnoreCase("Kuwait"))
        {
            AppPreferences.RegisteredTopic("Kuwait");

            AppPreferences.unRegisteredTopic("Dubai");
            AppPreferences.unRegisteredTopic("Abu_Dhabi");
            AppPreferences.unRegisteredTopic("Sharjah");
        }
        else if(selectedLocation.getLocality().equalsIgnoreCase("Dubai"))
        {
            AppPreferences.unRegisteredTopic("Kuwait");

            AppPreferences.RegisteredTopic("Dubai");

            AppPreferences.unRegisteredTopic("Abu_Dhabi");
            AppPreferences.unRegisteredTopic("Sharjah");
        }
        else if(selectedLocation.getLocality().equalsIgnoreCase("Abu Dhabi"))
        {
            AppPreferences.unRegisteredTopic("Kuwait");
            AppPreferences.unRegisteredTopic("Dubai");
            AppPreferences.RegisteredTopic("Abu_Dhabi");
            AppPreferences.unRegisteredTopic("Sharjah");
        }
        else if(selectedLocation.getLocality().equalsIgnoreCase("Sharjah"))
        {
            AppPreferences.unRegisteredTopic("Kuwait");
            AppPreferences.unRegisteredTopic("Dubai");
            AppPreferences.unRegisteredTopic("Abu_Dhabi");

            AppPreferences.RegisteredTopic("Sharjah");
        }
        else {
            AppPreferences.unRegisteredTopic("Kuwait");
            AppPreferences.unRegisteredTopic("Dubai");
            AppPreferences.unRegisteredTopic("Abu_Dhabi");
            AppPreferences.unRegisteredTopic("Sharjah");
        }
    }

    @Override
    protected void onResume() {
        // The check runs on every resume, so the update dialog can appear again each time the
        // screen comes back.
        super.onResume();
        // Check for a new version
        checkForNewVersion();
    }

    @Override
    @NonNull
    protected ActivitySetupWrapper initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPagerMain);
        autocompleteProgress = (ProgressLoaderInfinite) findViewById(R.id.autocompleteMainProgress);
        autocompleteProgress.setVisibility(View.GONE);
        fragmentPagerAdapter = new FragmentPagerAdapter(getFragmentManager()
        ) {
            @Override
            public Fragment getItem(int position) {
                // English order is 0 featured, 1 new, 2 sorted; Arabic order is 0 sorted, 1 new, 2
                // featured. Each call also stores the new fragment in its field so that
                // onFilterChanged can reach it.
                if (MainActivity.this.selectedLang == Dorbevo.LANGUAGE.ENGLISH) {
                    switch (position) {
                        case 0:
                            fragmentFeatured = FragmentCatalogs.instantiate(FragmentCatalogs.FRAGMENT_CATALOG_TYPE.FEATURED);
                            return MainActivity.this.fragmentFeatured;
                        case 1:
                            fragmentNew = FragmentCatalogs.instantiate(FragmentCatalogs.FRAGMENT_CATALOG_TYPE.NEW);
                            return MainActivity.this.fragmentNew;
                        default:
                            fragmentPopular = FragmentCatalogs.instantiate(FragmentCatalogs.FRAGMENT_CATALOG_TYPE.SORTED);
                            return MainActivity.this.fragmentPopular;
                    }
                } else {
                    switch (position) {
                        case 0:
                            fragmentPopular = FragmentCatalogs.instantiate(FragmentCatalogs.FRAGMENT_CATALOG_TYPE.SORTED);
                            return MainActivity.this.fragmentPopular;
                        case 1:
                            fragmentNew = FragmentCatalogs.instantiate(FragmentCatalogs.FRAGMENT_CATALOG_TYPE.NEW);
                            return MainActivity.this.fragmentNew;
                        default:
                            fragmentFeatured = FragmentCatalogs.instantiate(FragmentCatalogs.FRAGMENT_CATALOG_TYPE.FEATURED);
                            return MainActivity.this.fragmentFeatured;

                    }
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A recreated screen gets its pages back from the fragment manager without getItem,
                // so the fields are set from the page shown, in getItem's order.
                FragmentCatalogs fragment = (FragmentCatalogs) super.instantiateItem(container, position);
                if (position == 1) {
                    fragmentNew = fragment;
                } else if ((position == 0) == (MainActivity.this.selectedLang == Dorbevo.LANGUAGE.ENGLISH)) {
                    // The equality holds for page 0 in English and for page 2 in Arabic, which are
                    // exactly the pages where getItem puts the featured list. Page 0 in Arabic or
                    // page 2 in English gets the sorted list.
                    fragmentFeatured = fragment;
                } else {
                    fragmentPopular = fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        // With only three pages, a limit of 3 keeps every page alive, so no fragment is destroyed
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);

        if (selectedLang == Dorbevo.LANGUAGE.ARABIC) {
            // Arabic opens on page 2, the featured list, which matches English opening on page 0.
            viewPager.setCurrentItem(2);
        }

        searchGo = (ImageButton) findViewById(R.id.imageButtonMainSearchGo);
        // Autocomplete
        editTextSearch = (AutoCompleteTextView) findViewById(R.id.editTextMainSearch);
        // The adapter is given the stored language code, and also the progress view and the Go
        // button, which it can control while suggestions load.
        TagsAutocompleteAdapter tagsAutocompleteAdapter = new TagsAutocompleteAdapter(this, TagsAutocompleteAdapter.TAG_TYPE.ALL, AppPreferences.getSelectedLanguage().getLanguageCode(), autocompleteProgress, searchGo);
        editTextSearch.setAdapter(tagsAutocompleteAdapter);
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search key is consumed. Any other editor action returns false and keeps
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onFilterChanged();
                    editTextSearch.dismissDropDown();
                    KeyboardUtil.hideSoftKeyboard(MainActivity.this);
                    handled = true;
                }
                return handled;
            }
        });
        editTextSearch.setOnItemClickListener(this);

        menu = (ImageButton) findViewById(R.id.imageButtonMenu);
        filter = (ImageButton) findViewById(R.id.imageButtonMainFilter);
        search = (ImageButton) findViewById(R.id.imageButtonMainSearch);
        featuredItems = (TextView) findViewById(R.id.textViewMainFeatured);
        newItems = (TextView) findViewById(R.id.textViewMainNew);
        popularItems = (TextView) findViewById(R.id.textViewMainPopular);
        layoutSearch = (ViewGroup) findViewById(R.id.layoutMainSearch);
        slider = findViewById(R.id.viewMainSlider);
        featuredItems.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        InteractionUtil.getInstance().setupAnimators(searchGo, menu, filter, search, featuredItems, newItems, popularItems);
        InteractionUtil.getInstance().setupListener(this, searchGo, menu, filter, search, featuredItems, newItems, popularItems);

        ActivitySetupWrapper activitySetupWrapper = new ActivitySetupWrapper();
        activitySetupWrapper.hasRightMenu = true;
        activitySetupWrapper.hasLeftMenu = true;
        activitySetupWrapper.hasDefaultTapBar = true;

        return activitySetupWrapper;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.imageButtonMenu:
                if (selectedLang == Dorbevo.LANGUAGE.ENGLISH) {
                    // The two side menus swap with language: in English the menu button toggles
                    // the primary menu and the filter button opens the secondary one, and in
                    // Arabic the reverse.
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
                // The bar fades in from alpha 0 to 1 over 400 ms. A tap while it is already
                // visible does nothing.
                if (layoutSearch.getVisibility() != View.VISIBLE) {
                    ObjectAnimator appear = ObjectAnimator.ofFloat(layoutSearch, "alpha", 0f, 1f);
                    appear.setDuration(400);
                    appear.start();
                    layoutSearch.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageButtonMainSearchGo:
                // Goes through onBackPressed. With the bar visible, it fades out, and after the
                // delay the text is cleared and the lists refresh with no query. With the bar
                // hidden, the activity's normal back handling runs.
                onBackPressed();
                KeyboardUtil.hideSoftKeyboard(this);
                break;
            case R.id.textViewMainFeatured:
                // Featured sits on page 2 in Arabic and on page 0 otherwise; the popular tab below
                // uses the opposite pages.
                viewPager.setCurrentItem(selectedLang == Dorbevo.LANGUAGE.ARABIC ? 2 : 0, true);
                break;
            case R.id.textViewMainNew:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.textViewMainPopular:
                viewPager.setCurrentItem(selectedLang == Dorbevo.LANGUAGE.ARABIC ? 0 : 2, true);
                break;
        }
    }

    // /////////////
    // Autocomplete
    // /////////////
    // OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardUtil.hideSoftKeyboard(this);
        onFilterChanged();
    }

    // //////////////////////////
    // UI, Views or Layout Helper
    // //////////////////////////
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first, so the measuring runs only on the first global layout.
            featuredItems.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider.getLayoutParams();
            // The slider takes the width of the featured label, and that same width becomes the
            // step per page in onPageScrolled.
            layoutParams.width = featuredItems.getWidth();
            slider.setLayoutParams(layoutParams);
            offset = featuredItems.getWidth();
            pix = (int) ConversionUtil.convertDpToPixel(1, MainActivity.this);
        }
    };

    // ////////////////////////////////////////////////
    // OnPageChangeListener: moves the tab slider
    // ////////////////////////////////////////////////
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With offset 360 and pix 3, English page 0 half-swiped with positionOffsetPixels 540
        // gives 0 + 180 + 0 = 180. Resting on page 2 gives 720 + 0 + 6 = 726. In Arabic, 720 is
        // subtracted, so the same resting page 2 gives 6 and page 0 gives -720.
        int start = offset * position;
        int remainder = (positionOffsetPixels / 3) + start;
        // Extra pixels per page passed: 0 on page 0, pix on page 1, 2·pix on page 2.
        int tab = position == 1 ? pix : position == 2 ? pix * 2 : 0;
        remainder += tab;
        if (selectedLang == Dorbevo.LANGUAGE.ENGLISH) {
            slider.setTranslationX(remainder);
        } else {
            slider.setTranslationX(remainder + offset * -2);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        // While the search bar is shown, back only closes it, and a second back leaves the screen.
        if (layoutSearch.getVisibility() == View.VISIBLE) {
            ObjectAnimator disappear = ObjectAnimator.ofFloat(layoutSearch, "alpha", 1f, 0f);
            disappear.setDuration(400);
            disappear.start();

            // Add a 500ms delay before hiding the search layout
            new TimerUtil(this, 500) {
                @Override
                public void onTimer() {
                    layoutSearch.setVisibility(View.INVISIBLE);
                    // Clearing the text here makes the following onFilterChanged reset every list
                    // with a null query.
                    editTextSearch.setText("");
                    onFilterChanged();
                }
            };
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFilterChanged() {
        String searchQuery = editTextSearch.getText().toString();
        // Empty text becomes null, so the lists reset with no search term.
        if (TextUtils.isEmpty(searchQuery)) {
            searchQuery = null;
        }
        // Fills any field the pager has not set yet, so the three reset calls below never receive
        // null.
        checkFragments();
        fragmentFeatured.reset(searchQuery);
        fragmentNew.reset(searchQuery);
        fragmentPopular.reset(searchQuery);
        //Update sort text
        switch (AppPreferences.getSortBy()) {
            case popular:
                popularItems.setText(LangUtil.getString(this, R.attr.popular_ac));
                break;
            case expiry:
                popularItems.setText(LangUtil.getString(this, R.attr.near_expiry_ac));
                break;
            case nearby:
                popularItems.setText(LangUtil.getString(this, R.attr.nearby_ac));
                break;
        }
    }

    // ///////////////////////////////////////////
    /**
     * Initialize all three fragments if they have not been created yet.
     */
    private void checkFragments() {
        // The fragments made here are plain instances; nothing in this method adds them to the
        // pager.
        if (fragmentFeatured == null) {
            fragmentFeatured = FragmentCatalogs.instantiate(FragmentCatalogs.FRAGMENT_CATALOG_TYPE.FEATURED);
        }
        if (fragmentNew == null) {
            fragmentNew = FragmentCatalogs.instantiate(FragmentCatalogs.FRAGMENT_CATALOG_TYPE.NEW);
        }
        if (fragmentPopular == null) {
            fragmentPopular = FragmentCatalogs.instantiate(FragmentCatalogs.FRAGMENT_CATALOG_TYPE.SORTED);
        }
    }

    // ///////////////////////////////////////////////
    // Version Control
    // ///////////////////////////////////////////////

    /**
     * This method is to get version control data from backend
     */
    private void checkForNewVersion(){
        // The request is asynchronous. On success the app acts only on a non-empty Android version
        // string, and on failure it only logs the message.
        RestManager.getInstance().getService(this, VersionControlService.class).getVersion(new Callback<VersionControlResponse>() {
            @Override
            public void success(VersionControlResponse versionControlResponse, Response response) {
                if(!TextUtils.isEmpty(versionControlResponse.getAndroidVersion())) {
                    newVersionAvailable(versionControlResponse.getAndroidVersion());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("ERROR", error.getMessage());
            }
        });
    }

    private void newVersionAvailable(String androidVersion)
    {
        // Stays null if the package lookup throws, and that skips the comparison below.
        String[] previousVersionName = null;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
                String versionName = info.versionName;
            previousVersionName = versionName.split("\\.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] newVersion = androidVersion.split("\\.");

        // Compared group by group, a missing group counting as 0: 1.10 is newer than 1.9.1.
        if(previousVersionName!=null && !isFinishing())
        {
            // The loop is skipped while the activity is finishing. Installed 2.0 against server
            // 2.0.1 reaches group 2, where 0 < 1, and shows the dialog. Installed 2.1 against
            // 2.0.5 stops at group 1, where 1 > 0, with no dialog.
            for (int i = 0; i < Math.max(previousVersionName.length, newVersion.length); i++) {
                int previous = i < previousVersionName.length ? Integer.parseInt(previousVersionName[i]) : 0;
                int latest = i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0;
                // The first differing group decides the result. Equal versions, or an installed
                // version that is newer, never show the dialog.
                if (previous != latest) {
                    if (previous < latest) {
                        showAlertDialog();
                    }
                    break;
                }
            }
        }
    }
    private void showAlertDialog()
    {
        // The dialog cannot be cancelled, so back presses and outside taps do not close it. Its
        // single button opens the app's store page through a view intent.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(LangUtil.getString(this,R.attr.update_version_title));
        // set dialog message
        alertDialogBuilder
                .setMessage(LangUtil.getString(this,R.attr.update_version_message))
                .setCancelable(false)
                .setPositiveButton(LangUtil.getString(this,R.attr.ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorbevo.kilshayapp&hl=en")));
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        // show it
        alertDialog.show();
    }

}
