/*
 * Text view using the Museo 500 font, with a pixel base size that setTextSizeIncreased offsets and
 * an optional rotation read from layout attributes. Every instance shares one Typeface loaded from
 * assets, and loading is skipped in the layout editor. When an angle is set, draw shifts and
 * rotates the canvas before the normal drawing.
 */
package com.garnotix.apetitedice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.garnotix.apetitedice.R;

public class MuseoTextView extends TextView
{
	private static final String TAG = "ApetitOnline|MuesoTextView";

	/**
	 * Static, so it is created on first use and reused by every later instance in the process.
	 */
	private static Typeface mTypeface = null;

	private int rotationAngle = 0;
	private int offX = 0;

	private float origSize;

	public MuseoTextView(Context context)
	{
		super(context);
		origSize = getTextSize();
	}

	public MuseoTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode())
		{
			setFont(context);
		}
		origSize = getTextSize();
		final TypedArray attrsArr = context.obtainStyledAttributes(attrs, R.styleable.MuseoTextView);
		// Index 0 is the rotation angle and index 1 the offset in dp, which draw scales by
		// density. Only this constructor reads them, so views built the other ways never rotate.
		rotationAngle = attrsArr.getInt(0, 0);
		offX = attrsArr.getInt(1, 0);
		// TypedArray must be recycled after reading.
		attrsArr.recycle();
	}

	public MuseoTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		if (!isInEditMode())
		{
			setFont(context);
		}
		origSize = getTextSize();
	}

	private void setFont(Context context)
	{
		if (mTypeface == null)
		{
			mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Museo500-Regular.ttf");
		}
		setTypeface(mTypeface);
	}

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

	@Override
	public void draw(Canvas canvas)
	{
		if (rotationAngle != 0)
		{
			final float density = this.getResources().getDisplayMetrics().density;
			// Example: 40 px text, offX 10 and density 2 move the origin 60 px right. Translating
			// first makes the rotation pivot about that shifted point.
			canvas.translate(getTextSize() + offX * density, 0);
			canvas.rotate(rotationAngle);
		}
		super.draw(canvas);
	}
}
