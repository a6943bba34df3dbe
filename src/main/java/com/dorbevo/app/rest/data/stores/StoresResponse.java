/*
 * Stores response whose sort returns the stores reordered with sponsored ones first.
 */
package com.dorbevo.app.rest.data.stores;

import com.dorbevo.app.rest.data.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class StoresResponse extends BaseResponse {

    public Store data[];

    /**
     * Stable split: sponsored stores keep their relative order, followed by the regular ones; e.g.
     * [A, B sponsored, C] becomes [B, A, C]. Null data gives null, empty data gives an empty
     * array, and data itself is left unchanged.
     */
    public Store[] sort() {
        if (data == null) {
            return null;
        }
        List<Store> sponsored = new ArrayList<>();
        List<Store> regular = new ArrayList<>();

        for (Store store : data) {
            if (store.Sponsored) {
                sponsored.add(store);
            } else {
                regular.add(store);
            }
        }
        sponsored.addAll(regular);
        Store[] stores = new Store[sponsored.size()];
        stores = sponsored.toArray(stores);

        return stores;
    }
}
