/*
 * Serializable tag with id and name; toString shows the name, or Object's default text when the
 * name is null or empty.
 */
package com.dorbevo.app.rest.data.tags;

import android.text.TextUtils;

import java.io.Serializable;

public class Tag implements Serializable {

    public int Id;
    public String Name;

    @Override
    public String toString() {
        if (TextUtils.isEmpty(this.Name)) {
            return super.toString();
        }
        return this.Name;
    }
}
