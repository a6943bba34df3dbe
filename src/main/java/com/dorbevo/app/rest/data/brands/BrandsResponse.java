/*
 * Backend reply whose data payload is an array of brands.
 */
package com.dorbevo.app.rest.data.brands;

import com.dorbevo.app.rest.data.BaseResponse;

public class BrandsResponse extends BaseResponse {

    public Brand[] data;

}
