/*
 * A Scroller whose startScroll calls all run for a stored custom duration in milliseconds, instead
 * of the duration the caller passes.
 */
package com.garvivex.core.xUtils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class CustomScroller extends Scroller {

    private static final  int MIN = 100;
    private static final  int MAX = 1000;

    private int mDuration = 0;

    public CustomScroller(Context context,Interpolator interpolator,int mDuration) {
        super(context,interpolator);
        this.mDuration = mDuration;
    }

    public int getCustomDuration() {
        return mDuration;
    }

    /**
     * Clamps the duration to 100..1000 ms: 50 becomes 100 and 5000 becomes 1000. The constructor
     * stores its value without clamping.
     */
    public void setCustomDuration(int mDuration) {

        if (mDuration > MIN && mDuration < MAX) {
            this.mDuration = mDuration;
        } else if (mDuration <= MIN) {
            this.mDuration = MIN;
        } else {
            this.mDuration = MAX;
        }
    }

    @Override
    public void startScroll(int startX,int startY,int dx,int dy,int duraton) {
        // The duraton argument is ignored in favour of mDuration.
        super.startScroll(startX,startY,dx,dy,mDuration);
    }
}
