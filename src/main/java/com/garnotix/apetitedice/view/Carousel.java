package com.garnotix.apetitedice.view;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import com.garnotix.apetitedice.R;

/**
 * Pager that shows the neighbor pages scaled down beside the current page
 *
 */
public class Carousel extends ViewPager {

	/**
	 * Base position showed as current to user
	 */
	private int mCurrentBasePosition = 0;
	
	/**
	 * Page offset from base position (usually lower than 1)
	 */
	private float mCurrentOffset = 0.f;
	
	/**
	 * How much space must be visible of neighbor pages (control property)
	 */
	private float mNeighborVisiblePart = 0.5f;
	
	public Carousel(Context context) {
		super(context);
		init();
	}

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Perform control initialization
	 */
	private void init() {
		// Without this, getChildStaticTransformation is never called and the neighbor pages are
		// not scaled.
		setStaticTransformationsEnabled(true);
		// Keeps two pages on each side attached, so the scaled neighbors are there to draw.
		setOffscreenPageLimit(2);

		setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			@Override
			public void onPageSelected(int position) {		
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// keep the parent from intercepting touch events while the pager is swiped
				Carousel.this.getParent().requestDisallowInterceptTouchEvent(true);

				// Page position is the left page and positionOffset is the fraction scrolled toward
				// the next page.
				mCurrentBasePosition = position;
				mCurrentOffset = positionOffset;
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// A negative item is clamped to 0.
		if(item < 0){
			item = 0;
		}

		// The transformation state is reset here so pages are drawn correctly before any scroll
		// callback arrives.
		mCurrentBasePosition = item;
		mCurrentOffset = 0.f;

		super.setCurrentItem(item, smoothScroll);
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		// Only the base position is restored. mCurrentOffset keeps its previous value.
		mCurrentBasePosition = getCurrentItem();
	}
		
	/**
	 * Scale and shift one page view by its distance from the current page
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Every page view must carry an Integer tag under R.id.carousel_position. Without it, the
		// cast or the unboxing throws.
		int childPosition = (Integer)child.getTag(R.id.carousel_position);

		float offsetFromPage = childPosition - mCurrentBasePosition - mCurrentOffset;
		
		// Distance 0 gives zoom 1, distance 1 gives about 0.67, and distance 1.5 gives 0.5.
		float zoom = 1.f - Math.abs(offsetFromPage) / 3.f;
		float itemWidth = child.getWidth();
		float itemHeight = child.getHeight();
		// With visible part 0.5 and width 400, the page at distance +1 shifts 200 px left, toward
		// the current page.
		float offset = -offsetFromPage * mNeighborVisiblePart * itemWidth; 
		
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		
		Matrix matrix = t.getMatrix();
		// The page is scaled about its own center first, so the translation that follows is not
		// scaled.
		matrix.postScale(zoom, zoom, itemWidth/2, itemHeight/2);
		matrix.postTranslate(offset, 0);
		return true;
	}
	
	protected void superAddView(View child) {
		super.addView(child);
	}
	
	protected void superRemoveView(View child) {
		super.removeView(child);
	}

	/**
	 * Set how much space must be visible of neighbor pages
	 * @param percent: [0..1] between zero and maximum of space
	 */
	public void setNeighborVisiblePart(float percent) {
		// The value is not clamped. It is used as a fraction of the child width when shifting
		// neighbors.
		mNeighborVisiblePart = percent;
	}
}
