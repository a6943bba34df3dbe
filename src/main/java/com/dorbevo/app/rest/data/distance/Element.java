/*
 * One origin-to-destination cell, with its own status and its distance.
 */
package com.dorbevo.app.rest.data.distance;

public class Element {

    public String status;
    public Distance distance;
}
