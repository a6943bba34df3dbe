/*
 * Robolectric tests drive the catalog screen against a catalog that the test servers provide. open
 * builds the screen from the two intent extras a catalog list sends and waits until the pager
 * shows a decoded page. The tests then read the pager, grid, info panel and tap bar. save goes
 * from the catalog's save button through the save screen, so later steps can check the
 * confirmation dialog, the topic subscription, the scheduled alarm, the reminder notification and
 * the saved list built from those saves. The controller field holds the last opened catalog's
 * controller, so a test can pause and resume that screen.
 */
package com.dorbevo.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevo.app.ui.activities.BrandActivity;
import com.dorbevo.app.ui.activities.CatalogActivity;
import com.dorbevo.app.ui.activities.InAppBrowserActivity;
import com.dorbevo.app.ui.activities.SaveCatalogActivity;
import com.dorbevo.app.ui.activities.SavedCatalogsActivity;
import com.dorbevo.app.ui.custom.RotationPageTransformer;
import com.dorbevo.kilshayapp.R;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a catalog, its page addons, saving a page, the saved list, sharing a page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogReadTest extends AppTestBase {
    /**
     * Milliseconds in a day: 24 * 60 * 60 = 86,400, times 1000L gives 86,400,000 as a long. It is
     * used to predict the alarm time and the reminder date.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Each open call overwrites this. After two opens it drives the second screen, which is the
     * one a later pause and resume act on.
     */
    private ActivityController<CatalogActivity> controller;

    @Before
    public void kuwait() {
        setKuwait();
        // TOPICS is a static collection reached through the class, so it outlives a single test.
        // Clearing it stops a subscription such as Catalog_101 from one test from satisfying
        // another test's contains check.
        FirebaseMessaging.TOPICS.clear();
    }

    /** The catalog screen as a catalog list starts it: the catalog's id and a 0-based page (-1: the first). */
    private CatalogActivity open(int catalogId, int page) {
        // The page extra is 0-based, and -1 asks for the first page. The tests pass the same
        // extras that reminders and the saved list are later checked to send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class)
                .putExtra("key_catalog_bundle_id", catalogId).putExtra("key_catalog_page", page);
        // setup() takes the activity through create, start and resume, so the screen is laid out
        // before the test reads it.
        controller = Robolectric.buildActivity(CatalogActivity.class, intent).setup();
        CatalogActivity catalog = controller.get();
        // The adapter is checked before the image because image() calls
        // getAdapter().instantiateItem, which would fail while the pager has no adapter. The &&
        // only reaches the drawable check once an adapter is present.
        idleUntil(() -> pager(catalog).getAdapter() != null && image(catalog, pager(catalog).getCurrentItem()).getDrawable() != null);
        // After the first drawable appears, one more second of idle time passes before the test
        // reads counters or pages.
        idleFor(1000);
        return catalog;
    }

    private static ViewPager pager(CatalogActivity catalog) {
        return (ViewPager) catalog.findViewById(R.id.viewPagerCatalog);
    }

    /** The view of the page at this position. */
    private static ViewGroup page(CatalogActivity catalog, int position) {
        ViewPager pager = pager(catalog);
        // instantiateItem returns the fragment the adapter holds for that position. Its view is
        // the page layout whose child indices the addon test relies on (child 2 is an addon icon).
        return (ViewGroup) ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static ImageView image(CatalogActivity catalog, int position) {
        return (ImageView) page(catalog, position).findViewById(R.id.imageViewImageDetail);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Saves the shown page from the catalog screen with the reminder day's row, or with the reminder off (0). */
    private SaveCatalogActivity save(CatalogActivity catalog, int day, String note) {
        // Each call starts from the catalog's save button. This means a page that is already
        // saved, whose button has no click listener, cannot be saved through this helper.
        click(catalog, R.id.imageButtonCatalogSave);
        SaveCatalogActivity save = next(catalog, SaveCatalogActivity.class);
        // day is a view id, not a number of days. Resource ids are never 0, so 0 is free to mean
        // "reminder off", which taps the switch instead of choosing a day row.
        if (day == 0) {
            click(save, R.id.textViewSaveSetReminderSwitch);
        } else {
            // Opens the day chooser first, so the day row with the given id exists to be tapped.
            click(save, R.id.layoutSavedCatalogChooseDay);
            click(save, day);
            ((EditText) save.findViewById(R.id.editTextSavedWriteNote)).setText(note);
        }
        click(save, R.id.buttonSaveCatalogSave);
        // Half a second lets the save and its confirmation dialog finish before callers read the
        // dialog, alarm or topics.
        idleFor(500);
        return save;
    }

    @Test
    public void catalogShowsItsPagesGridAndInfoAndLeadsToItsBrand() {
        CatalogActivity catalog = open(101, -1);
        ViewPager pager = pager(catalog);
        assertEquals("Falcon Motors", text(catalog, R.id.textViewCatalogBrandName));
        assertEquals("a cut name ends in an ellipsis", TextUtils.TruncateAt.END,
                ((TextView) catalog.findViewById(R.id.textViewCatalogBrandName)).getEllipsize());
        assertEquals("New Models 2026", text(catalog, R.id.textViewCatalogCatalogName));
        // The counter is 1-based while the pager is 0-based. Item 0 shows "1/6", and after
        // setCurrentItem(1) it shows "2/6".
        assertEquals("1/6", text(catalog, R.id.textViewCatalogSelectedPage));
        assertEquals(6, pager.getAdapter().getCount());
        // The graphics mode is NATIVE, so the drawable holds a really decoded bitmap. Its width of
        // 600 comes from the served page image, not from the view.
        assertEquals(600, ((BitmapDrawable) image(catalog, 0).getDrawable()).getBitmap().getWidth());
        pager.setCurrentItem(1);
        idleFor(500);
        assertEquals("2/6", text(catalog, R.id.textViewCatalogSelectedPage));

        click(catalog, R.id.imageButtonCatalogGridPage);
        idleFor(500);
        RecyclerView grid = (RecyclerView) catalog.findViewById(R.id.gridViewCatalog);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(6, grid.getAdapter().getItemCount());
        // Tapping grid cell 3 closes the grid and moves the pager to item 3, which the counter
        // shows as "4/6".
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        idleFor(1000);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(3, pager.getCurrentItem());
        assertEquals("4/6", text(catalog, R.id.textViewCatalogSelectedPage));

        View info = catalog.findViewById(R.id.layoutCatalogInfoModal);
        // The panel's resting Y is captured first, so the check only needs the panel to move up
        // (smaller Y), not to reach a fixed place.
        float hidden = info.getY();
        click(catalog, R.id.imageButtonCatalogTapBarInfo);
        idleFor(500);
        assertTrue(info.getY() < hidden);
        // The page line in the info panel follows the page chosen from the grid: "4/6" rather than
        // the first page.
        assertEquals(asList("Catalog info", "Falcon Motors", "New Models 2026", "4/6", "Valid until: 31/12/2036"), texts(info));

        click(catalog, R.id.textViewCatalogBrandName);
        Intent brand = shadowOf(catalog).getNextStartedActivity();
        assertEquals(BrandActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals(1, brand.getIntExtra("key_brand_id", 0));
        // The logo URL starts with servers.baseUrl, so the brand data comes from the test server.
        assertEquals(servers.baseUrl + "/images/brands/1.png", brand.getStringExtra("key_brand_logo_url"));
    }

    /** The pager's rotation effect hides the page resting one place right of the shown one. */
    @Test
    public void rotationHidesThePageRightOfTheShownOne() {
        View page = new View(RuntimeEnvironment.getApplication());
        // A page transformer's position is counted in page widths from the shown page. 1f is
        // therefore the neighbour resting one full page to the right.
        new RotationPageTransformer(null).transformPage(page, 1f);
        assertEquals(0f, page.getAlpha(), 0f);
    }

    /** The saved list, the main grid and the reminder open a catalog at a page: counter, info and bookmark follow it. */
    @Test
    public void catalogOpenedAtAPageShowsThatPage() {
        // Page index 2 is saved with the reminder off, so the second open of the same page finds
        // it already saved.
        CatalogActivity first = open(101, 2);
        save(first, 0, null);
        CatalogActivity catalog = open(101, 2);
        assertEquals(2, pager(catalog).getCurrentItem());
        assertEquals("3/6", text(catalog, R.id.textViewCatalogSelectedPage));
        // The info panel's counter is set for the opened page even though the panel is never shown
        // here.
        assertEquals("3/6", text(catalog, R.id.textViewCatalogInfoCount));
        // No click listener on the bookmark button is how a page that is already saved shows up.
        assertFalse(catalog.findViewById(R.id.imageButtonCatalogSave).hasOnClickListeners());
    }

    @Test
    public void pageAddonsShowAndOpenTheInAppBrowser() {
        CatalogActivity catalog = open(101, -1);
        // Child 2 of page 0 is its video addon. Page 1 has only two children, so it carries no
        // addon.
        View video = page(catalog, 0).getChildAt(2);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(2, page(catalog, 1).getChildCount());

        // page 3 has a link; selecting the page pulses its icon (frames paced by the clock, to see it midway)
        ShadowChoreographer.setPaused(true);
        // setCurrentItem with smooth scroll off selects page 2 at once. While frames are paused,
        // the icon's pulse only advances as idleUntil moves the clock.
        pager(catalog).setCurrentItem(2, false);
        View link = page(catalog, 2).getChildAt(2);
        // A scale above 1.1 can only be seen partway through the pulse, which proves the animation
        // ran.
        idleUntil(() -> link.getScaleX() > 1.1f);
        link.performClick();
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        assertEquals(servers.baseUrl + "/pages/falcon-suv-range", intent.getStringExtra(InAppBrowserActivity.KEY_IN_APP_BROWSE_URL));
        // The default here is true, so reading false shows that the extra was set and is false for
        // a link.
        assertFalse(intent.getBooleanExtra(InAppBrowserActivity.KEY_IN_APP_IS_VIDEO, true));

        pager(catalog).setCurrentItem(0, false);
        video.performClick();
        // peek leaves the started intent queued, and the browser is then built from that same
        // intent.
        assertTrue(shadowOf(catalog).peekNextStartedActivity().getBooleanExtra(InAppBrowserActivity.KEY_IN_APP_IS_VIDEO, false));
        InAppBrowserActivity browser = next(catalog, InAppBrowserActivity.class);
        WebView web = (WebView) browser.findViewById(R.id.webViewInAppBrowser);
        assertEquals(servers.baseUrl + "/pages/falcon-models-video", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void savedPageRemindsWithItsNoteAndTheReminderOpensIt() throws Exception {
        CatalogActivity catalog = open(101, 2);
        // Row textViewSavedDay3 sets a three-day reminder, and its note later becomes the
        // notification text.
        SaveCatalogActivity save = save(catalog, R.id.textViewSavedDay3, "Check the SUV price");
        // The save screen writes the page as "3 / 6", with spaces, unlike the catalog counter's
        // "3/6".
        assertTrue(texts(save.findViewById(R.id.scrollViewSave)).containsAll(
                asList("Falcon Motors", "New Models 2026", "3 / 6", "Valid until: 31/12/2036", "3 days")));
        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals("New Models 2026 has been saved.", text(saved.getWindow().getDecorView(), R.id.textViewConfirmationMessage));
        // The topic name is built from the catalog id: 101 gives Catalog_101.
        assertTrue(FirebaseMessaging.TOPICS.contains("Catalog_101"));
        AlarmManager alarms = (AlarmManager) save.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm is computed when saving, a moment before this check. The one-minute window
        // allows for that gap around now + 3 * 86,400,000 ms.
        assertTrue(Math.abs(System.currentTimeMillis() + 3 * DAY - alarm.triggerAtTime) < 60000);

        // The confirmation's only button closes the dialog and finishes the save screen.
        saved.findViewById(R.id.textViewConfirmationSingleOption).performClick();
        idleFor(1000);
        assertTrue(save.isFinishing());
        // Pausing and resuming brings the catalog back to the front. That is when it must notice
        // the page is now saved.
        controller.pause().resume();
        assertFalse(catalog.findViewById(R.id.imageButtonCatalogSave).hasOnClickListeners());

        // Sending the alarm's PendingIntent fires it as the system would. The short idle lets the
        // resulting notification be posted.
        alarm.operation.send();
        idleFor(100);
        NotificationManager notifications = (NotificationManager) save.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New Models 2026", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Check the SUV price", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(CatalogActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(101, open.getIntExtra("key_catalog_bundle_id", 0));
        // The reminder carries page index 2, the same 0-based index the catalog was opened at, so
        // it reopens the saved page.
        assertEquals(2, open.getIntExtra("key_catalog_page", 0));
    }

    @Test
    public void savedListShowsOpensAndRemovesPages() {
        // Two saves of the same catalog: index 0 with no reminder, and index 2 with a one-day
        // reminder and a note.
        save(open(101, 0), 0, null);
        save(open(101, 2), R.id.textViewSavedDay1, "Check the SUV price");
        SavedCatalogsActivity saved = Robolectric.buildActivity(SavedCatalogsActivity.class).setup().get();
        idleFor(500);
        ListView list = (ListView) saved.findViewById(R.id.listViewSavedCatalogs);
        // The expected date is formed the same way the reminder is: now plus one day, written as
        // dd-MM-yyyy.
        String due = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() + DAY));
        assertEquals("Saved (2)", text(saved, R.id.textViewSavedCatalogsHeaderCount));
        // A saved page with no reminder shows only three texts, with no reminder or note line.
        assertEquals(asList("Falcon Motors", "New Models 2026", "Page 1"), texts(list.getChildAt(0)));
        assertEquals(asList("Falcon Motors", "New Models 2026", "Page 3", "Reminder on " + due, "Check the SUV price"),
                texts(list.getChildAt(1)));

        // Position 1 is the page saved second. Its click opens the catalog at page index 2.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent open = shadowOf(saved).getNextStartedActivity();
        assertEquals(101, open.getIntExtra("key_catalog_bundle_id", 0));
        assertEquals(2, open.getIntExtra("key_catalog_page", 0));

        // Removing row 1 updates the header count at once and leaves only the first saved page,
        // "Page 1".
        list.getChildAt(1).findViewById(R.id.imageButtonSavedCatalogRemove).performClick();
        idleFor(500);
        assertEquals("Saved (1)", text(saved, R.id.textViewSavedCatalogsHeaderCount));
        assertEquals(1, list.getChildCount());
        assertEquals("Page 1", text(list.getChildAt(0), R.id.textViewListSavedCatalogsPageNo));
    }

    @Test
    public void shareSendsThePageImageThroughTheFileProvider() throws Exception {
        // Page index 1 is shared. The share text's image URL ends in 2.jpg, so image file numbers
        // are 1-based.
        CatalogActivity catalog = open(101, 1);
        click(catalog, R.id.imageButtonCatalogTapBarShare);
        // The chooser starts only once the share work is done, so the test polls for it instead of
        // reading it right after the tap.
        idleUntil(() -> shadowOf(catalog).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(catalog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Dorbevo", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("New Models 2026 - Falcon Motors", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message, so a failure prints the actual share text.
        assertTrue(text, text.startsWith("New Models 2026 - Falcon Motors\n\n" + servers.baseUrl + "/images/catalogs/101/2.jpg\n"));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.dorbevo.kilshayapp"));

        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's authority is the app's file provider. Without the read-permission flag
        // checked next, the receiving app could not open it.
        assertEquals("com.dorbevo.kilshayapp.provider", image.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver proves the provider serves the file.
        // try-with-resources closes the stream even if decoding fails.
        try (InputStream in = catalog.getContentResolver().openInputStream(image)) {
            // 776 is the height of the shared page image as decoded from the provider.
            assertEquals(776, BitmapFactory.decodeStream(in).getHeight());
        }
    }
}
