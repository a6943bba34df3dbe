/*
 * Maps an integer typeface id to one of four font files in the app's assets and applies it to a
 * TextView. The id is turned into an enum constant, which loads its font on first request and
 * keeps it in a static field, so every view asking for the same face afterwards shares one
 * Typeface object for the life of the process.
 */
package com.dorbevo.app.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtil {

    /**
     * Per-process cache, one slot per enum constant; each slot stays null until that face is first
     * requested.
     */
    private static Typeface latoRegular, latoItalic, latoBold, latoLight;

    public static void resolveTypeface(TextView tv, Context context, int typefaceId) {
        // Example: id 3 becomes LatoBold, whose font is loaded once and then reused for every
        // later view.
        Typeface typeface = TypefaceS.createInstance(typefaceId).getTypeface(context);
        tv.setTypeface(typeface);
    }

    public enum TypefaceS {
        LatoRegular(1),
        LatoItalic(2),
        LatoBold(3),
        LatoLight(4),;

        int typeFaceId;

        TypefaceS(int val) {
            typeFaceId = val;
        }

        /**
         * Only 2, 3 and 4 have their own case; every other value, including 0, 1 and negatives,
         * gives LatoRegular.
         */
        static TypefaceS createInstance(int val) {
            switch (val) {
                case 2:
                    return LatoItalic;

                case 3:
                    return LatoBold;

                case 4:
                    return LatoLight;

                default:
                    return LatoRegular;
            }
        }

        /**
         * Asset paths are built from the constant name, so LatoBold reads fonts/LatoBold.ttf;
         * renaming a constant needs a matching asset file. The context passed on first use is used
         * only to reach the assets.
         */
        public Typeface getTypeface(Context context) {
            switch (this) {
                case LatoItalic:
                    if (latoItalic == null)
                        latoItalic = Typeface.createFromAsset(context.getAssets(), "fonts/" + this.name() + ".ttf");
                    return latoItalic;

                case LatoBold:
                    if (latoBold == null)
                        latoBold = Typeface.createFromAsset(context.getAssets(), "fonts/" + this.name() + ".ttf");
                    return latoBold;

                case LatoLight:
                    if (latoLight == null)
                        latoLight = Typeface.createFromAsset(context.getAssets(), "fonts/" + this.name() + ".ttf");
                    return latoLight;

                default:
                    if (latoRegular == null)
                        latoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/" + this.name() + ".ttf");
                    return latoRegular;
            }
        }

    }
}
