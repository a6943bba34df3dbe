/*
 * Full-screen message dialog with either one OK option or a pair of options whose labels depend on
 * the dialog type. The constructor wires the views, builds two 250 ms animators and shows itself;
 * show scales and fades the message box in. A tap records which action was chosen and calls
 * dismiss, which fades the box out; when that fade ends one listener reports the recorded action
 * to the handler and a one-shot listener removes the window. Cancelling takes the same animated
 * path, so the window is never removed without the fade.
 */
package com.dorbevo.app.ui.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory.DialogActionType;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory.DialogHandler;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory.DialogType;
import com.dorbevo.kilshayapp.R;

/**
 * Dialog meant to display messages
 */
public class DialogConfirmation extends Dialog implements View.OnClickListener {

    private TextView textViewMessage, upperOption, lowerOption, singleOption;
    private LinearLayout messageLayout, twoButtonHolder;
    private DialogType dialogType;
    /**
     * Stays null until a tap matches a case in onClick; a null value suppresses the handler call
     * at the end of the fade.
     */
    private DialogActionType actionType;
    private String message;
    private ValueAnimator appearance, disappearance;
    private DialogHandler dialogHandler;
    private Context context;

    DialogConfirmation(Context context, String message, DialogType dialogType, DialogHandler dialogHandler) {
        // The window is stretched to full screen so the transparent background and the centred
        // message box cover everything.
        super(context, R.style.dialogProgressAnim);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirmation);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        this.message = message;
        this.dialogType = dialogType;
        this.dialogHandler = dialogHandler;
        this.context = context;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(Boolean.FALSE);
        // Back key and outside touches are both disabled, so the dialog closes only through its
        // options or an explicit dismiss or cancel call.
        setCancelable(Boolean.FALSE);

        // initViews has to run before show, because the overridden show starts the appearance
        // animator that initViews creates.
        initViews();

        try {
            // show can throw, for instance when the owning activity's window is already gone; the
            // exception is only printed and the dialog stays hidden.
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        messageLayout = (LinearLayout) findViewById(R.id.layoutDialogConfirmationContainer);
        textViewMessage = (TextView) findViewById(R.id.textViewConfirmationMessage);
        twoButtonHolder = (LinearLayout) findViewById(R.id.layoutAlertDialogTwoButtonsHolder);
        upperOption = (TextView) findViewById(R.id.textViewConfirmationUpperOpt);
        upperOption.setOnClickListener(this);
        lowerOption = (TextView) findViewById(R.id.textViewConfirmationLowerOpt);
        lowerOption.setOnClickListener(this);
        singleOption = (TextView) findViewById(R.id.textViewConfirmationSingleOption);
        singleOption.setOnClickListener(this);

        textViewMessage.setText(message);

        // Each type fills one button layout and hides the other; label text comes from theme
        // attributes through LangUtil.
        switch (dialogType) {
            case GENERAL_OK:
                twoButtonHolder.setVisibility(View.GONE);
                singleOption.setVisibility(View.VISIBLE);
                singleOption.setText(LangUtil.getString(context, R.attr.okay));
                break;

            case YN:
                twoButtonHolder.setVisibility(View.VISIBLE);
                singleOption.setVisibility(View.GONE);
                upperOption.setText(LangUtil.getString(context, R.attr.yes));
                lowerOption.setText(LangUtil.getString(context, R.attr.no));
                break;

            case SETTINGS_NETWORK:
                twoButtonHolder.setVisibility(View.VISIBLE);
                singleOption.setVisibility(View.GONE);
                upperOption.setText(LangUtil.getString(context, R.attr.settings));
                lowerOption.setText(LangUtil.getString(context, R.attr.exit));
                break;

            case SETTINGS_LOCATION:
                twoButtonHolder.setVisibility(View.VISIBLE);
                singleOption.setVisibility(View.GONE);
                upperOption.setText(LangUtil.getString(context, R.attr.settings));
                lowerOption.setText(LangUtil.getString(context, R.attr.dismiss));
                break;
        }

        // Scale and alpha grow together from 0 to 1; with the accelerating curve the value at 125
        // ms is 0.25, not 0.5.
        appearance = ValueAnimator.ofFloat(0.0f, 1.0f);
        appearance.setDuration(250);
        appearance.setInterpolator(new AccelerateInterpolator());
        appearance.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                messageLayout.setScaleX((float) animation.getAnimatedValue());
                messageLayout.setScaleY((float) animation.getAnimatedValue());
                messageLayout.setAlpha((float) animation.getAnimatedValue());
            }
        });

        // The fade-out changes alpha only, so the box keeps full size while it disappears.
        disappearance = ValueAnimator.ofFloat(1.0f, 0.0f);
        disappearance.setDuration(250);
        disappearance.setInterpolator(new AccelerateDecelerateInterpolator());
        disappearance.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                messageLayout.setAlpha((float) animation.getAnimatedValue());
            }
        });
        // Registered once for the dialog's lifetime; it runs at the end of every fade-out and
        // forwards whatever action is recorded at that moment.
        disappearance.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (dialogHandler == null || actionType == null) return;

                dialogHandler.handleClick(actionType);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Without a handler there is no one to report to, so any option simply closes the dialog.
        if (dialogHandler == null) {
            dismiss();
        } else {

            switch (v.getId()) {
                case R.id.textViewConfirmationSingleOption:
                    actionType = DialogActionType.OK;
                    break;

                case R.id.textViewConfirmationUpperOpt:
                    // Types missing from the inner switch, such as GENERAL_OK, leave actionType
                    // unchanged, which on a first tap means null and no handler call.
                    switch (dialogType) {
                        case YN:
                            actionType = DialogActionType.YES;
                            break;

                        case SETTINGS_NETWORK:
                        case SETTINGS_LOCATION:
                            actionType = DialogActionType.SETTINGS;
                            break;
                    }
                    break;

                case R.id.textViewConfirmationLowerOpt:
                    switch (dialogType) {
                        case YN:
                            actionType = DialogActionType.NO;
                            break;

                        case SETTINGS_NETWORK:
                            actionType = DialogActionType.EXIT;
                            break;

                        case SETTINGS_LOCATION:
                            actionType = DialogActionType.DISMISS;
                            break;
                    }
                    break;
            }

            dismiss();
        }
    }

    @Override
    public void show() {
        // The window is shown first so the message box is on screen when scaling starts from 0.
        super.show();
        appearance.start();
    }

    @Override
    public void dismiss() {
        // A new listener is added on every call; it removes itself once the fade-out ends.
        disappearance.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener detaches itself so later fades do not dismiss again through it.
                animation.removeListener(this);
                try {
                    // super.dismiss can throw IllegalArgumentException when the window is no
                    // longer attached, such as after its activity finished; that exception is
                    // printed and ignored.
                    DialogConfirmation.super.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        disappearance.start();
    }

    /**
     * Cancelling goes through the animated dismiss
     */
    @Override
    public void cancel() {
        // Without a recorded action, a cancel fades the dialog out without calling the handler.
        dismiss();
    }
}
