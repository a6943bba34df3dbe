/*
 * Shows two language choices, English and Arabic, and marks the stored one with a blue check icon
 * and the other with a grey one. initViews reads the stored language once to draw these marks. A
 * tap on either choice goes through onClick to setSelection, which stores the language, switches
 * the app theme, swaps the EN and AR topic registrations, sends two analytics events and rebuilds
 * the screen. The back button leaves with a slide animation.
 */
package com.dorbevo.app.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

/**
 * This Activity describes a screen for changing the language (English or Arabic).
 * </p>
 * Here the user can only select one language.
 */
public class LanguageActivity extends BaseAppActivity {

    /**
     * Set only in onClick just before setSelection reads it; its initial true is never drawn on
     * screen, because initViews takes the marks from the stored preference instead.
     */
    private boolean englishSelected = true;

    // ********************     Properties     ********************
    // General Views:
    private ImageButton back;
    private TextView english;
    private TextView arabic;

    /**
     * Assigned in initViews before the tap listeners are attached, so it is already set whenever
     * setSelection runs.
     */
    private FireAnalytics firebase;


    // ********************  Activity Methods  ********************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
    }

    /**
     * Left empty: nothing on this screen depends on a filter.
     */
    @Override
    protected void onFilterChanged() {

    }

    @Override
    @NonNull
    protected ActivitySetupWrapper initViews() {
        ActivitySetupWrapper asw = new ActivitySetupWrapper();
        // This screen shows no tab bar and neither side menu, so the back button is its only way
        // out.
        asw.hasDefaultTapBar = false;
        asw.hasLeftMenu = false;
        asw.hasRightMenu = false;

        // Initialize views
        back = (ImageButton) findViewById(R.id.imageButtonLanguageBack);
        english = (TextView) findViewById(R.id.textViewLanguageEnglish);
        arabic = (TextView) findViewById(R.id.textViewLanguageArabic);
        this.firebase = new FireAnalytics(this);

        // Update view contents
        if (AppPreferences.getSelectedLanguage() == Dorbevo.LANGUAGE.ARABIC) {
            english.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_inactive_grey, 0);
            arabic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_active_blue, 0);
        } else {
            // Any stored value other than ARABIC ends up here, so English is the mark shown by
            // default.
            english.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_active_blue, 0);
            arabic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_inactive_grey, 0);
        }

        // Listener
        InteractionUtil.getInstance().setupAnimators(back, english, arabic);
        // The listener is this activity, and its onClick handles the ids of these three views.
        InteractionUtil.getInstance().setupListener(this, back, english, arabic);

        return asw;
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first for every click. Ids not listed in the switch do nothing more
        // in this class.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.imageButtonLanguageBack:
                onBackPressed();
                break;
            case R.id.textViewLanguageEnglish:
                // Tapping the language that is already selected still runs setSelection in full.
                // It stores the language again, resends both events and rebuilds the screen.
                englishSelected = true;
                setSelection();
                break;
            case R.id.textViewLanguageArabic:
                englishSelected = false;
                setSelection();
                break;
        }
    }


    private void setSelection() {

        if (englishSelected) {
            english.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_active_blue, 0);
            arabic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_inactive_grey, 0);
            // Stored before the rebuild at the end of this method, so the new instance's initViews
            // reads it back and checks the right row.
            AppPreferences.setLanguage(Dorbevo.LANGUAGE.ENGLISH);
            Dorbevo.getInstance().changeTheme(Dorbevo.LANGUAGE.ENGLISH);

            // Registers one language topic and drops the other, so only one of the two stays
            // active. MainActivity makes the same swap when it starts.
            AppPreferences.RegisteredTopic("EN");
            AppPreferences.unRegisteredTopic( "AR");

            // Built in key=value form joined by an ampersand; the value is sent with its spaces as
            // written.
            String event_lang = "event_type=language_selection" + "&language=English Language Selected.";
            firebase.SendEventToServer(this, event_lang);

            //Firebase custom event
            Dorbevo.fb_analytics.EventLog("language_selection","english", "English Language Selected.");
        } else {
            // Mirror of the English branch: Arabic is checked, stored and registered, and EN is
            // dropped.
            english.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_inactive_grey, 0);
            arabic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_active_blue, 0);
            AppPreferences.setLanguage(Dorbevo.LANGUAGE.ARABIC);
            Dorbevo.getInstance().changeTheme(Dorbevo.LANGUAGE.ARABIC);

            AppPreferences.RegisteredTopic("AR");
            AppPreferences.unRegisteredTopic("EN");

            String event_lang = "event_type=language_selection" + "&language=Arabic Language Selected.";
            firebase.SendEventToServer(this, event_lang);

            //Firebase custom event
            Dorbevo.fb_analytics.EventLog("language_selection","arabic", "Arabic Language Selected.");

        }

        // Recreate this activity to set the new language
        recreate();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a left-in, right-out slide. It is called after
        // super.onBackPressed has begun finishing the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
