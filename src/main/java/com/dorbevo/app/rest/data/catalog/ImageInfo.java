package com.dorbevo.app.rest.data.catalog;

import java.io.Serializable;

/**
 * Page number and pixel dimensions of one catalog page image.
 */
public class ImageInfo implements Serializable {

    public int ID;
    public int Number;
    public int Width;
    public int Height;

}
