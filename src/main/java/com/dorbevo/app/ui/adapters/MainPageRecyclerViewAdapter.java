/*
 * An empty class with no members; CatalogsAdapter extends it.
 */
package com.dorbevo.app.ui.adapters;

public class MainPageRecyclerViewAdapter {
}
