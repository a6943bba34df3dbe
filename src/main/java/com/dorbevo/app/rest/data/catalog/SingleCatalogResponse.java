/*
 * Backend reply whose data payload is a single catalog.
 */
package com.dorbevo.app.rest.data.catalog;

import com.dorbevo.app.rest.data.BaseResponse;

public class SingleCatalogResponse extends BaseResponse {

    public Catalog data;

}
