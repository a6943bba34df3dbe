package com.dorbevo.app.ui.adapters;

import android.content.Context;

import com.dorbevo.app.models.Store;

import java.util.ArrayList;

/**
 * Holds the context and the list of stores passed in.
 */
public class DistanceToStoreAdapter {

    private ArrayList<Store> listStores;
    private Context mContext;

    /**
     * Constructor of DistanceToStore adapter. It takes a list of stores.
     */
    public DistanceToStoreAdapter(Context context, ArrayList<Store> s) {
        mContext = context;
        listStores = s;
    }

}
