/*
 * Sends usage events down two separate paths. SendEventToServer reads the event API URL from
 * AppPreferences, encodes a raw "key=value&..." query with encodeQuery and fires a GET on a new
 * thread whose only output is a log line. The instance methods turn key/value pairs into a Bundle
 * and hand it to the Firebase Analytics instance of the context kept by the constructor.
 * EventLogProfile and EventLogTestDriveUser only fix the keys and call EventLog.
 */
package com.dorbevo.app.events;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorbevo.app.localytics.profile.PROFILE_ATTRS;
import com.dorbevo.app.persistence.AppPreferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Usage events: sent to the app's own event API (SendEventToServer) and logged through Firebase Analytics
 * (the EventLog methods).
 */
public class FireAnalytics {

    private static final String TAG = "FireAnalytics";

    private Context context;

    public FireAnalytics(Context context) {
        Context app = context.getApplicationContext();
        // getApplicationContext can return null, so the given context is the fallback; otherwise
        // the application context is kept, which outlives any activity passed in.
        this.context = app != null ? app : context;
    }

    /**
     * Sends GET event API + query on a worker thread; the query is "event_type=x&key=value&...", not
     * encoded, so each key and value is encoded here. Failures are only logged.
     */
    public static void SendEventToServer(Context context, final String query) {
        // The URL is read once, on the calling thread, before the worker starts.
        final String base = AppPreferences.getEventApiUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // A base without "?" gets one, so ".../events" becomes
                    // ".../events?event_type=..."; a base that already holds "?" is used as is.
                    String url = base.contains("?") ? base : base + "?";
                    connection = (HttpURLConnection) new URL(url + encodeQuery(query)).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // openConnection does not connect; this call sends the GET and blocks for up
                    // to the 10 s connect and 10 s read timeouts set above.
                    int code = connection.getResponseCode();
                    // The body is never read, only closed; getErrorStream can return null, hence
                    // the check.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        in.close();
                    }
                    Log.d(TAG, "event sent: " + code + " " + query);
                } catch (Exception e) {
                    // Any failure ends here and is only logged, including a null URL from
                    // preferences or an encoding error.
                    Log.w(TAG, "event not sent: " + query, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String encodeQuery(String query) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                sb.append(URLEncoder.encode(pair, "UTF-8"));
            } else {
                sb.append(URLEncoder.encode(pair.substring(0, eq), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Logs an event with its parameters given as key, value, key, value...; null values are left out.
     */
    public void EventLog(String event, String... keysAndValues) {
        Bundle bundle = new Bundle();
        // The bound i + 1 < length drops an unpaired trailing key: ("a", "1", "b") logs only a=1.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    public void EventLogProfile(String event, String nationality, String age, String gender, String locality, String language, String pushDisabled) {
        EventLog(event,
                PROFILE_ATTRS.NATIONALITY.getProfileAttribute(), nationality,
                PROFILE_ATTRS.AGE.getProfileAttribute(), age,
                PROFILE_ATTRS.GENDER.getProfileAttribute(), gender,
                PROFILE_ATTRS.LOCALITY.getProfileAttribute(), locality,
                PROFILE_ATTRS.LANGUAGE.getProfileAttribute(), language,
                PROFILE_ATTRS.PUSH_DISABLED.getProfileAttribute(), pushDisabled);
    }

    public void EventLogTestDriveUser(String comments, String email, String telephone, String userName, String brandName, String catalogName, String locality) {
        EventLog("test_drive_user_info",
                "comments", comments,
                "email", email,
                "telephone", telephone,
                "user_name", userName,
                "brand_name", brandName,
                "catalog_name", catalogName,
                "locality", locality);
    }
}
