/*
 * Animates ViewPager swipes: a page leaving to the left turns about its vertical axis while held
 * back by half its travel, a page to the right stays pinned and fades with distance, and pages
 * more than one width to the right are hidden.
 */
package com.dorbevo.app.ui.custom;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RotationPageTransformer implements ViewPager.PageTransformer {

    private ViewPager viewPager;

    public RotationPageTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(1);
        } else if (position <= 1) { // [-1,1]

            view.setAlpha(1);

            if (position < 0) {

                view.setAlpha(1);

                // At position -0.5 a 400 px page turns -45 degrees and shifts 100 px right;
                // pageWidth / 2 is integer division, so odd widths lose half a pixel.
                view.setRotationY(position * 90);
                view.setTranslationX(-position * (pageWidth / 2));

            } else {

                //this will fade the current view out
                float alpha = 1 - (position);
                // Shifting by the full scroll distance cancels the pager's own offset, so the page
                // stays put while alpha falls from 1 at the centre to 0 one width away; at
                // position 0.25 alpha is 0.75.
                view.setAlpha(alpha);
                view.setTranslationX(-position * pageWidth);

            }

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setTranslationX(-position * pageWidth);
            view.setAlpha(0);
        }
    }
}
