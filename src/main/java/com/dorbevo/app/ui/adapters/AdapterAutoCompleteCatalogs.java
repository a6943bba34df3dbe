/*
 * Binds a list of brand-name strings to single-TextView rows for an auto-complete dropdown. A null
 * list counts as empty, and getItem returns null for a null list or for a position at or past the
 * end.
 */
package com.dorbevo.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.List;

public class AdapterAutoCompleteCatalogs extends BaseAdapter {

    private List<String>    brands;
    private LayoutInflater  inflater;
    private Dorbevo.LANGUAGE selectedLanguage;

    public AdapterAutoCompleteCatalogs(Context context, List<String> brands, Dorbevo.LANGUAGE selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
        inflater = LayoutInflater.from(context);
        this.brands = brands;
    }

    @Override
    public int getCount() {
        return brands == null ? 0 : brands.size();
    }

    @Override
    public String getItem(int position) {
        return brands != null && position < brands.size() ? brands.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView reads the item through getItem, so the same null and upper-bound guard applies
        // here.
        final String brand = getItem(position);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_view_autocomplete, parent, false);

            ViewHolder holder = new ViewHolder();
            // The layout's root view is the TextView itself, so no child lookup is needed.
            holder.name = (TextView) convertView;

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The text is always overwritten, so a recycled row never keeps an earlier brand name.
        holder.name.setText(brand);

        return convertView;
    }

    private class ViewHolder {
        public TextView name;

    }

}
