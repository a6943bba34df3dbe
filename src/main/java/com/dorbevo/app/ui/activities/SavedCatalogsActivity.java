/*
 * Lists the catalogs saved in AppPreferences and opens a tapped one in CatalogActivity at its
 * saved page. initViews creates the list, the adapter and the header views. initData refills the
 * shared savedCatalogs list from preferences and updates the count in the header. The adapter
 * calls onCountChange, which runs initData again, so changes the adapter makes are reloaded into
 * the list and the header.
 */
package com.dorbevo.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.adapters.AdapterSavedCatalogs;
import com.dorbevo.kilshayapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SavedCatalogsActivity extends BaseAppActivity implements AdapterView.OnItemClickListener{

    private TextView catalogsCountHeader;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing current data.
     */
    private List<Catalog> savedCatalogs;

    private AdapterSavedCatalogs adapterSavedCatalogs;

    private ListView savedCatalogsLV;

    private ImageButton back;

    private View bottomDivider;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saved_catalogs);


        initData();
    }

    @Override
    protected void onFilterChanged() {

    }

    @NonNull
    @Override
    protected ActivitySetupWrapper initViews() {
        ActivitySetupWrapper asw = new ActivitySetupWrapper();
        asw.hasDefaultTapBar = true;
        asw.hasLeftMenu = false;
        asw.hasRightMenu = false;

        back = (ImageButton) findViewById(R.id.imageButtonSavedBack);

        savedCatalogsLV = (ListView) findViewById(R.id.listViewSavedCatalogs);
        savedCatalogsLV.setOnItemClickListener(this);
        savedCatalogs = new ArrayList<>();
        // Whenever the adapter reports a count change, the whole list and the header count are
        // reloaded from preferences.
        adapterSavedCatalogs = new AdapterSavedCatalogs(this,savedCatalogs){
            @Override
            public void onCountChange() {
                initData();
            }
        };
        savedCatalogsLV.setAdapter(adapterSavedCatalogs);
        back.setOnClickListener(this);
        bottomDivider = findViewById(R.id.bottomDivider);

        catalogsCountHeader = (TextView) findViewById(R.id.textViewSavedCatalogsHeaderCount);

        return asw;
    }

    /**
     * Relies on initViews having already created savedCatalogs, the adapter and the header views.
     */
    private void initData() {
        savedCatalogs.clear();
        // Copies the stored array in its stored order.
        Collections.addAll(savedCatalogs, AppPreferences.getCatalogs().data);
        adapterSavedCatalogs.notifyDataSetChanged();

        String savedTitle = LangUtil.getString(this, R.attr.saved);
        // The header shows the saved title plus the count, e.g. three catalogs give " (3)"; the
        // bottom divider is hidden when the list is empty.
        if (savedCatalogs.isEmpty()) {
            savedTitle += " (0)";
            bottomDivider.setVisibility(View.GONE);
        }
        else {
            bottomDivider.setVisibility(View.VISIBLE);
            savedTitle += " (" + String.valueOf(savedCatalogs.size()) + ")";
        }
        catalogsCountHeader.setText(savedTitle);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent catalogDetails = new Intent(this, CatalogActivity.class);
        // Opens the catalog by its CatalogID at its stored catalogPage, which is -1 if it was
        // saved without a page.
        catalogDetails.putExtra("key_catalog_bundle_id", savedCatalogs.get(position).CatalogID);
        catalogDetails.putExtra(SaveCatalogActivity.KEY_CATALOG_PAGE, savedCatalogs.get(position).catalogPage);
        startActivity(catalogDetails);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageButtonSavedBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes with a slide-to-the-right animation, the reverse of the transition used in
        // onItemClick.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
