/*
 * Reverses the ExpandAnimation slide. The offset starts at the full width and shrinks by one step
 * on each repeat, and the menu view is hidden once the last step has run.
 */
package com.garnotix.apetitedice.view.leftSlideMenu;

import android.view.View;
import android.view.animation.Animation;

public class CollapseAnimation extends ExpandAnimation {

    private View leftSlideMenu;

    public CollapseAnimation( View view, int toWidth, int duration, int stepsCount, View leftSlideMenu ) {
        super( view, toWidth, duration, stepsCount );

        this.leftSlideMenu = leftSlideMenu;
    }

    @Override
    public void onAnimationStart( Animation animation ) {
        // Begin fully open, at the target width.
        lastWidth = toWidth;
    }

    @Override
    public void onAnimationRepeat( Animation animation ) {
        // Same integer step as expanding, subtracted here, and applied as a negative x scroll.
        lastWidth -= toWidth / stepsCount;
        view.scrollTo( -lastWidth, 0 );
    }

    @Override
    public void onAnimationEnd( Animation animation ) {
        leftSlideMenu.setVisibility( View.INVISIBLE );
    }

}
