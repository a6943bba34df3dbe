// Stand-in for Firebase Analytics: logged events are only kept in memory (EVENTS, readable by tests).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    public static final List<Pair<String, Bundle>> EVENTS = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Any event name is stored here; Firebase does not log events whose names are invalid.
     */
    public void logEvent(String name, Bundle params) {
        EVENTS.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }
}
