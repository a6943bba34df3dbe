/*
 * Callback for a tap on a catalog entry, given the entry's position.
 */
package com.dorbevo.app.ui.fragments.updated;

public interface CatalogClickListener {
    void onCatalogClick(int position);
}
