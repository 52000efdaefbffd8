// Stand-in for com.yy.mobile.rollingtextview.RollingTextView (not served here): a one-line text view that rolls from
// its old text to the new one over animationDuration, the characters stepping through the added char orders.
package com.yy.mobile.rollingtextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.yy.mobile.rollingtextview.strategy.CharOrderStrategy;
import com.yy.mobile.rollingtextview.strategy.Strategy;

import java.util.ArrayList;
import java.util.List;

public class RollingTextView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> charOrders = new ArrayList<>();
    private CharOrderStrategy charStrategy = Strategy.NormalAnimation();
    private Interpolator animationInterpolator = new LinearInterpolator();
    private long animationDuration = 750L;
    private float textSize;
    private CharSequence shown = "";
    private ValueAnimator animator;

    public RollingTextView(Context context) { this(context, null); }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(12f);
        paint.setColor(0xFF000000);
    }

    public long getAnimationDuration() { return animationDuration; }
    public void setAnimationDuration(long duration) { animationDuration = duration; }
    public Interpolator getAnimationInterpolator() { return animationInterpolator; }
    public void setAnimationInterpolator(Interpolator interpolator) { animationInterpolator = interpolator; }
    public CharOrderStrategy getCharStrategy() { return charStrategy; }
    public void setCharStrategy(CharOrderStrategy strategy) { charStrategy = strategy; }
    public void addCharOrder(CharSequence order) { charOrders.add(order.toString()); }

    public void addCharOrder(Character[] order) {
        StringBuilder sb = new StringBuilder();
        for (Character c : order) sb.append(c.charValue());
        charOrders.add(sb.toString());
    }

    public int getTextColor() { return paint.getColor(); }
    public void setTextColor(int color) { paint.setColor(color); invalidate(); }
    public Typeface getTypeface() { return paint.getTypeface(); }
    public void setTypeface(Typeface typeface) { paint.setTypeface(typeface); requestLayout(); invalidate(); }
    /** In sp. */
    public float getTextSize() { return textSize; }

    public void setTextSize(float sp) {
        textSize = sp;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public CharSequence getText() { return shown; }

    public void setText(CharSequence text) { setText(text, true); }

    public void setText(CharSequence text, boolean animate) {
        final CharSequence from = shown, to = text == null ? "" : text;
        if (animator != null) animator.cancel();
        if (!animate) { show(to); return; }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animationDuration);
        animator.setInterpolator(animationInterpolator);
        animator.addUpdateListener(a -> show(charStrategy.frame(from, to, (float) a.getAnimatedValue(), charOrders)));
        animator.start();
    }

    private void show(CharSequence text) {
        shown = text;
        requestLayout();
        invalidate();
    }

    @Override public int getBaseline() { return getPaddingTop() - (int) paint.getFontMetrics().ascent; }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int w = (int) Math.ceil(paint.measureText(shown.toString())) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    /**
     * Each frame is drawn as one flat line of text; the library's view instead slides each
     * character up or down between its neighbours in the char order.
     */
    @Override protected void onDraw(Canvas canvas) {
        canvas.drawText(shown.toString(), getPaddingLeft(), getBaseline(), paint);
    }
}
