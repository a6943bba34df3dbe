/*
 * Maps each tracked analytics event to the name it is reported under. Callers read that name
 * through getEventName rather than through the constant's own name.
 */
package com.dorbevo.app.localytics.events;

/**
 * enums for localytics events
 */
public enum LOCALYTICS_EVENTS {

    FEATURED_CATALOG("Featured Catalog"),
    FILTER("Filters selected"),
    PUSH_REGISTERED("Push notification Registered"),
    PUSH_SENT("Localytics Push Sent"),
    SORT("Sort"),
    SPONSOR_PRESSED("Sponsor pressed"),
    STORES_AROUND("Stores Around You"),
    TEST_DRIVE("Test Drive"),
    TEST_DRIVE_USER_INFO("Test Drive User info"),
    TEST_DRIVE_SUBMITTED("Test Drive request submitted"),
    CALL("Call"),
    CATALOG_PAGE_FAVOURITED("Catalog Page Favorited"),
    CATALOG_SEARCHED("Catalog Searched"),
    CATALOG_SHARED("Catalog Shared"),
    CATALOG_VIEWED("Catalog Viewed"),
    FOLLOW_BRAND("Follow Brand"),
    FOLLOW_PRODUCT("Follow Product"),
    STORE_DIRECTION("Store Direction"),
    STORE_SEARCHED("Store Searched"),
    STORE_VIEWED("Store Viewed"),
    UNFOLLOW_BRAND("Unfollow Brand"),
    UNFOLLOW_PRODUCT("Unfollow Product"),
    PRODUCT_SEARCHED("Product Searched"),
    USER_EMAIL("User email"),
    USER_INFO("User info"),
    VIDEOS_VIEWED("Videos viewed"),
    HYPERLINKS_VIEWED("Hyperlinks viewed"),
    USER_GUIDE_VIEWED("User Guide viewed");

    /**
     * Holds the bare name from the constant list. The only way out of the enum is through
     * getEventName, which adds the suffix.
     */
    private String eventName;

    LOCALYTICS_EVENTS(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Given CALL, this returns "Call N". Any lookup or dashboard match against these events must
     * use the suffixed form.
     */
    public String getEventName() {
        // every event name is reported with an " N" suffix
        return eventName + " N";
    }
}
