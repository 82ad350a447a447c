/*
 * Runs an animation backwards by mapping each progress t to |t − 1|.
 */
package com.garnotix.apetitedice;

import android.view.animation.Interpolator;

class ReverseInterpolator implements Interpolator
{

    @Override
    public float getInterpolation(float input)
    {
        return Math.abs(input - 1.0F);
    }
}
