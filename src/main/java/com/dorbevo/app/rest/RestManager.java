/*
 * Builds one shared pair of Retrofit adapters, one for the catalog backend and one for Google
 * APIs, and hands out service proxies created from them. The same object is the error handler for
 * both adapters, so every failed call comes back through handleError. That method picks a
 * user-facing message, shows at most one confirmation dialog at a time on the Activity last passed
 * to getService or getGoogleService, and returns a Throwable carrying that message. Callers should
 * therefore always pass a current Context when requesting a service, because the stored context
 * decides where the dialog appears.
 */
package com.dorbevo.app.rest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.BaseResponse;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.dialog.DialogConfirmation;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.kilshayapp.R;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class RestManager implements ErrorHandler {
    private static RestManager mInstance;
    /**
     * Static so that every failure shares one dialog; it stays non-null while a dialog is open and
     * is cleared again by the dialog's click handler.
     */
    public static DialogConfirmation dialogConfirmation;
    /**
     * Overwritten by each getService or getGoogleService call and read later by handleError and
     * checkNetwork, so it always refers to whichever caller asked for a service most recently.
     */
    private Context mContext;
    private RestAdapter restAdapter;
    private RestAdapter restAdapterGoogle;

    /**
     * The constructor stores itself in mInstance, which is what getInstance returns, and it reads
     * both base addresses from AppPreferences once, at construction time.
     */
    private RestManager() {
        mInstance = this;
        buildDorbevoAdapter();
        buildGoogleAdapter();
    }

    private void buildDorbevoAdapter() {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(AppPreferences.getBaseUrl());
        builder.setErrorHandler(this);
        builder.setLogLevel(RestAdapter.LogLevel.FULL);
        // Every request to the catalog backend gets a JSON content-type header; the Google adapter
        // is built without this interceptor.
        builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Content-Type", "application/json");
            }
        });
        restAdapter = builder.build();
    }

    private void buildGoogleAdapter() {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(AppPreferences.getGoogleApiUrl());
        builder.setErrorHandler(this);
        builder.setLogLevel(RestAdapter.LogLevel.FULL);
        restAdapterGoogle = builder.build();
    }

    /**
     * Creates the instance lazily on the first call, and later calls return that same object.
     */
    public static RestManager getInstance() {
        if (mInstance == null) {
            new RestManager();
        }
        return mInstance;
    }

    /**
     * Also records the context so that errors from calls on the returned service can show a dialog
     * on it.
     */
    public <T> T getService(Context mContext, Class<T> serviceClass) {
        this.mContext = mContext;
        return restAdapter.create(serviceClass);
    }

    public <T> T getGoogleService(Context mContext, Class<T> serviceClass) {
        this.mContext = mContext;
        return restAdapterGoogle.create(serviceClass);
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        System.out.println(cause.toString());

        DialogFactory.dismissProgressDialog();
        String msgTmp = null;
        // Only NETWORK failures get the localized no-internet text; other kinds start with no
        // message.
        switch (cause.getKind()) {
            case NETWORK:
                msgTmp = LangUtil.getString(mContext, R.attr.no_internet);
                break;
        }

        // A server-provided error message takes precedence when the body can be parsed
        try {
            // If the error body parses as BaseResponse, its error field replaces any message
            // chosen above, even when that field is null. Parse failures are swallowed, and the
            // earlier message is kept.
            BaseResponse baseResponse = (BaseResponse) cause.getBodyAs(BaseResponse.class);
            msgTmp = baseResponse.error;
        } catch (Exception e) {

        }

        if (msgTmp != null) {
            final String message = msgTmp;
            // A dialog is shown only when there is a message and the stored context is an
            // Activity; otherwise the failure is only reported through the returned Throwable.
            if (mContext != null) {
                if (mContext instanceof Activity) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Prevents stacked dialogs when several requests fail together,
                            // because the first failure's dialog is kept and later messages are
                            // not shown.
                            if (dialogConfirmation != null) {
                                System.out.println("RestManager.run: Dialog exists");
                            } else {
                                System.out.println("RestManager.run: Show dialog");
                                dialogConfirmation = new DialogConfirmationFactory((Activity) mContext).withMessage(message)
                                        .withType(DialogConfirmationFactory.DialogType.SETTINGS_NETWORK)
                                        .build(new DialogConfirmationFactory.DialogHandler() {
                                            @Override
                                            public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
                                                // EXIT closes this task's activities through
                                                // finishAffinity; any other action opens Wi-Fi
                                                // settings. Both branches clear the static dialog so
                                                // that a later failure can show a new one.
                                                if (dialogActionType == DialogConfirmationFactory.DialogActionType.EXIT) {
                                                    dialogConfirmation = null;
                                                    try {
                                                        ((Activity) mContext).finishAffinity();
                                                    } catch (Exception e) {
                                                    }
                                                } else {
                                                    checkNetwork();
                                                    dialogConfirmation = null;
                                                }
                                            }
                                        });
                            }
                        }
                    });
                }
            }
        }

        // Without a message, the kind name becomes the text, so an HTTP error with an unparseable
        // body yields "HTTP".
        if (msgTmp == null)
            msgTmp = cause.getKind().name();
        return new Throwable(msgTmp, cause);
    }

    /**
     * Launches the system Wi-Fi settings screen from the stored context.
     */
    private void checkNetwork() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        mContext.startActivity(intent);
    }

}
