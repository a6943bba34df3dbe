/*
 * Tag group with its name, its catalogs and flags for having catalogs and for having unviewed
 * ones.
 */
package com.dorbevo.app.rest.data.tagnames;

import com.dorbevo.app.rest.data.catalog.Catalog;

public class TagName {

    public boolean HasSomeNotViewedCatalogs;
    public boolean HasCatalogs;
    public String TagName;
    public Catalog[] Catalogs;
}
