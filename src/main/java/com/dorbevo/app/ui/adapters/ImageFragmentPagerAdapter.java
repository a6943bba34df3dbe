package com.dorbevo.app.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorbevo.app.models.Catalog;

/**
 * Keeps the catalog whose pages are shown. The FragmentManager argument is not stored.
 */
public class ImageFragmentPagerAdapter {

    Catalog mCatalog;
    private Fragment mCurrentFragment;

    /**
     * Constructor of adapter that keeps the catalog whose pages are shown.
     *
     * @param fm      a {@link android.support.v4.app.FragmentManager} instance
     * @param catalog a {@link Catalog} instance that contains data of each page
     */
    public ImageFragmentPagerAdapter(FragmentManager fm, Catalog catalog) {
        mCatalog = catalog;
    }

    /**
     * Always null here, since no code in this class assigns mCurrentFragment.
     */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

}
