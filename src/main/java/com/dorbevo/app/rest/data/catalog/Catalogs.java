/*
 * Backend reply whose data payload is an array of catalogs.
 */
package com.dorbevo.app.rest.data.catalog;

import com.dorbevo.app.rest.data.BaseResponse;

public class Catalogs extends BaseResponse {

    public Catalog[] data;

}
