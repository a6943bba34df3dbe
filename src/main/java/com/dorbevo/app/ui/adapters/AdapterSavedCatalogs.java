/*
 * Lists saved catalogs in a BaseAdapter, showing the name, page, reminder and brand for each, with
 * a remove button on every row. Rows are inflated once and reused through a ViewHolder stored as
 * the view's tag. The class is abstract: a subclass supplies onCountChange, which is called after
 * a row's catalog is removed from AppPreferences, and refreshing the list is left to that method.
 */
package com.dorbevo.app.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public abstract class AdapterSavedCatalogs extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Catalog> catalogs;
    private Dorbevo.LANGUAGE selectedLanguage;
    private String reminderTitle;

    public AdapterSavedCatalogs(Context context, List<Catalog> catalogs) {
        this.context = context;
        this.catalogs = catalogs;
        mInflater = LayoutInflater.from(context);
        selectedLanguage = AppPreferences.getSelectedLanguage();
        // The language and the reminder title are read once here and used for every row bound
        // later.
        reminderTitle = LangUtil.getString(context, R.attr.reminder_on);
    }

    @Override
    public int getCount() {
        return catalogs == null ? 0 : catalogs.size();
    }

    @Override
    public Catalog getItem(int position) {
        // Returns null when the list is null or the position is at or past its end.
        return catalogs != null && position < catalogs.size() ? catalogs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_saved_catalog, parent, false);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.logo = (ImageView) convertView.findViewById(R.id.imageViewListStoreLogo);
            viewHolder.remove = (ImageView) convertView.findViewById(R.id.imageButtonSavedCatalogRemove);
            viewHolder.name = (TextView) convertView.findViewById(R.id.textViewListSavedCatalogsName);
            viewHolder.dateOfReminder = (TextView) convertView.findViewById(R.id.textViewListSavedCatalogsDate);
            viewHolder.brand = (TextView) convertView.findViewById(R.id.textViewListSavedCatalogsBrand);
            viewHolder.reminderText = (TextView) convertView.findViewById(R.id.textViewListSavedCatalogsReminderText);
            viewHolder.pageNo = (TextView) convertView.findViewById(R.id.textViewListSavedCatalogsPageNo);

            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Catalog catalog = catalogs.get(position);

        if (!TextUtils.isEmpty(catalog.getCatalogName(selectedLanguage))) {
            holder.name.setText(catalog.getCatalogName(selectedLanguage));
        } else {
            holder.name.setText("-");
        }
        // CurrentPage is shown one-based, so a stored 0 displays as page 1.
        String pageNoStr = LangUtil.getString(context, R.attr.flyer_page) + " " + String.valueOf(catalog.CurrentPage + 1);
        holder.pageNo.setText(pageNoStr);

        if (!TextUtils.isEmpty(catalog.reminderInfo)) {
            holder.reminderText.setVisibility(View.VISIBLE);
            holder.reminderText.setText(catalog.reminderInfo);
        } else {
            holder.reminderText.setVisibility(View.GONE);
        }
        // A value of -1 marks a catalog with no reminder. Any other value is taken as epoch
        // milliseconds and formatted as dd-MM-yyyy in the selected language's locale, after the
        // reminder title.
        if (catalog.reminderDate != -1) {
            String dateText = "";
            dateText += reminderTitle + " ";
            dateText += DateTime.now().withMillis(catalog.reminderDate).toString("dd-MM-yyyy", new Locale(selectedLanguage.getLanguageCode()));
            holder.dateOfReminder.setVisibility(View.VISIBLE);
            holder.dateOfReminder.setText(dateText);
        } else
            holder.dateOfReminder.setVisibility(View.GONE);
        holder.brand.setText(catalog.getBrandName(selectedLanguage));
        // The image file number is also CurrentPage + 1, so page index 2 loads ImagesPath +
        // "3.jpg".
        Picasso.with(context)
                .load(catalog.ImagesPath + (String.valueOf(catalog.CurrentPage + 1)) + ".jpg")
                .into(holder.logo);
        // A new listener is set on every bind, so a reused row removes the catalog at its current
        // position rather than the one it was first built for. The adapter does not change
        // catalogs or call notifyDataSetChanged here.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.removeCatalog(catalogs.get(position));
                onCountChange();
            }
        });

        return convertView;
    }

    public abstract void onCountChange();

    static class ViewHolder {
        ImageView logo, remove;
        TextView name, dateOfReminder, brand, reminderText, pageNo;
    }
}
