package com.peldatia.android.dodolpop.maker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Dimmed cover laid over the maker's song list. While touches are disabled (during a recording)
 * it takes every touch, so nothing under it can be picked.
 */
public class TouchHookingView extends FrameLayout {

    private boolean touchDisable;

    public TouchHookingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchDisable(boolean disable) {
        touchDisable = disable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return touchDisable || super.dispatchTouchEvent(event);
    }
}
