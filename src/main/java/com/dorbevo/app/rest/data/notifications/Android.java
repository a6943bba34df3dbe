/*
 * Android section of a notification message: a string-to-string extras map, with constant key
 * strings declared alongside it for its entries.
 */
package com.dorbevo.app.rest.data.notifications;

import java.util.Map;

public class Android {

    public static final String KEY_CATALOG_ID = "catalogId";
    public static final String KEY_BRAND_ID = "brand_id";
    public static final String KEY_TAG_IDS = "tag_ids";
    public static final String KEY_ACTION = "action";
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_DORBEVO = "dorbevo";

    public Map<String, String> extra;
}
