/*
 * Response type pairing the inherited base fields with an array of categories in data.
 */
package com.dorbevo.app.rest.data.categories;

import com.dorbevo.app.rest.data.BaseResponse;

public class CategoriesResponse extends BaseResponse {

    public Category[] data;

}
