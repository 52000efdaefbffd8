/*
 * A plain view that pulses while started and is hidden while stopped. start shows it and loops its
 * alpha between 1 and 0.4. stop resets alpha and hides it. Each of the seven alias methods only
 * calls one of these two, and detaching from the window cancels a running loop.
 */
package com.torbedor.read.welriria.incentive.web.business;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The highlight over a selected gear: its background (set by the holder) pulses while the gear is
 * selected and is hidden otherwise. The gear holders name the same two actions differently.
 */
public class PvGearSelectView extends View {
    private ValueAnimator animator;

    public PvGearSelectView(Context context) {
        this(context, null);
    }

    public PvGearSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public void start() {
        // A running pulse is left as it is, so repeated calls neither stack a second animator nor
        // restart the fade from 1.
        if (animator != null && animator.isRunning()) return;
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(1f, 0.4f);
        animator.setDuration(800L);
        // INFINITE with REVERSE fades 1 to 0.4 over 800 ms and back again, a 1.6 s cycle that only
        // cancel ends.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(a -> setAlpha((float) a.getAnimatedValue()));
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Alpha goes back to 1 because cancel leaves it at whatever value the last update set.
        setAlpha(1f);
        setVisibility(INVISIBLE);
    }

    public void reset() { stop(); }

    public void playAnim() { start(); }

    public void stopAnim() { stop(); }

    public void startAnimationBySelect() { start(); }

    public void stopAnimation() { stop(); }

    public void showSelected() { start(); }

    public void hideSelected() { stop(); }

    @Override
    protected void onDetachedFromWindow() {
        // The field is not cleared here, so a later start finds a non-running animator and builds
        // a new one.
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
