// Stand-in for support-v13's FragmentStatePagerAdapter: works as the FragmentPagerAdapter stand-in (pages off screen are detached, not removed).
package android.support.v13.app;

import android.app.FragmentManager;

/**
 * Unlike support-v13, no page state is saved across a restore.
 */
public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
