/*
 * Response type carrying an array of products in data alongside the inherited base fields.
 */
package com.dorbevo.app.rest.data.products;

import com.dorbevo.app.rest.data.BaseResponse;

public class ProductsResponse extends BaseResponse {

    public Product[] data;
}
