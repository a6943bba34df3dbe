/*
 * Backs a fragment pager with SequenceFragments: position i shows drawableIds[i], and the page
 * count is the array length.
 */
package com.dorbevo.app.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.dorbevo.app.ui.fragments.updated.SequenceFragment;

/**
 * One guide page per drawable, in the order given.
 */
public class AdapterImagePager extends FragmentPagerAdapter {

    private int[] drawableIds;

    public AdapterImagePager(FragmentManager fm, int[] drawableIds) {
        super(fm);
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        // A null array gives zero pages, so getItem is never asked for a position.
        return drawableIds == null ? 0 : drawableIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        return SequenceFragment.newInstance(drawableIds[position]);
    }
}
