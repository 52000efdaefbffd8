// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.playback.DisplayModeHelper (not served here):
// sizes a display view inside its container for a display mode and the content's aspect ratio.
package com.bytedance.playerkit.player.playback;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DisplayModeHelper {
    /** 0 stretches to the container; 1/2 fill its width/height; 3 fits inside; 4 fills it, cropping. */
    public static final int DISPLAY_MODE_DEFAULT = 0, DISPLAY_MODE_ASPECT_FILL_X = 1, DISPLAY_MODE_ASPECT_FILL_Y = 2,
            DISPLAY_MODE_ASPECT_FIT = 3, DISPLAY_MODE_ASPECT_FILL = 4;

    private View displayView;
    private View containerView;
    private int displayMode;
    private float ratio;

    public static float calDisplayAspectRatio(int width, int height, float sampleAspectRatio) {
        if (width <= 0 || height <= 0) return 0f;
        return sampleAspectRatio > 0 ? width * sampleAspectRatio / height : width / (float) height;
    }

    public void setDisplayView(View view) { displayView = view; apply(); }

    public void setContainerView(View view) {
        containerView = view;
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> apply());
        apply();
    }

    public void setDisplayMode(int mode) { displayMode = mode; apply(); }

    public void setDisplayAspectRatio(float ratio) { this.ratio = ratio; apply(); }

    private void apply() {
        if (displayView == null || containerView == null) return;
        int cw = containerView.getWidth(), ch = containerView.getHeight();
        int w = ViewGroup.LayoutParams.MATCH_PARENT, h = ViewGroup.LayoutParams.MATCH_PARENT;
        if (cw > 0 && ch > 0 && ratio > 0 && displayMode != DISPLAY_MODE_DEFAULT) {
            boolean wider = ratio > cw / (float) ch;
            boolean byWidth = displayMode == DISPLAY_MODE_ASPECT_FILL_X
                    || (displayMode == DISPLAY_MODE_ASPECT_FIT && wider) || (displayMode == DISPLAY_MODE_ASPECT_FILL && !wider);
            if (byWidth) { w = cw; h = Math.round(cw / ratio); } else { h = ch; w = Math.round(ch * ratio); }
        }
        ViewGroup.LayoutParams lp = displayView.getLayoutParams();
        if (lp == null || (lp.width == w && lp.height == h)) return;
        lp.width = w;
        lp.height = h;
        if (lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        displayView.setLayoutParams(lp);
    }
}
