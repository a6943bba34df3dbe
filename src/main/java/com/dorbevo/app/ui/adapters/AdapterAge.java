/*
 * Binds a list of Age entries to single-TextView rows, each showing the entry's age text. The
 * selected entry is drawn in bold at 18sp and every other entry in regular at 14sp. Both typefaces
 * are loaded once in the constructor and reused for every row.
 */
package com.dorbevo.app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbevo.app.rest.data.ages.Age;
import com.dorbevo.app.ui.custom.TypefaceUtil;
import com.dorbevo.kilshayapp.R;

import java.util.List;

public class AdapterAge extends BaseAdapter {

    private Typeface              typeFaceSelected;
    private Typeface              typeFaceUnselected;

    private LayoutInflater        inflater;
    /**
     * The list is kept by reference, not copied, so the count and the rows follow its contents
     * each time they are read.
     */
    private List<Age> ages;

    public AdapterAge(Context context, List<Age> ages) {
        this.ages = ages;
        inflater = LayoutInflater.from(context);
        typeFaceSelected = TypefaceUtil.TypefaceS.LatoBold.getTypeface(context);
        typeFaceUnselected = TypefaceUtil.TypefaceS.LatoRegular.getTypeface(context);
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed in must not be null.
        return ages.size();
    }

    @Override
    public Age getItem(int position) {
        return ages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root is itself the TextView, which the cast relies on. A holder is made
        // only for newly inflated views; recycled views keep theirs in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_country, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.countryName = (TextView) convertView;
            convertView.setTag(holder);
        }
        final Age age = ages.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.countryName.setText(age.age);
        // Both branches set the typeface and the size, because a recycled row still has the style
        // of whatever entry it showed before.
        if (age.selected) {
            holder.countryName.setTypeface(typeFaceSelected);
            holder.countryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            holder.countryName.setTypeface(typeFaceUnselected);
            holder.countryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView countryName;
    }

}
