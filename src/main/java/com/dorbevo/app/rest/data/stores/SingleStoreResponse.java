/*
 * Response type carrying a single store in data alongside the inherited base fields.
 */
package com.dorbevo.app.rest.data.stores;

import com.dorbevo.app.rest.data.BaseResponse;

public class SingleStoreResponse extends BaseResponse {

    public Store data;

}
