/*
 * Shows followed brands and followed products as two pager tabs, with a slider bar under the tab
 * titles that tracks the swipe. onCreate() inflates the layout, prints the read offers and
 * catalogs stored in preferences, and loads the followed brands. initViews() wires the pager, the
 * tab titles and the buttons. A one-time layout listener sizes the slider to the brands tab and
 * stores the tab width and a 1 dp nudge that onPageScrolled() uses. The add button opens brand
 * search or product browsing, depending on the tab on screen.
 */
package com.dorbevo.app.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.ui.fragments.updated.FragmentFollowedBrands;
import com.dorbevo.app.ui.fragments.updated.FragmentFollowedProducts;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.Set;

public class FollowedActivity extends BaseAppActivity implements ViewPager.OnPageChangeListener {

    private TextView brands, products;
    private ViewPager viewPager;
    private ImageButton back, browseProducts;
    /**
     * getItem() returns these two objects rather than creating new fragments.
     */
    private FragmentFollowedBrands fragmentBrands;
    private FragmentFollowedProducts fragmentProducts;
    private View slider;
    /**
     * offset is the brands tab width in pixels and pix is 1 dp in pixels; both are 0 until the
     * layout listener runs, so scrolling before that leaves the slider at 0.
     */
    private int offset, pix;
    private BrandsResponse brandsResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_followed);

        // Each stored read offer and catalog entry is printed; the sets are used for nothing else
        // here.
        Set<String> offers = AppPreferences.getReadOffers();
        System.out.println("Offers:");
        for(String string : offers) {
            System.out.println(string);
        }

        System.out.println("Catalogs:");
        Set<String> catalogs = AppPreferences.getReadCatalogs();
        for(String string : catalogs) {
            System.out.println(string);
        }

        checkBrands();
    }

    private void checkBrands() {
        brandsResponse = AppPreferences.getFollowedBrands();
    }

    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPagerFollowed);
        fragmentBrands = new FragmentFollowedBrands();
        fragmentProducts = new FragmentFollowedProducts();
        // Position 0 maps to brands and any other position to products, and getCount() of 2 limits
        // the pager to those two.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;

                switch (position) {
                    case 0:
                        fragment = fragmentBrands;
                        break;
                    default:
                        fragment = fragmentProducts;
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        back = (ImageButton) findViewById(R.id.imageButtonFollowedBack);
        brands = (TextView) findViewById(R.id.textViewFollowedBrands);
        products = (TextView) findViewById(R.id.textViewFollowedProducts);
        slider = findViewById(R.id.viewMainSlider);
        // Tab widths are known only after layout, so the slider is sized in a global layout
        // callback rather than here.
        brands.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        browseProducts = (ImageButton) findViewById(R.id.imageButtonFollowedAdd);
        browseProducts.setOnClickListener(this);

        InteractionUtil.getInstance().setupAnimators(brands, back, products);
        InteractionUtil.getInstance().setupListener(this, brands, back, products);

        ActivitySetupWrapper activitySetupWrapper = new ActivitySetupWrapper();
        activitySetupWrapper.hasRightMenu = false;
        activitySetupWrapper.hasLeftMenu = false;
        activitySetupWrapper.hasDefaultTapBar = true;

        return activitySetupWrapper;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.imageButtonFollowedBack:
                onBackPressed();
                break;
            case R.id.imageButtonFollowedAdd:
                // The target follows the tab on screen: page 0 opens brand search, and page 1
                // opens product browsing.
                if (viewPager.getCurrentItem() == 0) {
                    Intent brandsBrowse = new Intent(this, SearchBrandsActivity.class);
                    startActivity(brandsBrowse);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent productsBrowse = new Intent(this, ProductsActivity.class);
                    startActivity(productsBrowse);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.textViewFollowedBrands:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.textViewFollowedProducts:
                viewPager.setCurrentItem(1, true);
                break;
        }
    }

    @Override
    protected void onFilterChanged() {

    }

    /**
     * Example, English, offset 300 px, pix 3: halfway from tab 0 with 500 px scrolled gives 0 +
     * 250 + 0 = 250, and resting on tab 1 gives 300 + 0 + 3 = 303. Arabic uses the same amounts
     * negated. positionOffsetPixels / 2 is integer division, so odd pixel counts round down.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // As position increases, the slider's x translation increases by the offset between the tabs.

        if (selectedLang == Dorbevo.LANGUAGE.ENGLISH)
            slider.setTranslationX(offset * position + positionOffsetPixels / 2 + (position == 1 ? pix : 0));
        else
            slider.setTranslationX(-offset * position - positionOffsetPixels / 2 - (position == 1 ? pix : 0));
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // Plays the reverse of the slide animation used when opening brand search or product
        // browsing.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Runs once at the first layout pass: it sets the slider width to the brands tab width and
     * fills offset and pix.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removing itself first keeps later layout passes from running this again.
            brands.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider.getLayoutParams();
            layoutParams.width = brands.getWidth();
            slider.setLayoutParams(layoutParams);

            // The width of the tab is used as the offset for the slider translation
            offset = brands.getWidth();
            // 1 dp in pixels, for example 3 px at 3x density, added to the slider position when
            // position is 1.
            pix = (int) ConversionUtil.convertDpToPixel(1, FollowedActivity.this);
        }
    };

}
