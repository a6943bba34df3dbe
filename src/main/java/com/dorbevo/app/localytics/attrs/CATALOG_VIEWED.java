/*
 * Maps each attribute of this event to the parameter key that getAttrName returns, e.g.
 * TIME_IN_CATALOG to "time_in_catalog".
 */
package com.dorbevo.app.localytics.attrs;

/**
 * Attributes of the catalog viewed event.
 */
public enum CATALOG_VIEWED {

    BRAND_NAME("brand_name"),
    CATALOG_NAME("catalog_name"),
    LOCALITY("locality"),
    TIME_IN_CATALOG("time_in_catalog");

    private String attrName;

    CATALOG_VIEWED(String attrName) {
        this.attrName = attrName;
    }

    public String getAttrName() {
        return attrName;
    }

}
