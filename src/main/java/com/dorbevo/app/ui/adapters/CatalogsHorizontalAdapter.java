/*
 * Keeps a context and an ArrayList of catalogs, and looks up a catalog's ID by its position in the
 * list.
 */
package com.dorbevo.app.ui.adapters;

import android.content.Context;

import com.dorbevo.app.models.Catalog;

import java.util.ArrayList;

public class CatalogsHorizontalAdapter {

    private ArrayList<Catalog> listCatalogs;
    private Context context;
    private String pageToShow;

    /**
     * Constructor of catalogs adapter. It takes a list of catalogs.
     */
    public CatalogsHorizontalAdapter(Context context, ArrayList<Catalog> c) {

        this.context = context;
        listCatalogs = c;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public int getCatalogId(int position) {

        return listCatalogs.get(position).getCatalogID();
    }


}
