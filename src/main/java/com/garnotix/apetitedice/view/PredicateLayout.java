/*
 * Measures and places children in rows that wrap when the next child would pass the width.
 * onMeasure measures each visible child at most the content width wide and records one line
 * height. onLayout then reuses that height to step down each row, so it depends on a prior
 * measure. GONE children take no space.
 */
package com.garnotix.apetitedice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line wherever the next child would not
 * fit. Each child's LayoutParams give its horizontal and vertical spacing.
 */
public class PredicateLayout extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public final int horizontal_spacing;
		public final int vertical_spacing;

		public LayoutParams(int horizontal_spacing, int vertical_spacing) {
			// Width and height are passed as 0: children are measured from the AT_MOST specs in
			// onMeasure.
			super(0, 0);
			this.horizontal_spacing = horizontal_spacing;
			this.vertical_spacing = vertical_spacing;
		}
	}

	/**
	 * A single value for every row: the tallest child plus its vertical spacing over all children.
	 */
	private int line_height;

	public PredicateLayout(Context context) {
		super(context);
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();
		int lineHeight = 0;
		// Under AT_MOST, children may use up to the remaining height; any other parent mode
		// measures them unconstrained.
		int childHeightMeasureSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
				? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childHeightMeasureSpec);
			final int childw = child.getMeasuredWidth();
			// Never reset at a row break, so every row gets the tallest height seen so far.
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.vertical_spacing);
			// With width 300, left padding 10, and 100-wide children spaced by 10, the rows start
			// at 10, 120 and 230; the third child ends at 330 and wraps to x 10.
			if (xpos + childw > width) {
				xpos = getPaddingLeft();
				ypos += lineHeight;
			}
			xpos += childw + lp.horizontal_spacing;
		}
		line_height = lineHeight;
		// With UNSPECIFIED, or with AT_MOST and content that fits, the height shrinks to the
		// content; EXACTLY keeps the given size less vertical padding.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && ypos + lineHeight < height)) {
			height = ypos + lineHeight;
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params get 1 pixel of spacing each way.
		return new LayoutParams(1, 1);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			final int childw = child.getMeasuredWidth();
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (xpos + childw > width) {
				xpos = getPaddingLeft();
				// Uses the line height from the last onMeasure, not one computed here.
				ypos += line_height;
			}
			child.layout(xpos, ypos, xpos + childw, ypos + child.getMeasuredHeight());
			xpos += childw + lp.horizontal_spacing;
		}
	}
}
