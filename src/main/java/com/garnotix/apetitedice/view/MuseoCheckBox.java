/*
 * Check box that draws its label in the Museo 500 font from the app's assets. It keeps a base text
 * size in pixels, so setTextSizeIncreased can enlarge the text by an offset and setTextSize can
 * store a new base.
 */
package com.garnotix.apetitedice.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.garnotix.apetitedice.R;

public class MuseoCheckBox extends CheckBox
{
	private static final String TAG = "ApetitOnline|MuesoCheckBox";

	private float origSize;

	public MuseoCheckBox(Context context)
	{
		super(context);
	}

	/**
	 * Builds a copy of origButton with a new id and text. getTextSize returns pixels and the
	 * overridden setTextSize applies pixels, so the size carries over unchanged and also becomes
	 * origSize.
	 */
	public MuseoCheckBox(int id, MuseoCheckBox origButton, Context context, String text)
	{
		super(context);

		setId(id);
		setGravity(origButton.getGravity());
		setPadding(origButton.getPaddingLeft(), origButton.getPaddingTop(), origButton.getPaddingRight(), origButton.getPaddingBottom());

		setTextSize(origButton.getTextSize());
		setTextColor(origButton.getTextColors());

		setButtonDrawable(R.drawable.check_box);
		setLayoutParams(origButton.getLayoutParams());
		setBackgroundDrawable(origButton.getBackground());
		setText(text);

		setFont(context);
	}

	public MuseoCheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setFont(context);
		origSize = getTextSize();
	}

	public MuseoCheckBox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setFont(context);
		origSize = getTextSize();
	}

	private void setFont(Context context)
	{
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Museo500-Regular.ttf"));
	}

	/**
	 * Sizes from the stored base, not the current size, so repeated calls do not add up: a 30 px
	 * base with amount 6 gives 36 px each time.
	 */
	public void setTextSizeIncreased(float amount)
	{
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, origSize + amount);
	}

	@Override
	public void setTextSize(float size)
	{
		origSize = size;
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
