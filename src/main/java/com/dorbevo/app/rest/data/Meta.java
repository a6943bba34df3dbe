/*
 * Response metadata holding a status code, a timestamp and paging details.
 */
package com.dorbevo.app.rest.data;

import java.io.Serializable;

public class Meta implements Serializable {

    public int code;
    public String timestamp;
    public Pagination pagination;

}
