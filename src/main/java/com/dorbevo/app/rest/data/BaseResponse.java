/*
 * Common envelope for backend replies: response metadata plus an optional error text.
 */
package com.dorbevo.app.rest.data;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    public Meta meta;
    public String error;

}
