package com.dorbevo.app.ui.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Calls onTimer() once on the UI thread after the given delay, unless the activity has been
 * destroyed by then. Each instance is independent.
 */
public abstract class TimerUtil {

    public TimerUtil(final Activity activity, long delayMs) {
        // The main looper makes onTimer() run on the UI thread, whatever thread builds the timer.
        // The post cannot be cancelled.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a null activity, onTimer() always runs.
                if (activity == null || !activity.isDestroyed()) {
                    onTimer();
                }
            }
        }, delayMs);
    }

    public abstract void onTimer();
}
