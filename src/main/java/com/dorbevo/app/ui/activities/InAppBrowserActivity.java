/*
 * Opens a URL from the intent inside a WebView with JavaScript enabled. A thin bar is scaled to
 * the load progress, and a button hands the same URL to an outside app. On API 23 and later the
 * header hides once the page scrolls past 20 pixels. A missing URL extra leaves the screen at
 * once, and initData relies on the views found in initViews.
 */
package com.dorbevo.app.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.app.ui.util.TimerUtil;
import com.dorbevo.kilshayapp.R;

public class InAppBrowserActivity extends BaseAppActivity {

    public final static String KEY_IN_APP_BROWSE_URL = "key_inapp_browse_url";
    public final static String KEY_IN_APP_IS_VIDEO = "key_inapp_browse_is_video";

    private WebView webView;
    private String url;
    /**
     * Only changes the external button's icon. The page loads the same way either way.
     */
    private boolean isVideo;
    private ImageButton back;
    private ImageButton openExternal;
    private ViewGroup header;
    private View webViewProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_browse);
        url = getIntent().getStringExtra(KEY_IN_APP_BROWSE_URL);
        isVideo = getIntent().getBooleanExtra(KEY_IN_APP_IS_VIDEO, false);
        if (url == null) {
            // initData is skipped here, so the WebView never loads anything.
            onBackPressed();
        } else {
            initData();
        }
    }

    @Override
    protected void onFilterChanged() {
    }

    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {
        webView = (WebView) findViewById(R.id.webViewInAppBrowser);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100 and becomes a horizontal scale, so 45 gives 0.45.
                // Because the pivot is set to 0, the bar grows from its left edge.
                webViewProgress.setScaleX(newProgress * 0.01f);
                // The bar stays visible until the load reaches 100.
                webViewProgress.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        back = (ImageButton) findViewById(R.id.imageButtonInAppBack);
        openExternal = (ImageButton) findViewById(R.id.imageButtonInAppOpenExt);
        header = (ViewGroup) findViewById(R.id.layoutInAppHeader);
        webViewProgress = findViewById(R.id.webViewProgress);
        webViewProgress.setPivotX(0);
        InteractionUtil.getInstance().setupListener(this, back, openExternal);

        return new ActivitySetupWrapper();
    }

    private void initData() {
        if (isVideo)
            openExternal.setImageResource(R.drawable.ic_local_addon_video_blue);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow links itself instead of handing them to
                // another app.
                return false;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // A scrollY of 21 hides the header and 20 shows it. The value is final so the
                    // timer callback can capture it.
                    final int finalVisibility = scrollY > 20 ? View.GONE : View.VISIBLE;
                    // Each scroll event builds its own timer, so the header follows the value from
                    // the latest events.
                    new TimerUtil(InAppBrowserActivity.this, 500) {
                        @Override
                        public void onTimer() {
                            header.setVisibility(finalVisibility);
                        }
                    };
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageButtonInAppBack: {
                onBackPressed();
                break;
            }

            case R.id.imageButtonInAppOpenExt: {
                Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with the page URL lets the system choose an app to open it.
                privacyPolicyIntent.setData(Uri.parse(url));
                startActivity(privacyPolicyIntent);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }
}
