/*
 * Response type carrying an array of locations in data alongside the inherited base fields.
 */
package com.dorbevo.app.rest.data.locations;

import com.dorbevo.app.rest.data.BaseResponse;

public class DorbevoLocations extends BaseResponse {
    public DorbevoLocation[] data;
}
