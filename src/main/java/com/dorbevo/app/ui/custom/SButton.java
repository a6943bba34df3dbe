/*
 * Button that sets one of the app's bundled typefaces during construction, read from the first
 * STextView styleable attribute in XML or the regular face when created in code.
 */
package com.dorbevo.app.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorbevo.kilshayapp.R;

/**
 * Helper class for implementing font replacement after inflating.
 */
public class SButton extends Button {

	public SButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.STextView, 0, 0);
		// The typeface id sits at index 0; a missing attribute reads as 0 and falls back to the
		// regular face.
		TypefaceUtil.resolveTypeface(this, context, ta.getInt(0, 0));
		// Recycling returns the pooled TypedArray; it must not be read after this.
		ta.recycle();
	}

	public SButton(Context context, AttributeSet attrs) {
		super(context, attrs);

        TypedArray localTypedArray = context.obtainStyledAttributes(attrs, R.styleable.STextView);
        TypefaceUtil.resolveTypeface(this, context, localTypedArray.getInt(0, 0));
		localTypedArray.recycle();
	}

	public SButton(Context context) {
		super(context);
		// Buttons created in code carry no attributes, so id 0 selects the regular face.
		TypefaceUtil.resolveTypeface(this, context, 0);
	}
}
