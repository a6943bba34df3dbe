/*
 * Lets the user switch all notifications on or off. initViews creates the analytics helper, reads
 * the saved preference into isAllOn and calls setSelection. Each tap sets isAllOn, calls
 * setSelection, then saves the preference. setSelection updates both check icons, sends an
 * analytics event and registers or unregisters the "Push_Active" topic through AppPreferences.
 * Because setSelection also runs on every open, the event and the topic call repeat each time the
 * screen opens.
 */
package com.dorbevo.app.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.kilshayapp.R;

public class NotificationsActivity extends BaseAppActivity {
    private ImageButton back;
    private TextView allOn;
    private TextView allOff;

    /**
     * The default true is always overwritten by the saved preference in initViews before anything
     * reads it.
     */
    private boolean isAllOn = true;

    private FireAnalytics firebase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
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

        // Must come before setSelection below, which calls firebase.SendEventToServer.
        firebase=new FireAnalytics(this);

        back = (ImageButton) findViewById(R.id.imageButtonNotificationsBack);
        allOn = (TextView) findViewById(R.id.textViewNotificationsTurnOn);
        allOff = (TextView) findViewById(R.id.textViewNotificationsTurnOff);

        // The same three views get press animators and this activity as listener, so their taps
        // reach onClick.
        InteractionUtil.getInstance().setupAnimators(back, allOn, allOff);
        InteractionUtil.getInstance().setupListener(this, back, allOn, allOff);

        isAllOn = AppPreferences.getNotificationsEnabled();
        setSelection();
        return asw;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageButtonNotificationsBack:
                onBackPressed();
                break;
            case R.id.textViewNotificationsTurnOn:
                // isAllOn must be set before setSelection, which reads it; the preference is saved
                // afterwards.
                isAllOn = true;
                setSelection();
                AppPreferences.setNotificationsEnabled(true);
                break;
            case R.id.textViewNotificationsTurnOff:
                isAllOn = false;
                setSelection();
                AppPreferences.setNotificationsEnabled(false);
                break;
        }
    }

    /**
     * Sets the blue check on the chosen option and the grey check on the other, then reports the
     * choice and updates the push topic subscription to match.
     */
    private void setSelection() {
        if (isAllOn) {
            allOn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_active_blue, 0);
            allOff.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_inactive_grey, 0);

            String event_noti="event_type=notification_selection&notification=Turn on all notifictaions.";
            firebase.SendEventToServer(this,event_noti);
            AppPreferences.RegisteredTopic("Push_Active");

        } else {
            allOn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_inactive_grey, 0);
            allOff.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_active_blue, 0);

            String event_noti="event_type=notification_selection&notification=Turn off all notifictaions.";
            firebase.SendEventToServer(this,event_noti);
            AppPreferences.unRegisteredTopic("Push_Active");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the slide direction on leaving.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
