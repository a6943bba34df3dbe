/*
 * Distance-matrix reply with a status, origin and destination address lists, and one row per
 * origin.
 */
package com.dorbevo.app.rest.data.distance;

public class DistanceMatrixResponse {

    public String status;
    public String origin_addresses[];
    public String destination_addresses[];
    public Row rows[];
}
