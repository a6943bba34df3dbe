/*
 * Exercises the main screen's side menu and two app-wide prompts under Robolectric. The main
 * screen is reached through FirstRunTest.mainScreen() and its rows through FirstRunTest.menuRow.
 * Results are read from what the app leaves behind: AppPreferences, the TOPICS set of
 * FirebaseMessaging, the events received by the test servers, the dialogs shown and the intents
 * each click starts. The backend's androidVersion is shared with other tests, so the update test
 * resets it to null in a finally block. socialLinks and networkDialog are the shared helpers, and
 * checked reads a row's check mark.
 */
package com.dorbevo.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.ui.activities.MainActivity;
import com.dorbevo.app.ui.activities.NotificationsActivity;
import com.dorbevo.app.ui.activities.SignUpActivity;
import com.dorbevo.app.ui.activities.SplashActivity;
import com.dorbevo.kilshayapp.R;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications, special offers, the social and info rows, the network dialog and the update prompt. */
public class SideMenuTest extends AppTestBase {

    /** Turning notifications off and on moves the check mark and the Push_Active topic. */
    @Test
    public void notificationsSwitchMovesCheckMarkAndTopic() {
        // mainScreen() hands back an ActivityController, as its use in the update test shows;
        // get() gives the running MainActivity.
        MainActivity main = FirstRunTest.mainScreen().get();
        // menuRow taps the given side-menu row and returns the activity of the given class that
        // the tap started.
        NotificationsActivity screen = FirstRunTest.menuRow(main, R.id.textViewLeftMenuNotification, NotificationsActivity.class);
        TextView on = (TextView) screen.findViewById(R.id.textViewNotificationsTurnOn);
        TextView off = (TextView) screen.findViewById(R.id.textViewNotificationsTurnOff);
        // Before any click the On row already carries the check mark.
        assertTrue(checked(on));

        off.performClick();
        assertTrue(checked(off) && !checked(on));
        // The Off click must both store the choice in AppPreferences and drop the Push_Active
        // topic; the On click below must restore both.
        assertFalse(AppPreferences.getNotificationsEnabled());
        assertFalse(FirebaseMessaging.TOPICS.contains("Push_Active"));

        on.performClick();
        assertTrue(checked(on) && !checked(off));
        assertTrue(AppPreferences.getNotificationsEnabled());
        assertTrue(FirebaseMessaging.TOPICS.contains("Push_Active"));
    }

    /** An invalid email stays on the screen unsent; a valid one goes to the event API and the screen closes. */
    @Test
    public void specialOfferEmailIsSentOnlyWhenValid() {
        // Events from earlier tests are cleared, so the wait below only succeeds on an event this
        // test caused and the final check sees only this test's traffic.
        servers.events.received().clear();
        MainActivity main = FirstRunTest.mainScreen().get();
        SignUpActivity screen = FirstRunTest.menuRow(main, R.id.textViewLeftMenuSpecialOffer, SignUpActivity.class);
        TextView email = (TextView) screen.findViewById(R.id.editTextSignUpEmail);
        // There is no domain after the @, so this address must be rejected.
        email.setText("amal@");
        screen.findViewById(R.id.buttonSignUpContinue).performClick();
        // The screen not finishing shows that the invalid address kept the user there.
        assertFalse(screen.isFinishing());

        email.setText("amal@example.com");
        screen.findViewById(R.id.buttonSignUpContinue).performClick();
        assertTrue(screen.isFinishing());
        // The event is a query string holding event_type, the email unencoded and the locality of
        // the stored city, Kuwait.
        idleUntil(() -> servers.events.received().contains("event_type=user_email&email=amal@example.com&locality=Kuwait"));
        // A trailing & would follow the invalid address if the first click had sent it, so its
        // absence shows that nothing went out then.
        assertFalse(servers.events.received().toString().contains("email=amal@&"));
    }

    /** Without the social apps every social and info row opens its web page. */
    @Test
    public void socialAndInfoRowsOpenWebPages() {
        MainActivity main = FirstRunTest.mainScreen().get();
        // The expected order follows the row order in socialLinks: three social pages, then
        // contact, privacy and terms.
        assertEquals(asList("https://twitter.com/exampledeals", "https://www.facebook.com/exampledeals",
                "https://www.instagram.com/exampledeals", "http://www.shopdeals.example/contact",
                "http://www.shopdeals.example/privacy", "http://www.shopdeals.example/tos"), socialLinks(main));
    }

    /** Installed Twitter, Facebook and Instagram apps get their own links. */
    @Test
    public void installedSocialAppsGetTheirOwnLinks() {
        // Each package is registered with Robolectric's package manager, so the app sees Twitter,
        // Facebook and Instagram as installed.
        for (String app : new String[]{"com.twitter.android", "com.facebook.katana", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            info.versionCode = 3002850;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        MainActivity main = FirstRunTest.mainScreen().get();
        // Only the three social rows change; the contact, privacy and terms rows are not checked
        // here.
        assertEquals(asList("twitter://user?user_id=exampledeals", "fb://facewebmodal/f?href=https://www.facebook.com/exampledeals",
                "http://instagram.com/_u/exampledeals"), socialLinks(main).subList(0, 3));
    }

    /** An unreachable backend shows the network dialog; Settings opens the Wi-Fi settings, Exit closes the app. */
    @Test
    public void unreachableBackendShowsNetworkDialog() throws Exception {
        // Port 0 lets the system pick a free port, and the socket closes when the try block ends.
        // The base URL then points at a port nothing listens on, so every backend call fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppPreferences.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort());
        }
        SplashActivity splash = launch();
        // Passing null accepts the first dialog that appears.
        Dialog dialog = networkDialog(null);
        assertEquals(asList("No internet connection. Please try again.", "Settings", "Exit"), texts(dialog.getWindow().getDecorView()));
        // The upper option is Settings, and the next assertion checks that it opened the Wi-Fi
        // settings.
        dialog.findViewById(R.id.textViewConfirmationUpperOpt).performClick();
        idleFor(500);
        // getNextStartedActivity consumes the intent, unlike the peekNextStartedActivity used by
        // the launch helpers.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // back from the settings, the splash screen has asked again and shows the dialog again
        networkDialog(dialog).findViewById(R.id.textViewConfirmationLowerOpt).performClick();
        idleFor(500);
        // The lower option, Exit, finishes the splash screen.
        assertTrue(splash.isFinishing());
    }

    /** The same or an older version than the app's shows nothing; a newer one prompts, and OK opens the store page. */
    @Test
    public void newerBackendVersionPromptsUpdate() {
        // The controller is kept so the test can pause and resume the main screen to make it check
        // the version again.
        ActivityController<MainActivity> controller = FirstRunTest.mainScreen();
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.recyclerViewFragmentCatalogs);
        // A filled grid shows that the main screen's backend data has arrived; with androidVersion
        // still null, no prompt may follow.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        idleFor(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        try {
            // versions are compared group by group: 0.9.5 is older than the app's 1.0
            servers.backend.androidVersion = "0.9.5";
            // A pause and resume makes the screen ask the backend again, which now answers 0.9.5.
            controller.pause().resume();
            idleFor(1000);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // 1.1 beats the app's 1.0 in the second group, so this version must prompt.
            servers.backend.androidVersion = "1.1";
            controller.pause().resume();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // The reset runs even when an assertion fails, so later tests against the same backend
            // don't see a newer version.
            servers.backend.androidVersion = null;
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is available. Please update the app.", shadowOf(prompt).getMessage().toString());
        // Because the prompt is not cancelable, it can only be left through its buttons.
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the started intent is read.
        shadowOf(getMainLooper()).idle();
        // The store link is built from the package name com.dorbevo.kilshayapp with hl=en.
        assertEquals("https://play.google.com/store/apps/details?id=com.dorbevo.kilshayapp&hl=en",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    /**
     * getCompoundDrawablesRelative gives start, top, end and bottom, so index 2 is the end
     * drawable. A row counts as checked when that drawable was created from ic_check_active_blue.
     */
    private static boolean checked(TextView row) {
        return shadowOf(row.getCompoundDrawablesRelative()[2]).getCreatedFromResId() == R.drawable.ic_check_active_blue;
    }

    private static List<String> socialLinks(MainActivity main) {
        // The side menu is opened first, and then all six rows are clicked in one pass.
        main.findViewById(R.id.imageButtonMenu).performClick();
        List<String> links = new ArrayList<>();
        for (int row : new int[]{R.id.textViewLeftMenuTwitter, R.id.textViewLeftMenuFacebook, R.id.textViewLeftMenuInstagram,
                R.id.textViewLeftMenuContactUs, R.id.textViewLeftMenuPrivacyPolicy, R.id.textViewLeftMenuTermsOfUse}) {
            // Each click must start one activity, and getNextStartedActivity consumes it, so the
            // next row's intent is read on its own.
            main.findViewById(row).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            links.add(view.getDataString());
        }
        return links;
    }

    /** The network dialog shown after the given one. */
    private static Dialog networkDialog(Dialog before) {
        // The identity check skips the dialog passed in. After Settings, the test therefore waits
        // for the dialog from the splash screen's next try instead of reusing the old one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
        idleFor(500);
        return ShadowDialog.getLatestDialog();
    }
}
