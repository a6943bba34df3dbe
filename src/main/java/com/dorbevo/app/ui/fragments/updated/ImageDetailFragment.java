/*
 * Shows one catalog page image with tappable addon icons on it. newInstance packs the image URL,
 * the addon array and the brand and catalog names and ids into the arguments. onCreateView adds
 * one hidden 40 dp icon per addon to the root FrameLayout and starts the Picasso load. placeAddons
 * positions the icons through the image matrix after a successful load and again after every
 * layout change of the image. A tap reports the addon to the event server and to Firebase, then
 * opens its URL in InAppBrowserActivity; playAddonAnimation pulses the icons on request.
 */
package com.dorbevo.app.ui.fragments.updated;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.rest.data.catalog.Addon;
import com.dorbevo.app.ui.activities.InAppBrowserActivity;
import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * One catalog page: the page image and, once it is shown, this page's addons as icons at their
 * place on the page. Addon.xpos/ypos are fractions (0..1) of the page width/height; type 1 is a
 * video, any other type a link. Tapping an addon opens it in the in-app browser.
 */
public class ImageDetailFragment extends Fragment implements View.OnClickListener, View.OnLayoutChangeListener {

    private static final String KEY_IMAGE_URL = "key_image_url";
    private static final String KEY_ADDONS = "key_addons";
    private static final String KEY_BRAND_NAME = "key_brand_name";
    private static final String KEY_BRAND_ID = "key_brand_id";
    private static final String KEY_CATALOG_NAME = "key_catalog_name";
    private static final String KEY_CATALOG_ID = "key_catalog_id";

    private static final int ADDON_TYPE_VIDEO = 1;

    private ImageView image;
    /**
     * Holds the icons in addon order, each tagged with its Addon; the field outlives the view, so
     * onCreateView clears it before adding new icons.
     */
    private final List<View> addonViews = new ArrayList<>();

    public static ImageDetailFragment newInstance(String imageUrl, Addon[] addons, String brandName, String brandId,
                                                  String catalogName, String catalogId) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_IMAGE_URL, imageUrl);
        arguments.putSerializable(KEY_ADDONS, addons);
        arguments.putString(KEY_BRAND_NAME, brandName);
        arguments.putString(KEY_BRAND_ID, brandId);
        arguments.putString(KEY_CATALOG_NAME, catalogName);
        arguments.putString(KEY_CATALOG_ID, catalogId);
        ImageDetailFragment fragment = new ImageDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_image_detail, container, false);
        image = (ImageView) view.findViewById(R.id.imageViewImageDetail);
        final ProgressLoaderInfinite progress = (ProgressLoaderInfinite) view.findViewById(R.id.progressLoaderImageDetail);

        Addon[] addons = (Addon[]) getArguments().getSerializable(KEY_ADDONS);
        addonViews.clear();
        // 40 dp in pixels: at 480 dpi this is 40 * 480 / 160 = 120 px.
        int size = (int) ConversionUtil.convertDpToPixel(40, getActivity());
        for (int i = 0; addons != null && i != addons.length; i++) {
            ImageView addonView = new ImageView(getActivity());
            addonView.setImageResource(addons[i].type == ADDON_TYPE_VIDEO
                    ? R.drawable.ic_local_addon_video_blue : android.R.drawable.ic_menu_info_details);
            addonView.setTag(addons[i]);
            addonView.setOnClickListener(this);
            // Each icon stays hidden until placed, so it never shows at the frame's top-left
            // corner, where its layout gravity puts it before translation.
            addonView.setVisibility(View.INVISIBLE);
            view.addView(addonView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
            addonViews.add(addonView);
        }
        // Placement reruns whenever the image's bounds change, for example after a resize, since
        // the image matrix changes with them.
        image.addOnLayoutChangeListener(this);

        Picasso.with(getActivity()).load(getArguments().getString(KEY_IMAGE_URL)).into(image, new Callback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
                placeAddons();
            }

            @Override
            public void onError() {
                // After a failed load the icons stay hidden.
                progress.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        placeAddons();
    }

    /**
     * Centres each addon icon on its point of the page as the image is drawn (fitCenter), and
     * shows it. Nothing happens before the page image is loaded and laid out.
     */
    private void placeAddons() {
        Drawable drawable = image.getDrawable();
        // Returns early when there is no drawable yet, when the image is not laid out, or when the
        // drawable has no intrinsic size (a negative width), because the mapping below needs all
        // three.
        if (drawable == null || image.getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        for (View addonView : addonViews) {
            Addon addon = (Addon) addonView.getTag();
            // Drawable pixel coordinates: xpos 0.5 and ypos 0.25 on an 800 x 1200 image give (400,
            // 300).
            float[] point = {addon.xpos * drawable.getIntrinsicWidth(), addon.ypos * drawable.getIntrinsicHeight()};
            // The image matrix holds the scale and offset of the current fit, so the point becomes
            // a position inside the image view's padded content area.
            image.getImageMatrix().mapPoints(point);
            // Adds the image's offset in the frame and its padding, then subtracts half the icon
            // size to centre the icon: a mapped x of 360 with a 120 px icon and no offsets gives
            // 300. The size comes from the layout params, which are set before the icon is
            // measured.
            addonView.setTranslationX(image.getLeft() + image.getPaddingLeft() + point[0] - addonView.getLayoutParams().width / 2f);
            addonView.setTranslationY(image.getTop() + image.getPaddingTop() + point[1] - addonView.getLayoutParams().height / 2f);
            addonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pulses this page's addon icons. Does nothing while the page has no view.
     */
    public void playAddonAnimation() {
        for (View addonView : addonViews) {
            ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(addonView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.4f, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.4f, 1f));
            pulse.setDuration(500);
            // One repeat plays the 500 ms pulse twice, about one second in all.
            pulse.setRepeatCount(1);
            pulse.start();
        }
    }

    @Override
    public void onClick(View v) {
        Addon addon = (Addon) v.getTag();
        boolean isVideo = addon.type == ADDON_TYPE_VIDEO;
        String event = isVideo ? "videos_viewed" : "hyperlinks_viewed";
        Bundle arguments = getArguments();
        // The query is built raw and encoded inside SendEventToServer; a missing brand or catalog
        // argument becomes the text "null" in it.
        new FireAnalytics(getActivity()).SendEventToServer(getActivity(), "event_type=" + event
                + "&brand_name=" + arguments.getString(KEY_BRAND_NAME) + "&brand_id=" + arguments.getString(KEY_BRAND_ID)
                + "&catalog_name=" + arguments.getString(KEY_CATALOG_NAME) + "&catalog_id=" + arguments.getString(KEY_CATALOG_ID)
                + "&url=" + addon.url);
        // EventLog leaves null names out of the Firebase event.
        Dorbevo.fb_analytics.EventLog(event, "brand_name", arguments.getString(KEY_BRAND_NAME),
                "catalog_name", arguments.getString(KEY_CATALOG_NAME));

        Intent browser = new Intent(getActivity(), InAppBrowserActivity.class);
        browser.putExtra(InAppBrowserActivity.KEY_IN_APP_BROWSE_URL, addon.url);
        browser.putExtra(InAppBrowserActivity.KEY_IN_APP_IS_VIDEO, isVideo);
        startActivity(browser);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
