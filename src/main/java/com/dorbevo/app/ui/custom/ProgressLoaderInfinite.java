/*
 * Each of the three constructors, for code, for XML and for a style attribute, turns indeterminate
 * mode on after the superclass has read its attributes, so a determinate setting in XML is
 * overridden.
 */
package com.dorbevo.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Endless spinner; ProgressBar already stops animating while hidden or detached.
 */
public class ProgressLoaderInfinite extends ProgressBar {

    public ProgressLoaderInfinite(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ProgressLoaderInfinite(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public ProgressLoaderInfinite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
