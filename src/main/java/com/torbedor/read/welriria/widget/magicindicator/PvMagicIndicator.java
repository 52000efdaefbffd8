/*
 * Hosts a single navigator and forwards page scroll events to it. Paging code calls the dispatch
 * methods, which do nothing while no navigator is set. setNavigator detaches the old navigator,
 * clears the child views and, if the new one is a View, adds it at full size before notifying it.
 */
package com.torbedor.read.welriria.widget.magicindicator;

import navigator.AppInitBase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PvMagicIndicator extends FrameLayout {

    private AppInitBase navigator;

    public PvMagicIndicator(Context context) {
        super(context);
    }

    public PvMagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppInitBase getNavigator() {
        return navigator;
    }

    /**
     * Events that arrive before setNavigator are dropped rather than queued.
     */
    public void dispatchPageScrollState(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }

    public void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void dispatchPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void setNavigator(AppInitBase navigator) {
        // Passing the current instance again returns early, so it is not detached and re-added.
        if (this.navigator == navigator) {
            return;
        }
        if (this.navigator != null) {
            this.navigator.onDetachFromMagicIndicator();
        }
        this.navigator = navigator;
        // Children are cleared even when the new navigator is null or not a View, which leaves the
        // indicator empty.
        removeAllViews();
        // Only navigators that are views can be shown inside the indicator.
        if (this.navigator instanceof View) {
            LayoutParams layoutParams
                    = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) this.navigator, layoutParams);
            // A navigator that is not a View still receives scroll events but never gets this
            // attach call.
            this.navigator.onAttachToMagicIndicator();
        }
    }

}
