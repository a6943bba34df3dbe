/*
 * Keeps a single shared ProgressDialog behind static methods, with a lazily created instance that
 * stores itself. Showing replaces any open dialog with a new one tied to the given Activity.
 * Dismissing closes it if it is showing and then clears the reference, so extra dismiss calls do
 * nothing.
 */
package com.dorbevo.app.ui.dialog;

import android.app.Activity;

public class DialogFactory {

    private static DialogFactory instance;

    private ProgressDialog progressDialog;

    private DialogFactory() {
        instance = this;
    }

    public static void showProgressDialog(Activity activityContext) {
        try {
            if (instance == null)
                new DialogFactory();
            // Closes an earlier dialog so that it is not left on screen beneath the new one.
            if (instance.progressDialog != null)
                instance.progressDialog.dismiss();
            instance.progressDialog = new ProgressDialog(activityContext);
            instance.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissProgressDialog() {
        if (instance == null)
            new DialogFactory();
        if (instance.progressDialog == null) {
            return;
        }
        if (instance.progressDialog.isShowing()) {
            try {
                instance.progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        instance.progressDialog = null;
    }
}
