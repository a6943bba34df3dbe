/*
 * Reads a string-valued attribute from the context's theme and returns null when it cannot be
 * resolved.
 */
package com.dorbevo.app.rest.util;

import android.content.Context;
import android.util.TypedValue;

public class LangUtil {

    public static String getString(Context context, int attr) {
        String result = null;
        try {
            TypedValue outValue = new TypedValue();
            // A resolved non-string value leaves string null, and the exception that follows is
            // swallowed, so the method returns null.
            if (context.getTheme().resolveAttribute(attr, outValue, true)) {
                result = outValue.string.toString();
            }
        } catch (Exception e) {
            // do nth
        }
        return result;
    }

}
