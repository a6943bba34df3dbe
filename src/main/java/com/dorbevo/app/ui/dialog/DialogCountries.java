/*
 * Shows a full-screen country picker that displays itself as soon as it is constructed. initViews
 * shows the shared progress dialog and parses a language-specific JSON asset on a background
 * thread. It then switches to the UI thread to hide the progress dialog and bind the adapter. A
 * tapped row becomes the single selected country, and OK passes it (or null) to the subclass's
 * handleClick before dismissing. While the list scrolls, the first letter of the row at the list's
 * vertical centre fades in and out on an indicator.
 */
package com.dorbevo.app.ui.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.countries.Countries;
import com.dorbevo.app.rest.data.countries.Country;
import com.dorbevo.app.ui.adapters.AdapterCountries;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public abstract class DialogCountries extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Must be an Activity, because it is cast to one for the progress dialog and for
     * runOnUiThread.
     */
    private Context context;
    private List<Country> countries;
    private AdapterCountries adapter;
    private ListView listView;
    private Button ok;

    /**
     * -1 means nothing has been picked; onClick turns that into a null Country.
     */
    private int selectedPosition = -1;
    /**
     * Starts as "-" so that the first real letter differs from it and triggers the indicator.
     */
    private String lastLetter = "-";
    private TextView indexIndicator;
    private Dorbevo.LANGUAGE language;

    public DialogCountries(Context context) {
        super(context);
        this.context = context;
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_countries);
        // The layout params are applied after the content is set, so the dialog fills the whole
        // screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        language = AppPreferences.getSelectedLanguage();
        // The system dimming is removed; the window's own background, black with alpha 0xCC,
        // darkens the screen instead.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
        // Only outside taps are blocked; the dialog stays cancelable, so the back key can still
        // close it.
        this.setCanceledOnTouchOutside(Boolean.FALSE);
        initViews();
        // Showing here means any subclass constructor body runs after the dialog is already on
        // screen.
        show();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listViewDialogCountries);
        listView.setFastScrollEnabled(true);
        listView.setFastScrollAlwaysVisible(true);
        listView.setOnScrollListener(this);
        indexIndicator = (TextView) findViewById(R.id.indexIndicator);
        ok = (Button) findViewById(R.id.buttonDialogCountriesOk);
        InteractionUtil.getInstance().setupAnimator(ok);
        ok.setOnClickListener(this);
        // The progress dialog stays up until the UI-thread runnable below dismisses it.
        DialogFactory.showProgressDialog((Activity) context);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Parsing runs off the main thread, so countries stays null until this finishes;
                // onScroll checks for null because of this.
                Countries data = new Gson().fromJson(readFromfile(context), Countries.class);
                countries = data.countries;
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogFactory.dismissProgressDialog();
                        initData();
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * Runs only after countries is set; item clicks become possible only once this listener is
     * attached.
     */
    private void initData() {
        adapter = new AdapterCountries(context, countries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Reads the Arabic asset when that language is selected and the English one otherwise, joining
     * lines without separators. Any exception leaves whatever text was read so far, possibly none.
     */
    public String readFromfile(Context context) {
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            String langFile = AppPreferences.getSelectedLanguage() == Dorbevo.LANGUAGE.ARABIC ? "countries_ar.json" : "countries_en.json";
            fIn = context.getResources().getAssets().open(langFile, Context.MODE_PRIVATE);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return returnString.toString();
    }

    /**
     * Receives the selected Country, or null when nothing was picked; it is called before the
     * dialog is dismissed.
     */
    public abstract void handleClick(Country c);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonDialogCountriesOk:
                handleClick(selectedPosition == -1 ? null : countries.get(selectedPosition));
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears the previous flag so that only one country is marked selected at a time.
        if (selectedPosition != -1) {
            countries.get(selectedPosition).selected = false;
        }
        countries.get(position).selected = true;
        selectedPosition = position;
        // Redraws the rows so the changed selected flags become visible.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Looks for the visible child whose hit rect contains the point (10, centerY). For
        // example, with a list height of 800, centerY is 400, and a row spanning 380–440 matches.
        int totalheight = listView.getHeight();

        int centerY = totalheight / 2;
        View centerElement = null;
        Rect hitRect = new Rect();
        int position = -1;
        // find the row that lies under the vertical center of the list
        for (int i = 0; i < listView.getChildCount(); i++) {
            int relativeY = 0;
            centerElement = listView.getChildAt(i);
            centerElement.getHitRect(hitRect);
            if (hitRect.contains(10, centerY)) {
                // Converts the child view to an adapter index, because the child index i only
                // counts from the first visible row.
                position = listView.getPositionForView(centerElement);
                relativeY = centerY - centerElement.getHeight() / 2;
                break;
            }
        }
        // Skips the indicator when no row covers the centre (position stays -1), for positions up
        // to 17, and before the data has loaded.
        if (position > 17 && countries != null) {
            // Always uses the English name, whatever the selected language; names shorter than two
            // characters are skipped.
            String name = countries.get(position).getCountryName(Dorbevo.LANGUAGE.ENGLISH);
            if (name.length() > 1) {
                animate(name.substring(0, 1));
            }
        }
    }

    private void animate(String curLetter) {
        // Animates only when the letter changes, so scrolling within one letter does not restart
        // the fade. The alpha goes from its current value up to 1, then down to 0, over 300 ms.
        if (!lastLetter.equals(curLetter)) {
            lastLetter = curLetter;
            indexIndicator.setText(lastLetter);
            ObjectAnimator anim = ObjectAnimator.ofFloat(indexIndicator, "alpha", new float[]{indexIndicator.getAlpha(), 1.0f, 0f}).setDuration(300L);
            anim.start();
        }
    }
}
