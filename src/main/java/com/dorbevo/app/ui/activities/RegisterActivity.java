/*
 * Runs the first registration step: the user picks a nationality and an age from dialogs and
 * toggles gender between two text views. On Continue the code requires a nationality, then an age,
 * and shows an OK dialog and stays put if either is missing. When both are set it saves age,
 * nationality and gender to preferences and opens RegisterLocationActivity. The nationality is
 * stored as the English country name, looked up by country id in a bundled JSON asset.
 */
package com.dorbevo.app.ui.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.ages.Age;
import com.dorbevo.app.rest.data.countries.Countries;
import com.dorbevo.app.rest.data.countries.Country;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.dialog.DialogAges;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory;
import com.dorbevo.app.ui.dialog.DialogCountries;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RegisterActivity extends BaseAppActivity {
    /**
     * Gender defaults to male; the two text views' colors mirror this flag.
     */
    private boolean maleSelected = true;
    private TextView nationality, age, male, female;
    private EditText enterEmail;
    private Button goNext;
    private ImageButton back;
    private Age ageV;
    /**
     * Stays null until a country with a non-empty id is picked, and Continue refuses to proceed
     * while it is null.
     */
    private Country country;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_register);
    }

    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {
        nationality = (TextView) findViewById(R.id.textViewRegistrationNationality);
        age = (TextView) findViewById(R.id.textViewRegistrationAge);
        male = (TextView) findViewById(R.id.textViewRegistrationMale);
        female = (TextView) findViewById(R.id.textViewRegistrationFemale);
        goNext = (Button) findViewById(R.id.buttonRegisterContinue);
        back = (ImageButton) findViewById(R.id.imageButtonRegistrationBack);
        enterEmail = (EditText) findViewById(R.id.editTextRegistrationEmail);
        InteractionUtil.getInstance().setupAnimators(nationality, age, male, female, goNext, back);
        // Clicks on these six views all arrive in onClick below, routed by view id.
        InteractionUtil.getInstance().setupListener(this, nationality, age, male, female, goNext, back);
        ActivitySetupWrapper activitySetupWrapper = new ActivitySetupWrapper();
        activitySetupWrapper.hasDefaultTapBar = false;
        activitySetupWrapper.hasLeftMenu = false;
        activitySetupWrapper.hasRightMenu = false;
        return activitySetupWrapper;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageButtonRegistrationBack:
                onBackPressed();
                break;
            case R.id.textViewRegistrationNationality:
                // The pick arrives in handleClick. A null country or one with an empty id is
                // ignored, keeping any earlier choice.
                new DialogCountries(this) {
                    @Override
                    public void handleClick(Country country) {
                        if (country != null && !TextUtils.isEmpty(country.countryId)) {
                            RegisterActivity.this.country = country;
                            nationality.setText(country.countryName);
                        }
                    }
                };
                break;
            case R.id.textViewRegistrationAge:
                new DialogAges(this) {
                    @Override
                    public void handleClick(Age age) {
                        // A null age is ignored; otherwise it is kept for saving and its text is
                        // shown.
                        if (age != null) {
                            ageV = age;
                            RegisterActivity.this.age.setText(age.age);
                        }
                    }
                };
                break;
            case R.id.textViewRegistrationMale:
                // The guard makes repeated taps on the already-selected gender do nothing.
                if (!maleSelected) {
                    maleSelected = true;
                    female.setTextColor(getResources().getColor(R.color.color_darker_gray));
                    male.setTextColor(getResources().getColor(R.color.color_kl_main));
                }
                break;
            case R.id.textViewRegistrationFemale:
                if (maleSelected) {
                    maleSelected = false;
                    female.setTextColor(getResources().getColor(R.color.color_kl_main));
                    male.setTextColor(getResources().getColor(R.color.color_darker_gray));
                }
                break;
            case R.id.buttonRegisterContinue:
                // Nationality is checked before age. Each missing value shows an OK dialog with an
                // empty handler and breaks out, so the user stays on this screen.
                if (country == null) {

                    new DialogConfirmationFactory(this)
                            .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                            .withMessage(LangUtil.getString(this, R.attr.please_select_nationality))
                            .build(new DialogConfirmationFactory.DialogHandler() {
                                @Override
                                public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {

                                }
                            });
                    break;
                }
                if (ageV == null) {
                    new DialogConfirmationFactory(this)
                            .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                            .withMessage(LangUtil.getString(this, R.attr.please_select_age))
                            .build(new DialogConfirmationFactory.DialogHandler() {
                                @Override
                                public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {

                                }
                            });
                    break;
                }
                // The age is saved only when its text is non-null.
                if(ageV!=null&&ageV.age!=null){
                    AppPreferences.setAge(ageV.age);
                }
                if(country!=null&&country.countryName!=null){
                    // The stored value is looked up by country id, so it is the English name
                    // whatever language the dialog displayed. It is null when the id has no entry
                    // in the asset.
                    AppPreferences.setNationality(getEnglishCountryName(country.countryId));
                }
                // Gender is stored as the literal "Male" or "Female".
                AppPreferences.setGender(maleSelected ? "Male" : "Female");
                final Intent goNext = new Intent(RegisterActivity.this, RegisterLocationActivity.class);
                startActivity(goNext);
                // Slides forward; onBackPressed uses the mirrored animation.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    /**
     * Reads the whole countries_en.json asset into one string, parses it with Gson into Countries,
     * and scans the entries for a countryId equal to iso2Code. It returns that entry's English
     * name, or null when none matches.
     */
    private String getEnglishCountryName(String iso2Code){
        StringBuilder returnString = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            final String LOCALIZATION_API = "countries_en.json";
            inputStream = getResources().getAssets().open(LOCALIZATION_API, AssetManager.ACCESS_UNKNOWN);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            // readLine drops line breaks, which does not affect parsing the JSON.
            while ((line = bufferedReader.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (inputStream != null)
                    inputStream.close();
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        Countries localesEn = new Gson().fromJson(returnString.toString(), Countries.class);
        for (Country country : localesEn.countries) {
            // The check is wrapped per entry, so an entry whose comparison throws is logged and
            // skipped and the scan continues.
            try {
                if (country.countryId.equals(iso2Code)) {
                    return country.getCountryName(Dorbevo.LANGUAGE.ENGLISH);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }



    @Override
    protected void onFilterChanged() {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
