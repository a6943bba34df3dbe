/*
 * Turns a reminder broadcast that carries a serialized Catalog into a status-bar notification
 * which opens CatalogActivity at the catalog's stored page. The title is the catalog name in the
 * selected language, or the English name when that is empty. The text is reminderInfo, or the
 * title when reminderInfo is empty. The CatalogID serves as both the PendingIntent request code
 * and the notification id, so a second reminder for the same catalog replaces the first, extras
 * included. On API 26 and above the channel is created the first time it is needed.
 */
package com.dorbevo.kilshayapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.ui.activities.CatalogActivity;
import com.dorbevo.app.ui.activities.SaveCatalogActivity;

/**
 * Fires at the reminder time set when saving a catalog: posts a notification (id = CatalogID) that
 * opens the catalog at its saved page.
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Channel id for every reminder notification on API 26 and above.
     */
    private static final String CHANNEL_ID = "catalog_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        Catalog catalog = (Catalog) intent.getSerializableExtra(SaveCatalogActivity.KEY_CATALOG);
        // A broadcast without a catalog has nothing to show or open, so it is dropped without a
        // notification.
        if (catalog == null) {
            return;
        }
        String title = catalog.getCatalogName(AppPreferences.getSelectedLanguage());
        // TextUtils.isEmpty covers both a null and an empty name.
        if (TextUtils.isEmpty(title)) {
            title = catalog.getCatalogName(Dorbevo.LANGUAGE.ENGLISH);
        }
        String text = TextUtils.isEmpty(catalog.reminderInfo) ? title : catalog.reminderInfo;

        Intent catalogIntent = new Intent(context, CatalogActivity.class);
        catalogIntent.putExtra(CatalogActivity.KEY_CATALOG_BUNDLE_ID, catalog.CatalogID);
        catalogIntent.putExtra(CatalogActivity.KEY_CATALOG_PAGE, catalog.catalogPage);
        catalogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using CatalogID as the request code keeps one pending intent per catalog;
        // FLAG_UPDATE_CURRENT then overwrites that catalog's extras, so the newest saved page
        // wins.
        PendingIntent contentIntent = PendingIntent.getActivity(context, catalog.CatalogID, catalogIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is created only when none exists under this id.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_notification_reminder)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The same CatalogID as the pending intent, so a newer reminder for a catalog replaces its
        // older notification.
        manager.notify(catalog.CatalogID, builder.build());
    }
}
