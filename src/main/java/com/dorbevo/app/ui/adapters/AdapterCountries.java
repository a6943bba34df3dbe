/*
 * Binds a list of countries to single-TextView rows, sharing its row layout with the age list. The
 * selected country is shown in bold at 16sp and every other country in regular at 14sp. Typefaces
 * are loaded once in the constructor. Names are always taken in their English form.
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

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.countries.Country;
import com.dorbevo.app.ui.custom.TypefaceUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.List;

public class AdapterCountries extends BaseAdapter {

    private Dorbevo.LANGUAGE      language;
    private Typeface              typeFaceSelected;
    private Typeface              typeFaceUnselected;

    private LayoutInflater        inflater;
    private List<Country> countries;

    public AdapterCountries(Context context, List<Country> countries) {
        this.countries = countries;
        inflater = LayoutInflater.from(context);
        typeFaceSelected = TypefaceUtil.TypefaceS.LatoBold.getTypeface(context);
        typeFaceUnselected = TypefaceUtil.TypefaceS.LatoRegular.getTypeface(context);
        // The language is read once, when the adapter is built.
        language = AppPreferences.getSelectedLanguage();
    }

    @Override
    public int getCount() {
        // There is no null guard, so the list passed in must not be null.
        return countries.size();
    }

    @Override
    public Country getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of list_item_country is the TextView itself; the holder just keeps that
            // reference in the view's tag.
            convertView = inflater.inflate(R.layout.list_item_country, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.countryName = (TextView) convertView;
            convertView.setTag(holder);
        }
        final Country country = countries.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Both branches reset the typeface and the size, because recycled rows keep the previous
        // country's style.
        if (country.selected) {
            holder.countryName.setTypeface(typeFaceSelected);
            holder.countryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            holder.countryName.setTypeface(typeFaceUnselected);
            holder.countryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // The name is requested explicitly in English, whatever language the app is set to.
        holder.countryName.setText(country.getCountryName(Dorbevo.LANGUAGE.ENGLISH));
        return convertView;
    }

    private static class ViewHolder {
        public TextView countryName;
    }

}
