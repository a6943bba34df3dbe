package com.dorbevo.app.ui.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimeUtil {

    /**
     * Flashes the view twice within the given time, to point the user at it.
     */
    public static void blink(View view, long durationMs) {
        // Keyframes are spread evenly. At 1000 ms the alpha reaches 0.2 at 250 ms and at 750 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.2f, 1f, 0.2f, 1f);
        animator.setDuration(durationMs);
        animator.start();
    }

    /**
     * Turns the view to the given absolute angle.
     */
    public static void rotate(View view, float degrees) {
        // The view property animator starts on its own on the next frame. A new call replaces a
        // rotation still running.
        view.animate().rotation(degrees).setDuration(200);
    }
}
