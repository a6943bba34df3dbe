/*
 * A subclass of the empty MainPageRecyclerViewAdapter that only stores the context, a catalog list
 * and a pageToShow string from its constructor; it defines no other behavior.
 */
package com.dorbevo.app.ui.adapters;

import android.content.Context;

import com.dorbevo.app.models.Catalog;

import java.util.List;

public class CatalogsAdapter extends MainPageRecyclerViewAdapter {

    private List<Catalog> listCatalogs;
    private Context context;
    private String pageToShow;

    /**
     * Constructor of catalogs adapter. It takes a list of catalogs.
     */
    public CatalogsAdapter(Context context, List<Catalog> c, String pageToShow) {

        listCatalogs = c;
        this.context = context;
        this.pageToShow = pageToShow;
    }
}
