/*
 * Distance-matrix distance: a readable text plus an integer value.
 */
package com.dorbevo.app.rest.data.distance;

public class Distance {

    public String text;
    public int value;
}
