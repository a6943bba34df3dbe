package com.dorbevo.kilshayapp;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.persistence.AppPreferences;

import java.util.Locale;

/**
 * The application object: the app-wide context, the language (theme and locale) and the analytics logger.
 */
public class Dorbevo extends Application {

    public enum LANGUAGE {
        /**
         * These codes build the Locale and are sent as the language of requests.
         */
        ENGLISH("en"),
        ARABIC("ar");

        private String languageCode;

        LANGUAGE(String languageCode) {
            this.languageCode = languageCode;
        }

        public String getLanguageCode() {
            return languageCode;
        }
    }

    private static Dorbevo instance;

    public static FireAnalytics fb_analytics;

    public static Dorbevo getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance() works for everything that runs after it.
        instance = this;
        // The static logger is null until the application has been created.
        fb_analytics = new FireAnalytics(this);
        // Applies the stored language at every start, before any activity is created.
        changeTheme(AppPreferences.getSelectedLanguage());
    }

    /**
     * The theme of the selected language; every UI text is an attribute of it.
     */
    public int getAppTheme() {
        return AppPreferences.getSelectedLanguage() == LANGUAGE.ARABIC ? R.style.AppTheme_Arabic : R.style.AppTheme_English;
    }

    /**
     * Switches the app to the language's theme and locale (Arabic lays out right to left). The
     * language itself is stored by the caller through AppPreferences.setLanguage.
     */
    public void changeTheme(LANGUAGE language) {
        // The default locale is changed too, so locale-dependent formatting follows the chosen
        // language.
        Locale.setDefault(new Locale(language.getLanguageCode()));
        applyLocale(getResources(), language);
        setTheme(language == LANGUAGE.ARABIC ? R.style.AppTheme_Arabic : R.style.AppTheme_English);
    }

    private static void applyLocale(Resources res, LANGUAGE language) {
        // A copy is edited, so the live configuration changes only through updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(new Locale(language.getLanguageCode()));
        // Resources loaded after this resolve strings and layouts for the new locale.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
