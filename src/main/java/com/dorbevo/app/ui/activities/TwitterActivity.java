/*
 * Shows two text links whose part from '@' onward is drawn in the app's main color, and opens a
 * Twitter profile when either is tapped, preferring the installed Twitter app and falling back to
 * the web profile.
 */
package com.dorbevo.app.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.kilshayapp.R;

public class TwitterActivity extends BaseAppActivity {

	private ImageButton back;
	private TextView uae;
	private TextView kuwait;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter);
	}

	@Override
	protected void onFilterChanged() {
	}

	@NonNull
	@Override
	protected ActivitySetupWrapper initViews() {
		ActivitySetupWrapper asw = new ActivitySetupWrapper();
		asw.hasDefaultTapBar = false;
		asw.hasLeftMenu = false;
		asw.hasRightMenu = false;

		back      = (ImageButton) findViewById(R.id.imageButtonTwitterBack);
		kuwait	  = (TextView) findViewById(R.id.textViewTwitterKuwait);
		uae       = (TextView) findViewById(R.id.textViewTwitterUAE);

		// Color the handle part, starting at '@'
		String kuw = getResources().getString(R.string.twitter_kuwait);
		SpannableStringBuilder sb = new SpannableStringBuilder(kuw);
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.color_kl_main));
		// The span runs from the '@' to the end of the text; the string resource must contain '@',
		// because indexOf would return -1 and setSpan rejects a negative start.
		sb.setSpan(fcs, kuw.indexOf("@"), kuw.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		kuwait.setText(sb);

		String uaeS = getResources().getString(R.string.twitter_uae);
		SpannableStringBuilder sb2 = new SpannableStringBuilder(uaeS);
		ForegroundColorSpan fcs2 = new ForegroundColorSpan(getResources().getColor(R.color.color_kl_main));
		sb2.setSpan(fcs2, uaeS.indexOf("@"), uaeS.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		uae.setText(sb2);

		// Both helpers receive the same three views; onClick below dispatches their taps by id.
		InteractionUtil.getInstance().setupAnimators(back, kuwait, uae);
		InteractionUtil.getInstance().setupListener(this, back, kuwait, uae);

		return asw;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both country links pass the same id to launchIntent.
		switch (v.getId()) {
			case R.id.imageButtonTwitterBack:
				onBackPressed();
				break;
			case R.id.textViewTwitterKuwait:
				launchIntent("ExampleDealerFeed");
				break;
			case R.id.textViewTwitterUAE:
				launchIntent("ExampleDealerFeed");
				break;
		}
	}

	// Opens the Twitter app if installed, otherwise the web profile
	private void launchIntent(String userId) {
		Intent intent;
		try {
			// Throws when the Twitter app is not installed, which sends control to the catch block
			// and the web fallback.
			getPackageManager().getPackageInfo("com.twitter.android", 0);
			intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?user_id="+userId));
			// NEW_TASK starts the Twitter app in its own task instead of this app's back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
			intent = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/" + userId));
		}
		// Starts whichever intent was chosen, the app deep link or the web URL.
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reverses the slide direction on the way back.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
