/*
 * Holds one shared touch listener in a singleton that is created on the first getInstance call.
 * setupAnimators gives views that listener, so a view scales to 92% on press and back to full size
 * on release or cancel, taking 100 ms each way. setupListener puts one click listener on many
 * views, and both methods skip null views.
 */
package com.dorbevo.app.ui.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Wires click listeners and a press feedback (the view shrinks slightly while pressed).
 */
public class InteractionUtil {

    private static InteractionUtil instance;

    /**
     * The listener keeps no state and animates whichever view it is given, so one instance serves
     * all views.
     */
    private final View.OnTouchListener pressAnimator = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(0.92f).scaleY(0.92f).setDuration(100);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100);
                    break;
            }
            // false: the click itself is still handled by the view
            return false;
        }
    };

    public static InteractionUtil getInstance() {
        if (instance == null) {
            instance = new InteractionUtil();
        }
        return instance;
    }

    public void setupListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void setupAnimators(View... views) {
        for (View view : views) {
            setupAnimator(view);
        }
    }

    public void setupAnimator(View view) {
        if (view != null) {
            // This replaces any touch listener the view had before.
            view.setOnTouchListener(pressAnimator);
        }
    }
}
