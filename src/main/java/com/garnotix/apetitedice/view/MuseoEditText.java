/*
 * Edit text that uses the Museo 500 asset font and remembers its base size in sp, so
 * setTextSizeIncreased can show larger text without losing that base.
 */
package com.garnotix.apetitedice.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class MuseoEditText extends EditText
{
	private static final String TAG = "ApetitOnline|MuesoEditText";
	private float origSize;

	public MuseoEditText(Context context)
	{
		super(context);
	}

	public MuseoEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFont(context);
		// Kept in sp, the unit setTextSize takes here.
		origSize = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
	}

	public MuseoEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setFont(context);
		origSize = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
	}

	private void setFont(Context context)
	{
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Museo500-Regular.ttf"));
	}

	/**
	 * Example: 48 px at scaledDensity 3 gives a 16 sp base, and amount 2 sets 18 sp; calling it
	 * again still gives 18 sp.
	 */
	public void setTextSizeIncreased(float amount)
	{
		super.setTextSize(origSize + amount);
	}
	
	@Override
	public void setTextSize(float size)
	{
		origSize = size;
		super.setTextSize(size);
	}
}
