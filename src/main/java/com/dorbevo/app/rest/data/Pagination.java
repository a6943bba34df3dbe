/*
 * Paging counters for list responses, plus a map of named links.
 */
package com.dorbevo.app.rest.data;

import java.util.Map;

public class Pagination {

    public int count;
    public int per_page;
    public int total;
    public int current_page;
    public int total_pages;
    public Map<String, String> links;

}
