/*
 * Downloads missing brand logos on one worker thread. The store list is copied, each store whose
 * BrandID.jpg is absent from the cache is fetched by the blocking StoresUtil.downloadImages, and
 * the callback runs at the end. cancel sets a flag that the loop checks before each store and the
 * callback checks at the end; the flag is never reset, so a cancelled instance fetches nothing
 * more.
 */
package com.dorbevo.app.ui.util;

import android.util.Log;

import com.dorbevo.app.rest.data.stores.Store;
import com.dorbevo.kilshayapp.Dorbevo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the logo cache for a list of stores on a worker thread, then calls back once (on that
 * thread) unless cancelled.
 */
public class BitmapsAsyncUtil {

    /**
     * volatile, so a cancel from another thread is seen by the worker.
     */
    private volatile boolean cancelled;

    public static BitmapsAsyncUtil instantiate() {
        return new BitmapsAsyncUtil();
    }

    public void downloadImages(List<Store> stores, final Dorbevo.LANGUAGE lang, final OnImagesLoaded onImagesLoaded) {
        // the caller's list changes while the downloads run
        final List<Store> storesCopy = stores == null ? new ArrayList<Store>() : new ArrayList<>(stores);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Store store : storesCopy) {
                        // A download already under way finishes before the flag is seen.
                        if (cancelled) {
                            break;
                        }
                        // Stores of one brand share this file, so after a successful download the
                        // brand's other stores are skipped.
                        String fileName = store.BrandID + ".jpg";
                        if (!StoresUtil.getLogoFile(fileName).exists()) {
                            Log.d("BitmapsAsyncUtil", "Loading logo of " + store.getBrandName(lang));
                            StoresUtil.downloadImages(store.BrandLogo, fileName);
                        }
                    }
                } finally {
                    // Because this sits in finally, the callback also runs when the loop ends with
                    // an exception.
                    if (!cancelled && onImagesLoaded != null) {
                        onImagesLoaded.onImagesLoaded();
                    }
                }
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    public interface OnImagesLoaded {
        void onImagesLoaded();
    }
}
