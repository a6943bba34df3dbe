/*
 * Shows a four-page image walkthrough with indicator dots that cross-fade as the user swipes, a
 * skip button, and a next button that reads finish on the last page. For Arabic the images are
 * stored in reverse and the pager starts at page 3, so reading order runs towards page 0. The
 * indicator row is rotated 180 degrees to match. However the screen is left, onDestroy() records
 * the guide as seen.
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

public class FirstVisitInstructionsActivity extends BaseAppActivity implements ViewPager.OnPageChangeListener,
        SequenceFragment.OnSequenceTap {

    private TextView skip, next;
    private ViewPager viewPager;
    /**
     * One dot per page; the count of 4 matches both image arrays and the index bounds in
     * onPageScrolled().
     */
    private ImageView[] indicators = new ImageView[4];
    /**
     * The Arabic images run last-to-first so page 3 shows the first one; journeys points at
     * whichever array initViews() picks.
     */
    private int[] journeysEn = new int[]{R.drawable.first_page_instruction_en_1, R.drawable.first_page_instruction_en_2,
            R.drawable.first_page_instruction_en_3, R.drawable.first_page_instruction_en_4},
            journeysAr = new int[]{R.drawable.first_page_instruction_ar_4, R.drawable.first_page_instruction_ar_3,
                    R.drawable.first_page_instruction_ar_2, R.drawable.first_page_instruction_ar_1}, journeys;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private LinearLayout layoutIndicators;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_visit);
    }

    @Override
    protected ActivitySetupWrapper initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPagerMain);
        skip = (TextView) findViewById(R.id.user_guide_skip);
        layoutIndicators = (LinearLayout) findViewById(R.id.layoutIndicators);
        next = (TextView) findViewById(R.id.user_guide_next);
        indicators[0] = (ImageView) findViewById(R.id.imageViewUserGuideIndicator1);
        indicators[1] = (ImageView) findViewById(R.id.imageViewUserGuideIndicator2);
        indicators[2] = (ImageView) findViewById(R.id.imageViewUserGuideIndicator3);
        indicators[3] = (ImageView) findViewById(R.id.imageViewUserGuideIndicator4);

        // Picks the image order once; onClick() and onPageSelected() repeat the same language test
        // for direction and end page.
        journeys = selectedLang == Dorbevo.LANGUAGE.ARABIC ? journeysAr : journeysEn;

        InteractionUtil.getInstance().setupAnimators(skip, next);
        InteractionUtil.getInstance().setupListener(this, skip, next);

        viewPager.setAdapter(new AdapterImagePager(getFragmentManager(), journeys));
        viewPager.addOnPageChangeListener(this);
        viewPager.setPageTransformer(false, new BackgroundToForegroundTransformer());
        System.out.println("Offscreen limit: " + viewPager.getOffscreenPageLimit());

        // Jumps to the last index, which holds the first Arabic image, mirrors the dot row, and
        // lights dot 3 instead of dot 0.
        if (selectedLang == Dorbevo.LANGUAGE.ARABIC) {
            layoutIndicators.setRotation(180);
            viewPager.setCurrentItem(3);
            indicators[0].setAlpha(0f);
            indicators[3].setAlpha(1f);
        }

        return new ActivitySetupWrapper();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.user_guide_skip:
                // Finishing leads to onDestroy(), which marks the guide as seen.
                finish();
                overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
                break;
            case R.id.user_guide_next:
                // The last page in reading order is 3 for English and 0 for Arabic; next on that
                // page acts as skip and closes the guide.
                if (selectedLang == Dorbevo.LANGUAGE.ENGLISH && viewPager.getCurrentItem() == 3
                        || (selectedLang == Dorbevo.LANGUAGE.ARABIC && viewPager.getCurrentItem() == 0)) {
                    onClick(skip);
                } else {
                    // Otherwise moves one page in reading order, up for English and down for
                    // Arabic, with smooth scrolling.
                    if (selectedLang == Dorbevo.LANGUAGE.ENGLISH)
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    else
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }
                break;
        }
    }

    @Override
    protected void onFilterChanged() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        System.out.println("FirstVisitInstructionsActivity.onPageScrolled: " + position + " - " + positionOffset);
        // position is the left page of the pair on screen and positionOffset the fraction scrolled
        // to the next one. For example, position 1 at offset 0.25 sets dot 1 to 0.75 and dot 2 to
        // 0.25. At position 3 there is no next dot, so index 4 is never touched.
        if (position < 3) {
            indicators[position].setAlpha(1f - positionOffset);
            indicators[position + 1].setAlpha(positionOffset);
        } else {
            indicators[position].setAlpha(1 - positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The label is the theme's finish string on the last page in reading order and next
        // elsewhere; if the attribute is missing LangUtil returns null and the TextView shows
        // empty text.
        if (selectedLang == Dorbevo.LANGUAGE.ENGLISH) {
            if (position == 3)
                next.setText(LangUtil.getString(this, R.attr.finish));
            else
                next.setText(LangUtil.getString(this, R.attr.next));
        } else {
            if (position == 0) {
                next.setText(LangUtil.getString(this, R.attr.finish));
            } else {
                next.setText(LangUtil.getString(this, R.attr.next));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSequenceTap() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether the user finished, skipped or pressed back, so the guide counts as seen
        // even if left before the last page.
        AppPreferences.setUserGuideSeen();
    }
}
