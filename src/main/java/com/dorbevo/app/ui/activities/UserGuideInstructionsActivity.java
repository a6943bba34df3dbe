/*
 * Shows a five-page picture guide in a ViewPager with five indicator dots, a skip button and a
 * next button. initViews picks the English or the Arabic image array. For Arabic the pages are
 * stored in reverse, the pager starts on the last index and the dot row is rotated, so the guide
 * reads right to left. Moving forward means index +1 in English and -1 in Arabic, and the last
 * page in reading order (4 or 0) turns next into a finish that goes through the skip path.
 * onPageScrolled cross-fades the dots, onPageSelected relabels the next button, and onDestroy
 * records that the guide was seen.
 */
package com.dorbevo.app.ui.activities;

import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eftimoff.viewpagertransformers.BackgroundToForegroundTransformer;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.adapters.AdapterImagePager;
import com.dorbevo.app.ui.fragments.updated.SequenceFragment;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

public class UserGuideInstructionsActivity extends BaseAppActivity implements ViewPager.OnPageChangeListener, SequenceFragment.OnSequenceTap {

    /**
     * English pages in reading order: index 0 is the first page and index 4 the last.
     */
    private int[]                  journeysEn             = new int[] {R.drawable.user_guide_en_1,
                                                                 R.drawable.user_guide_en_2,
                                                                 R.drawable.user_guide_en_3,
                                                                 R.drawable.user_guide_en_4,
                                                                 R.drawable.user_guide_en_5 };

    /**
     * Arabic pages are stored last to first, so index 4 holds the first page; the Arabic guide
     * opens at 4 and moves toward 0.
     */
    private int[]                  journeysAr             = new int[] {R.drawable.user_guide_ar_5,
                                                                 R.drawable.user_guide_ar_4,
                                                                 R.drawable.user_guide_ar_3,
                                                                 R.drawable.user_guide_ar_2,
                                                                 R.drawable.user_guide_ar_1 };

    /**
     * One dot per page. Its length must match both image arrays, because onPageScrolled indexes it
     * directly by page position.
     */
    private ImageView[]            indicators             = new ImageView[5];

    private int[]                  journeys;

    private ViewPager              viewPager;

    private FragmentPagerAdapter   fragmentPagerAdapter;

    private LinearLayout           layoutIndicators;

    private TextView               skip, next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
    }

    @Override
    protected void onFilterChanged() {}

    @Override
    protected ActivitySetupWrapper initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPagerMain);
        layoutIndicators = (LinearLayout) findViewById(R.id.layoutIndicators);
        skip = (TextView) findViewById(R.id.user_guide_skip);
        next = (TextView) findViewById(R.id.user_guide_next);

        indicators[0] = (ImageView) findViewById(R.id.imageViewUserGuideIndicator1);
        indicators[1] = (ImageView) findViewById(R.id.imageViewUserGuideIndicator2);
        indicators[2] = (ImageView) findViewById(R.id.imageViewUserGuideIndicator3);
        indicators[3] = (ImageView) findViewById(R.id.imageViewUserGuideIndicator4);
        indicators[4] = (ImageView) findViewById(R.id.imageViewUserGuideIndicator5);

        // Any language other than Arabic falls back to the English images.
        journeys = selectedLang == Dorbevo.LANGUAGE.ARABIC ? journeysAr : journeysEn;

        InteractionUtil.getInstance().setupAnimators(skip, next);
        // Makes this activity the click listener for both buttons, so taps arrive in onClick
        // below.
        InteractionUtil.getInstance().setupListener(this, skip, next);

        viewPager.setAdapter(new AdapterImagePager(this.getFragmentManager(), journeys));
        viewPager.addOnPageChangeListener(this);
        viewPager.setPageTransformer(false, new BackgroundToForegroundTransformer());

        System.out.println("Offscreen limit: " + viewPager.getOffscreenPageLimit());

        // Arabic starts on index 4, its first page. Rotating the row by 180 degrees mirrors the
        // dots so the lit one sits on the reading-start side. Dot 0 is hidden and dot 4 shown to
        // match the starting page before any scroll event arrives.
        if (selectedLang == Dorbevo.LANGUAGE.ARABIC) {
            layoutIndicators.setRotation(180f);
            viewPager.setCurrentItem(4);
            indicators[0].setAlpha(0f);
            indicators[4].setAlpha(1f);
        }

        return new ActivitySetupWrapper();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.user_guide_skip:
            finish();
            overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
            break;
        case R.id.user_guide_next:
            // End of the guide in reading order: index 4 in English or index 0 in Arabic. Reusing
            // the skip case means finishing and skipping close the screen the same way, with the
            // same transition.
            if (selectedLang == Dorbevo.LANGUAGE.ENGLISH && viewPager.getCurrentItem() == 4
                    || ((selectedLang == Dorbevo.LANGUAGE.ARABIC) && viewPager.getCurrentItem() == 0)) {
                onClick(skip);
                break;
            }
            if (selectedLang == Dorbevo.LANGUAGE.ENGLISH) {
                // English steps forward, for example from index 1 to 2; Arabic steps from 3 to 2,
                // which is also forward in its reversed order.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        default:
            break;
        }

    }

    /**
     * position is the page on the left of the scroll, and positionOffset runs from 0 to 1 toward
     * position + 1. For example, position 1 with offset 0.25 gives dot 1 an alpha of 0.75 and dot
     * 2 an alpha of 0.25.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        System.out.println("FirstVisitInstructionsActivity.onPageScrolled: " + position + " - " + positionOffset);

        // Index 4 has no right-hand neighbour, so only its own dot is faded there; this keeps
        // position + 1 inside the five-slot array.
        if (position < 4) {
            indicators[position].setAlpha(1 - positionOffset);
            indicators[position + 1].setAlpha(positionOffset);
        } else {
            indicators[position].setAlpha(1 - positionOffset);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The button reads finish only on the last page in reading order, matching the check in
     * onClick that closes the screen.
     */
    @Override
    public void onPageSelected(int position) {

        if (selectedLang == Dorbevo.LANGUAGE.ENGLISH) {
            if (position == 4) {
                next.setText(LangUtil.getString(this, R.attr.finish));
            } else {
                next.setText(LangUtil.getString(this, R.attr.next));
            }
        } else {
            if (position == 0) {
                next.setText(LangUtil.getString(this, R.attr.finish));
            } else {
                next.setText(LangUtil.getString(this, R.attr.next));
            }
        }

    }

    @Override
    public void onSequenceTap() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so the guide is marked as seen whether the user finished it,
        // skipped it or left some other way.
        AppPreferences.setUserGuideSeen();
    }

}
