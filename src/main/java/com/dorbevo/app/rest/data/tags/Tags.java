/*
 * Serializable response carrying an array of tags in data alongside base fields.
 */
package com.dorbevo.app.rest.data.tags;

import com.dorbevo.app.rest.data.BaseResponse;

import java.io.Serializable;

public class Tags extends BaseResponse implements Serializable {

    public Tag[] data;
}
