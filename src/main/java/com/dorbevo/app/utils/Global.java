package com.dorbevo.app.utils;

import com.dorbevo.app.models.Brand;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide data shared by the models.
 */
public class Global {

    /**
     * Keyed by an Integer id. The map lives as long as the process.
     */
    public static final Map<Integer, Brand> mapAllBrands = new HashMap<>();

}
