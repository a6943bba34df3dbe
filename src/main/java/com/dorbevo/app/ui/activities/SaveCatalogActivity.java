/*
 * Shows a catalog and brand handed over in the launching Intent, lets the user follow the brand,
 * and saves the catalog with an optional reminder. initData reads the extras, fills the headers,
 * and loads the chosen page image and the brand logo. onClick handles every tap. Follow stores the
 * brand in AppPreferences and sends an event. Save writes the page and reminder data into the
 * catalog, persists it, schedules an alarm broadcast to ReminderReceiver, and then shows a dialog
 * that closes the screen. The reminder switch and the day taps set reminderOn, daysVisible and
 * daySelected, and save reads them.
 */
package com.dorbevo.app.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.app.ui.util.AnimeUtil;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.dorbevo.kilshayapp.ReminderReceiver;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SaveCatalogActivity extends BaseAppActivity {

    /**
     * Intent extra keys: KEY_CATALOG and KEY_BRAND carry Serializable objects, and
     * KEY_CATALOG_PAGE carries a zero-based page index that reads as -1 when absent; KEY_CATALOG
     * is also the extra key on the reminder alarm intent.
     */
    public final static String KEY_CATALOG = "key_catalog_name";
    public final static String KEY_BRAND = "key_brand";

    public final static String KEY_CATALOG_PAGE = "key_catalog_page";

    private FireAnalytics firebase;

    private TextView catalogNameHeader,
            brandNameHeader,
            catalogPageInfo,
            brandName,
            catalogName,
            validUntil,
            setReminderSwitch,
            days,
            day1,
            day2,
            day3,
            day4,
            day5,
            day6,
            day7,
            day8,
            day9,
            day10;

    private EditText writeNote;

    private ImageButton back,
            save,
            follow,
            daysVisibilityIndicator;

    private Button saveButton;

    private ImageView brandLogo, catalogPage;

    private ViewGroup daysControl,
            daysContainer;

    private ProgressLoaderInfinite progressLoaderInfinite;

    private Catalog catalog;

    /**
     * daysVisible tracks whether the day list is expanded; reminderOn starts true, so a save
     * schedules a reminder unless the switch was turned off first.
     */
    private boolean daysVisible = false, reminderOn = true;
    private Brand brand;

    /**
     * Days until the reminder, 1 to 10, changed only by the day taps; the default of 1 matches the
     * initial "1 day" label set in initData.
     */
    private int daySelected = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        firebase = new FireAnalytics(this);

        initData();
    }

    @Override
    protected void onFilterChanged() {}

    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {

        brandNameHeader = (TextView) findViewById(R.id.textViewSaveBrandName);
        catalogNameHeader = (TextView) findViewById(R.id.textViewSaveCatalogName);
        brandLogo = (ImageView) findViewById(R.id.imageViewSaveLogo);
        back = (ImageButton) findViewById(R.id.imageButtonSaveBack);
        follow = (ImageButton) findViewById(R.id.imageButtonSaveFollow);
        save = (ImageButton) findViewById(R.id.imageButtonSave);
        saveButton = (Button) findViewById(R.id.buttonSaveCatalogSave);
        catalogPage = (ImageView) findViewById(R.id.imageViewSaveCatalogPage);
        progressLoaderInfinite = (ProgressLoaderInfinite) findViewById(R.id.loaderSaveCatalog);
        brandName = (TextView) findViewById(R.id.textViewSavedBrandName);
        catalogPageInfo = (TextView) findViewById(R.id.textViewSavedCatalogCount);
        catalogName = (TextView) findViewById(R.id.textViewSavedCatalogName);
        validUntil = (TextView) findViewById(R.id.textViewSavedValidUntil);
        setReminderSwitch = (TextView) findViewById(R.id.textViewSaveSetReminderSwitch);
        writeNote = (EditText) findViewById(R.id.editTextSavedWriteNote);
        daysControl = (ViewGroup) findViewById(R.id.layoutSavedCatalogChooseDay);
        daysVisibilityIndicator = (ImageButton) findViewById(R.id.imageButtonSaveDaysIndicator);
        daysContainer = (ViewGroup) findViewById(R.id.layoutSavedDays);
        days = (TextView) findViewById(R.id.textViewSavedCatalogDays);
        day1 = (TextView) findViewById(R.id.textViewSavedDay1);
        day2 = (TextView) findViewById(R.id.textViewSavedDay2);
        day3 = (TextView) findViewById(R.id.textViewSavedDay3);
        day4 = (TextView) findViewById(R.id.textViewSavedDay4);
        day5 = (TextView) findViewById(R.id.textViewSavedDay5);
        day6 = (TextView) findViewById(R.id.textViewSavedDay6);
        day7 = (TextView) findViewById(R.id.textViewSavedDay7);
        day8 = (TextView) findViewById(R.id.textViewSavedDay8);
        day9 = (TextView) findViewById(R.id.textViewSavedDay9);
        day10 = (TextView) findViewById(R.id.textViewSavedDay10);

        // Hands the clickable views to InteractionUtil together with this activity; onClick below
        // switches on each of their ids.
        InteractionUtil.getInstance().setupListener(this, back, follow, save, saveButton, setReminderSwitch, daysControl,
                day1, day2, day3, day4, day5, day6, day7, day8, day9, day10);

        // This screen turns off both side menus and the default tap bar.
        ActivitySetupWrapper asw = new ActivitySetupWrapper();
        asw.hasLeftMenu = false;
        asw.hasRightMenu = false;
        asw.hasDefaultTapBar = false;

        return asw;
    }

    @SuppressLint("SetTextI18n")
    private void initData() {

        // retrieve catalog Bundle
        catalog = (Catalog) getIntent().getSerializableExtra(KEY_CATALOG);
        // With either extra missing the screen is left at once, and the return stops the code
        // below from dereferencing a null catalog or brand.
        if (catalog == null) {
            onBackPressed();
            return;
        } else brand = (Brand) getIntent().getSerializableExtra(KEY_BRAND);
        if (brand == null){
            onBackPressed();
            return;
        }

        brandName.setText(brand.getBrandName(selectedLang));
        brandNameHeader.setText(brand.getBrandName(selectedLang));
        catalogName.setText(catalog.getCatalogName(selectedLang));
        catalogNameHeader.setText(catalog.getCatalogName(selectedLang));

        String validUntilVal = LangUtil.getString(this, R.attr.valid_until);
        validUntilVal += ": ";
        validUntilVal += catalog.ValidToShort;
        validUntil.setText(validUntilVal);

        // Disables the follow button when this brand is already followed for the current locality.
        checkIfFollowed(brand.BrandID);

        String catalogInfo = "";
        // The page index is zero-based but shown one-based, e.g. index 2 of a 24-page catalog
        // gives "3 / 24" and the image URL ImagesPath + "3.jpg"; without a page only the loader is
        // hidden.
        int pageSelected = getIntent().getIntExtra(KEY_CATALOG_PAGE, -1);
        if (pageSelected != -1) {

            catalogInfo += String.valueOf(pageSelected + 1) + " / ";
            catalogInfo += String.valueOf(catalog.TotalPages);
            catalogPageInfo.setText(catalogInfo);

            String url = catalog.ImagesPath + String.valueOf(pageSelected + 1) + ".jpg";
            // display flier
            System.out.println(url);
            // The loader is hidden whether the page image loads or fails.
            Picasso.with(this).load(url).into(catalogPage, new Callback() {
                @Override
                public void onSuccess() {
                    System.out.println("ImageDetailFragment.onSuccess");
                    progressLoaderInfinite.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    System.out.println("ImageDetailFragment.onError");
                    progressLoaderInfinite.setVisibility(View.GONE);
                }
            });

        } else progressLoaderInfinite.setVisibility(View.GONE);

        Picasso.with(this).load(catalog.BrandLogo).into(brandLogo);

        // Number 1 uses the singular "day" label and 2 to 10 use "days"; the summary label starts
        // at "1 day" to match daySelected.
        days.setText("1 " + LangUtil.getString(this, R.attr.day));
        day1.setText("1 " + LangUtil.getString(this, R.attr.day));
        day2.setText("2 " + LangUtil.getString(this, R.attr.days));
        day3.setText("3 " + LangUtil.getString(this, R.attr.days));
        day4.setText("4 " + LangUtil.getString(this, R.attr.days));
        day5.setText("5 " + LangUtil.getString(this, R.attr.days));
        day6.setText("6 " + LangUtil.getString(this, R.attr.days));
        day7.setText("7 " + LangUtil.getString(this, R.attr.days));
        day8.setText("8 " + LangUtil.getString(this, R.attr.days));
        day9.setText("9 " + LangUtil.getString(this, R.attr.days));
        day10.setText("10 " + LangUtil.getString(this, R.attr.days));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.imageButtonSaveBack:
                onBackPressed();
                break;
            case R.id.imageButtonSaveFollow:
                // follow brand
                DialogFactory.showProgressDialog(this);
                // The progress dialog is dismissed from onTimer of a TimerUtil created with 600,
                // independent of the follow work below, which runs right away.
                new TimerUtil(this, 600) {
                    @Override
                    public void onTimer() {
                        DialogFactory.dismissProgressDialog();
                    }
                };
                // Stamps the brand with the current locality in English and Arabic before storing
                // it; checkIfFollowed compares that English locality later.
                brand.setLocality(selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                brand.setLocality_ar(selectedLocation.getLocalityAr());
                AppPreferences.followBrand(brand, true);
                // The icon switches to inactive and the listener is removed, so further taps on
                // this button do nothing for the rest of this screen.
                follow.setImageResource(R.drawable.ic_follow_inactive);
                follow.setOnClickListener(null);
                if (brand != null) {
                    // TO SERVER
                    String event_brandFollow = "event_type=follow_brand" +
                            "&brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + brand.BrandID;
                    // Query-style event string with the follow_brand type, English brand name and
                    // brand id.
                    firebase.SendEventToServer(this, event_brandFollow);
                }
                // The follow explanation dialog appears only once, because the flag is set right
                // after showing it.
                if (!AppPreferences.getFollowInfoShown()){
                    new DialogConfirmationFactory(this)
                            .withMessage(LangUtil.getString(this, R.attr.message_follow)
                                    .replace("{brandName}", brand.getBrandName(selectedLang)))
                            .withType(DialogConfirmationFactory.DialogType.GENERAL_OK).build(null);
                    AppPreferences.setFollowInfoShown();
                }
                break;
            case R.id.imageButtonSave:
            case R.id.buttonSaveCatalogSave:
                // save catalog
                catalog.catalogPage = getIntent().getIntExtra(KEY_CATALOG_PAGE, -1);
                catalog.CurrentPage = getIntent().getIntExtra(KEY_CATALOG_PAGE, -1);

                // Milliseconds until the reminder: 1000 * 60 * 60 * 24 = 86,400,000 per day, so
                // daySelected 3 gives 259,200,000; the 1000L literal keeps the product in long
                // arithmetic.
                long daysCount = 1000L * 60 * 60 * 24 * daySelected;
                // Reminder fields are written only when the switch is on; otherwise the catalog
                // keeps whatever reminder values it arrived with.
                if (reminderOn) {

                    catalog.reminderDate = System.currentTimeMillis() + daysCount;
                    catalog.reminderInfo = writeNote.getText().toString();
                }

                // Persisted before the alarm is scheduled; the alarm intent then carries this same
                // catalog with its reminder fields.
                AppPreferences.saveCatalog(catalog);

                if (reminderOn) {

                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent intent = new Intent(this, ReminderReceiver.class);
                    intent.putExtra(KEY_CATALOG, catalog);
                    // Using CatalogID as the request code gives one PendingIntent per catalog, and
                    // FLAG_UPDATE_CURRENT replaces its extras, so saving the same catalog again
                    // replaces its earlier alarm instead of adding a second one.
                    PendingIntent pintent = PendingIntent.getBroadcast(this, catalog.CatalogID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    // RTC_WAKEUP uses wall-clock time and wakes the device; the trigger time is
                    // recomputed here, so it can differ from reminderDate by a few milliseconds.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + daysCount, pintent);
                }
                if (catalog != null) {
                    // TO SERVER
                    String event_catFav = "event_type=catalog_page_favorited" +
                            "&brand_name=" + catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + catalog.BrandID + "&catalog_name=" + catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH) + "&catalog_id=" + catalog.CatalogID;
                    // Sends the favorited event with English brand and catalog names and their
                    // ids, and logs the same event with names to Dorbevo.fb_analytics.
                    firebase.SendEventToServer(this, event_catFav);
                    Dorbevo.fb_analytics.EventLog("catalog_page_favorited", "brand_name", catalog.getBrandName(Dorbevo.LANGUAGE.ENGLISH),
                            "catalog_name", catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH));
                }

                // Confirms the save with the catalog name filled into the message; the dialog's
                // click handler closes the screen.
                new DialogConfirmationFactory(this)
                        .withMessage(LangUtil.getString(this, R.attr.message_catalog_save)
                                .replace("{catalogName}", catalog.getCatalogName(selectedLang)))
                        .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                        .build(new DialogConfirmationFactory.DialogHandler() {
                            @Override
                            public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
                                onBackPressed();
                            }
                        });
                break;
            case R.id.textViewSaveSetReminderSwitch:

                // switch button
                if (reminderOn) {
                    reminderOn = false;
                    setReminderSwitch.setTextColor(0xffef696e);
                    setReminderSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.button_red_off, 0);
                    setReminderSwitch.setText(LangUtil.getString(this, R.attr.off));

                    daysContainer.setVisibility(View.GONE);

                    daysControl.setVisibility(View.GONE);
                    writeNote.setVisibility(View.GONE);
                } else {

                    // Turning it back on shows the controls with the list collapsed and the
                    // indicator rotated back to 0, which keeps daysVisible consistent with what is
                    // shown.
                    daysControl.setVisibility(View.VISIBLE);
                    AnimeUtil.rotate(daysVisibilityIndicator, 0);
                    daysVisible = false;
                    daysContainer.setVisibility(View.GONE);
                    writeNote.setVisibility(View.VISIBLE);

                    setReminderSwitch.setTextColor(getResources().getColor(R.color.color_kl_main));
                    reminderOn = true;
                    setReminderSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.button_blue_on, 0);
                    setReminderSwitch.setText(LangUtil.getString(this, R.attr.on));
                }
                break;
            case R.id.layoutSavedCatalogChooseDay:

                // Toggles the day list; the indicator arrow is rotated to 180 while the list is
                // open and back to 0 when it closes.
                if (daysVisible) {
                    daysVisible = false;
                    AnimeUtil.rotate(daysVisibilityIndicator, 0);
                    daysContainer.setVisibility(View.GONE);
                } else {
                    daysVisible = true;
                    AnimeUtil.rotate(daysVisibilityIndicator, 180);
                    daysContainer.setVisibility(View.VISIBLE);
                    //Set scroll position after short delay
                    new TimerUtil(this, 300) {
                        @Override
                        public void onTimer() {
                            // After 300 ms the scroll view scrolls down by its own height, so the
                            // newly opened day list comes into view.
                            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewSave);
                            scrollView.smoothScrollTo(0, scrollView.getHeight());
                        }
                    };
                }
                break;
            // Each day tap updates the summary label and daySelected only; the list stays open
            // until the control is tapped again.
            case R.id.textViewSavedDay1:

                days.setText("1 " + LangUtil.getString(this, R.attr.day));
                daySelected = 1;
                break;
            case R.id.textViewSavedDay2:

                days.setText("2 " + LangUtil.getString(this, R.attr.days));
                daySelected = 2;
                break;
            case R.id.textViewSavedDay3:

                days.setText("3 " + LangUtil.getString(this, R.attr.days));
                daySelected = 3;
                break;
            case R.id.textViewSavedDay4:

                days.setText("4 " + LangUtil.getString(this, R.attr.days));
                daySelected = 4;
                break;
            case R.id.textViewSavedDay5:

                days.setText("5 " + LangUtil.getString(this, R.attr.days));
                daySelected = 5;
                break;
            case R.id.textViewSavedDay6:

                days.setText("6 " + LangUtil.getString(this, R.attr.days));
                daySelected = 6;
                break;
            case R.id.textViewSavedDay7:

                days.setText("7 " + LangUtil.getString(this, R.attr.days));
                daySelected = 7;
                break;
            case R.id.textViewSavedDay8:

                days.setText("8 " + LangUtil.getString(this, R.attr.days));
                daySelected = 8;
                break;
            case R.id.textViewSavedDay9:

                days.setText("9 " + LangUtil.getString(this, R.attr.days));
                daySelected = 9;
                break;
            case R.id.textViewSavedDay10:

                days.setText("10 " + LangUtil.getString(this, R.attr.days));
                daySelected = 10;
                break;
        }
    }

    /**
     * A brand counts as followed only when an entry has the same BrandID and its stored English
     * locality equals the current one, ignoring case; the same brand followed in another locality
     * stays followable. The loop skips null entries and stops at the first match.
     */
    private void checkIfFollowed(int brandId) {
        BrandsResponse brandsResponse = AppPreferences.getFollowedBrands();
        for (Brand brand : brandsResponse.data){
            if (brand == null) continue;
            if (brand.BrandID == brandId){
                if (selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH).equalsIgnoreCase(brand.getLocality(Dorbevo.LANGUAGE.ENGLISH))){
                    // brand already followed
                    follow.setOnClickListener(null);
                    follow.setImageResource(R.drawable.ic_follow_inactive);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with a slide-to-the-right animation, the reverse of the transition
        // SavedCatalogsActivity uses when it opens a screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
