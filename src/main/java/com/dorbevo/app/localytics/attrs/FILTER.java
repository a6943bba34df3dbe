/*
 * One constant, SORT_BY, whose getAttrName returns the key "sort_by".
 */
package com.dorbevo.app.localytics.attrs;

/**
 * Attributes of the filter event.
 */
public enum FILTER {

    SORT_BY("sort_by");

    private String attrName;

    FILTER(String attrName) {
        this.attrName = attrName;
    }

    public String getAttrName() {
        return attrName;
    }

}
