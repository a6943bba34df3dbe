/*
 * Autocomplete text field that sets one of the app's bundled typefaces while it is constructed,
 * taking the id from the first STextView styleable attribute when inflated from XML, or the
 * regular face when built in code.
 */
package com.dorbevo.app.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.dorbevo.kilshayapp.R;

/**
 * Helper class for implementing font replacement after inflating.
 */
public class SAutoCompleteTextView extends AutoCompleteTextView {

	public SAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        // Default style attribute and resource are both passed as 0, so the defStyle argument
        // plays no part in choosing the typeface.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.STextView, 0, 0);
		// Index 0 holds the typeface id; if the attribute is absent the value is 0, which
		// TypefaceUtil maps to the regular face.
		TypefaceUtil.resolveTypeface(this, context, ta.getInt(0, 0));
		// TypedArray objects come from a shared pool and must be recycled once read.
		ta.recycle();
	}

	public SAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

        TypedArray localTypedArray = context.obtainStyledAttributes(attrs, R.styleable.STextView);
        TypefaceUtil.resolveTypeface(this, context, localTypedArray.getInt(0, 0));
		localTypedArray.recycle();
	}

	public SAutoCompleteTextView(Context context) {
		super(context);
		TypefaceUtil.resolveTypeface(this, context, 0);
	}
}
