/*
 * Holds a context and a catalog given to the constructor; it has no other members or behavior.
 */
package com.dorbevo.app.ui.adapters;

import android.content.Context;

import com.dorbevo.app.models.Catalog;

public class CatalogPagesAdapter {

    private Context context;
    private Catalog mCatalog;

    public CatalogPagesAdapter(Context context, Catalog catalog) {
        mCatalog = catalog;
        this.context = context;
    }
}
