/*
 * Text label that drops the extra font padding and applies one of the app's bundled typefaces
 * during construction, chosen by the first STextView styleable attribute in XML or the regular
 * face in code.
 */
package com.dorbevo.app.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorbevo.kilshayapp.R;

/**
 * Helper class for implementing font-replacement after inflating.
 */
public class STextView extends TextView {

	public STextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Removing font padding trims the extra space above ascenders and below descenders, so
		// text sits tighter in its bounds.
		setIncludeFontPadding(false);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.STextView, 0, 0);
		// Index 0 carries the typeface id; if unset it reads 0, which resolves to the regular
		// face.
		TypefaceUtil.resolveTypeface(this, context, ta.getInt(0, 0));
		// The TypedArray is pooled and has to be recycled after reading.
		ta.recycle();
	}

	public STextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIncludeFontPadding(false);

        TypedArray localTypedArray = context.obtainStyledAttributes(attrs, R.styleable.STextView);
        TypefaceUtil.resolveTypeface(this, context, localTypedArray.getInt(0, 0));
		localTypedArray.recycle();
	}

	public STextView(Context context) {
		super(context);
		setIncludeFontPadding(false);
		// No attributes exist here, so id 0 gives the regular face.
		TypefaceUtil.resolveTypeface(this, context, 0);
	}
}
