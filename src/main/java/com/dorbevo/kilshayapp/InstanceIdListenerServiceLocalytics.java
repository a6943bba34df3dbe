package com.dorbevo.kilshayapp;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dorbevo.app.persistence.AppPreferences;

/**
 * Started by the splash screen: fetches the Firebase instance id token, stores it, then stops.
 */
public class InstanceIdListenerServiceLocalytics extends IntentService {

    public InstanceIdListenerServiceLocalytics() {
        super("InstanceIdListenerServiceLocalytics");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getToken returns null while no token exists yet.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("InstanceIdListener", "token: " + token);
        // On null nothing is stored, so whatever id was stored before stays.
        if (token != null) {
            AppPreferences.setFirebaseId(token);
        }
    }
}
