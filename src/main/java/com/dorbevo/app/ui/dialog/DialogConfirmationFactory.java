/*
 * Builder for confirmation dialogs: message and type are set through chained calls, and build
 * fills in defaults, closes this factory's previous dialog and creates a new one, which shows
 * itself. The nested interface and enums define what a dialog can look like and which choice is
 * reported back.
 */
package com.dorbevo.app.ui.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Dialog factory class used to generate dialogs
 *
 * @see DialogConfirmation
 */
public class DialogConfirmationFactory {
    private Activity context;
    private DialogHandler dialogHandler;
    private String message;
    private DialogType dialogType;
    /**
     * The last dialog built here, kept so the next build can close it first.
     */
    private DialogConfirmation dialogConfirmation;

    public DialogConfirmationFactory(@NonNull Activity context) {
        this.context = context;
    }

    public DialogConfirmationFactory withMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogConfirmationFactory withType(DialogType dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    /**
     * Defaults are written into the fields, so they persist for later builds: a build without a
     * message gives "NA" and a type of GENERAL_OK, until withMessage or withType change them.
     */
    public DialogConfirmation build(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;

        if (message == null) {
            message = "NA";
        }

        if (dialogType == null) {
            dialogType = DialogType.GENERAL_OK;
        }

        if (dialogConfirmation != null) {
            // The previous dialog runs its animated dismiss and may still be fading while the new
            // one appears.
            dialogConfirmation.dismiss();
        }

        dialogConfirmation = new DialogConfirmation(context, message, dialogType, dialogHandler);

        return dialogConfirmation;
    }

    public interface DialogHandler {
        /**
         * Called with the chosen action once the dialog's fade-out finishes.
         */
        void handleClick(DialogActionType type);
    }

    public enum DialogActionType {
        OK,
        YES,
        NO,
        SETTINGS,
        DISMISS,
        EXIT
    }

    public enum DialogType {
        GENERAL_OK,
        SETTINGS_NETWORK,
        SETTINGS_LOCATION,
        YN
    }
}
