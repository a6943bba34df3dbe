/*
 * Row of elements, one per destination address of the reply.
 */
package com.dorbevo.app.rest.data.distance;

public class Row {

    public Element elements[];
}
