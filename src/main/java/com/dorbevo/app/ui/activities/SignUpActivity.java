/*
 * Collects an email address on a sign-up screen. Once the address matches the platform email
 * pattern, it is reported with the English locality to two analytics channels and the screen
 * closes; otherwise the field blinks. initViews wires both buttons' animators and click listeners
 * to this activity and returns the bar settings in its wrapper.
 */
package com.dorbevo.app.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.ui.util.AnimeUtil;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

public class SignUpActivity extends BaseAppActivity {

	private EditText email;
	private Button goNext;
	private ImageButton back;
	private FireAnalytics firebase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		firebase = new FireAnalytics(this);
	}

	@Override
	protected void onFilterChanged() {

	}

	@NonNull
	@Override
	protected ActivitySetupWrapper initViews() {

		ActivitySetupWrapper asw = new ActivitySetupWrapper();
		// Requests the default tab bar with neither side menu; these flags travel back in the
		// returned wrapper.
		asw.hasDefaultTapBar = true;
		asw.hasLeftMenu = false;
		asw.hasRightMenu = false;

		back = (ImageButton) findViewById(R.id.imageButtonSignUpBack);
		email = (EditText) findViewById(R.id.editTextSignUpEmail);
		goNext = (Button) findViewById(R.id.buttonSignUpContinue);
		InteractionUtil.getInstance().setupAnimators(back, goNext);
		InteractionUtil.getInstance().setupListener(this, back, goNext);

		return asw;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.imageButtonSignUpBack:
				onBackPressed();
				break;

			case R.id.buttonSignUpContinue:
				if (isEmailValid(email.getText().toString())) {
					String event_email = "event_type=user_email&email=" + email.getText().toString() + "&locality=" + selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);
					firebase.SendEventToServer(this, event_email);
					Dorbevo.fb_analytics.EventLog("user_email", "email", email.getText().toString(), "locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
					// After reporting, the screen closes with the same slide-back animation as the
					// back button.
					onBackPressed();
				} else {
					// stay on the screen so the user can correct the address
					AnimeUtil.blink(email, 700L);
				}

				break;
		}

	}

	/**
	 * Matches the whole text against the platform pattern. An empty field does not match, so it
	 * takes the blink branch.
	 */
	boolean isEmailValid(CharSequence email) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
