/*
 * Pairs a catalog id with a page id to mark one saved page. The only constructor requires both
 * values, and setters may change them afterwards.
 */
package com.dorbevo.app.models;

public class SavedPage {
    private int catalogId;
    private int pageId;

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public SavedPage(int catalogId, int pageId) {
        this.catalogId = catalogId;
        this.pageId = pageId;
    }
}
