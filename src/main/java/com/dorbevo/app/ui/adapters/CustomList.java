/*
 * Backs a checklist of string titles in which at most one row shows the active check icon. That
 * row is chosen by the index passed to the second constructor.
 */
package com.dorbevo.app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevo.kilshayapp.R;

public class CustomList extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] titles;
    /**
     * The default of -1, kept by the first constructor, means no row is checked.
     */
    private int selectedItem = -1;

    public CustomList(Activity context, String[] titles) {
        super(context, R.layout.item_checklist, titles);
        this.context = context;
        this.titles = titles;
    }

    public CustomList(Activity context, String[] titles, int selected) {
        super(context, R.layout.item_checklist, titles);
        this.context = context;
        this.titles = titles;
        selectedItem = selected;
    }

    /**
     * Inflates a new row on each call instead of reusing view, then sets the row's title and icon.
     */
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflter = context.getLayoutInflater();
        View rowView = inflter.inflate(R.layout.item_checklist, null, true);
        TextView tvTitle = rowView.findViewById(R.id.lot_item_checklist_tvTitle);
        ImageView itemImg = rowView.findViewById(R.id.lot_item_checklist_img);
        tvTitle.setText(titles[position]);
        // Only the row whose position equals selectedItem gets the active icon; every other row
        // gets the inactive one.
        if (selectedItem > -1 && selectedItem == position) {
            itemImg.setImageResource(R.drawable.ic_check_active_blue);
        } else
            itemImg.setImageResource(R.drawable.ic_check_inactive_grey);
        return rowView;
    }
}
