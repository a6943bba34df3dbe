/*
 * Item placed at an x/y position on a numbered catalog page, with a type and a URL.
 */
package com.dorbevo.app.rest.data.catalog;

import java.io.Serializable;

public class Addon implements Serializable {

    public int type;
    public String url;
    public float xpos;
    public float ypos;
    public int page_number;
    public int id;
}
