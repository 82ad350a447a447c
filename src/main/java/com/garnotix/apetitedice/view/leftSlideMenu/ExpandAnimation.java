/*
 * Slides a view sideways in fixed steps by calling scrollTo from its own listener callbacks, not
 * by applying a transformation. The animation repeats stepsCount times, and each repeat moves the
 * scroll offset one step further. CollapseAnimation reuses these fields and this constructor and
 * runs the steps backwards.
 */
package com.garnotix.apetitedice.view.leftSlideMenu;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

public class ExpandAnimation extends Animation implements Animation.AnimationListener {

    protected int lastWidth;
    protected View view;
    protected int toWidth;
    protected int stepsCount;
    
    public ExpandAnimation( View view, int toWidth, int duration, int stepsCount ) {
        this.view = view;
        this.toWidth = toWidth;
        this.stepsCount = stepsCount;

        setDuration( duration );
        // Android plays an animation repeatCount+1 times, so the repeat callback fires stepsCount
        // times and the whole slide lasts duration times (stepsCount+1).
        setRepeatCount( stepsCount );
        setAnimationListener( this );
        setInterpolator( new AccelerateInterpolator() );
    }

    @Override
    public void onAnimationStart( Animation animation ) {
        lastWidth = 0;
    }

    @Override
    public void onAnimationEnd( Animation animation ) {

    }

    @Override
    public void onAnimationRepeat( Animation animation ) {
        // Integer division drops the remainder: toWidth 305 with 10 steps moves 30 per repeat and
        // stops at 300.
        lastWidth += toWidth / stepsCount;
        view.scrollTo( lastWidth, 0 );
    }

}
