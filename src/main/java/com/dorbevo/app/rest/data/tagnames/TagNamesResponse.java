/*
 * Response type carrying an array of tag groups in data alongside base fields.
 */
package com.dorbevo.app.rest.data.tagnames;

import com.dorbevo.app.rest.data.BaseResponse;

public class TagNamesResponse extends BaseResponse {

    public TagName[] data;
}
