/*
 * Full-screen dialog listing nine fixed age brackets that lets the user mark one and confirm it. A
 * row tap moves the single selection flag and redraws the list; the OK button hands the marked
 * Age, or null if none was marked, to the subclass through handleClick and then closes the dialog.
 * Building the dialog is enough to show it, because the constructor calls show itself.
 */
package com.dorbevo.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorbevo.app.rest.data.ages.Age;
import com.dorbevo.app.ui.adapters.AdapterAge;
import com.dorbevo.app.ui.util.InteractionUtil;
import com.dorbevo.kilshayapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that shows the {@link Age}
 */
public abstract class DialogAges extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private ListView listView;
    private Button ok;
    private List<Age> ages;
    private AdapterAge adapter;
    /**
     * -1 means nothing is selected yet; otherwise it is the index of the one Age whose selected
     * flag is true.
     */
    private int selectedPosition = -1;

    public DialogAges(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the countries dialog layout, so the list and OK button ids below come from that
        // layout.
        setContentView(R.layout.dialog_countries);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Window dimming is replaced by a mostly opaque black background that covers the whole
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xcc000000));

        // Touches outside do not close the dialog, but the dialog stays cancelable, so the back
        // key can still close it without calling handleClick.
        setCanceledOnTouchOutside(Boolean.FALSE);

        initViews();

        // show runs before any subclass constructor or field initializers, so anything handleClick
        // relies on must not need them before the first click.
        show();
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.listViewDialogCountries);
        ok = (Button) findViewById(R.id.buttonDialogCountriesOk);
        InteractionUtil.getInstance().setupAnimator(ok);
        ok.setOnClickListener(this);

        initData();
    }

    /**
     * List order is the on-screen order, and selectedPosition indexes into this list, so
     * reordering entries changes which bracket a position maps to.
     */
    private void initData() {
        ages = new ArrayList<>();

        Resources resources = context.getResources();

        Age age_10_17 = new Age(resources.getString(R.string.age_10_17), false);
        Age age_18_24 = new Age(resources.getString(R.string.age_18_24), false);
        Age age_25_30 = new Age(resources.getString(R.string.age_25_30), false);
        Age age_31_35 = new Age(resources.getString(R.string.age_31_35), false);
        Age age_36_40 = new Age(resources.getString(R.string.age_36_40), false);
        Age age_41_50 = new Age(resources.getString(R.string.age_41_50), false);
        Age age_51_60 = new Age(resources.getString(R.string.age_51_60), false);
        Age age_61_70 = new Age(resources.getString(R.string.age_61_70), false);
        Age age_70_above = new Age(resources.getString(R.string.age_70_above), false);

        ages.add(age_10_17);
        ages.add(age_18_24);
        ages.add(age_25_30);
        ages.add(age_31_35);
        ages.add(age_36_40);
        ages.add(age_41_50);
        ages.add(age_51_60);
        ages.add(age_61_70);
        ages.add(age_70_above);

        // The adapter reads each Age's selected flag to draw the row state; that flag is the only
        // selection state it sees.
        adapter = new AdapterAge(context, ages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonDialogCountriesOk:
                // handleClick runs before dismiss, receiving null when the user confirms without
                // picking a row.
                handleClick(selectedPosition == -1 ? null : ages.get(selectedPosition));
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing the previous row first keeps exactly one flag set; tapping row 2 then row 5
        // leaves only ages[5] selected and selectedPosition 5.
        if (selectedPosition != -1) ages.get(selectedPosition).selected = false;
        ages.get(position).selected = true;

        selectedPosition = position;

        // Flags are changed in place, so the list must be told to redraw for the highlight to
        // move.
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives the confirmed Age, or null when none was chosen; the dialog is dismissed right
     * after this returns.
     */
    public abstract void handleClick(Age age);
}
