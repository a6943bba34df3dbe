/*
 * A ViewPager subclass that only forwards the code and XML constructors, so paging behaves exactly
 * as in ViewPager.
 */
package com.dorbevo.app.ui.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The catalog page pager (viewPagerCatalog in activity_catalog).
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
