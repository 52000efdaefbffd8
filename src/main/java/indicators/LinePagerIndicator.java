/*
 * Draws one rounded rectangle and moves it as pager events arrive. onPositionDataProvide stores
 * each title's PositionData and places the line at the selected title. onPageScrolled blends the
 * current title's ends into the next title's ends by the scroll offset. onPageSelected snaps the
 * line only while onPageScrollStateChanged last reported state 0, and onDraw paints the stored
 * rectangle with the single paint colour.
 */
package indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Collections;
import java.util.List;

import navigatorabs.IPagerIndicator;
import navigatorabs.PositionData;

/**
 * Rounded line under the selected title that slides with the pager. Mode 0 spans the title, 1 its
 * content (without padding), 2 a fixed lineWidth centred on it. The start and end interpolators
 * shape how the line's two ends follow a scroll.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /**
     * Any mode value other than 1 or 2 behaves like MODE_MATCH_EDGE, because startOf and endOf
     * fall through to the title's left and right.
     */
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mode;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private float yOffset;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    /**
     * Starts empty, so scroll events before the first onPositionDataProvide are ignored and the
     * line stays a zero rectangle.
     */
    private List<PositionData> positionDataList = Collections.emptyList();
    private int selectedPosition;
    private int scrollState;

    public LinePagerIndicator(Context context) {
        super(context);
        // Defaults of 3 and 10 density-independent pixels, converted to pixels; at density 2 that
        // is a 6 px high line and a 20 px MODE_EXACTLY width.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator != null ? startInterpolator : new LinearInterpolator();
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator != null ? endInterpolator : new LinearInterpolator();
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The line takes the first colour given. */
    public void setColors(Integer... colors) {
        if (colors.length > 0) {
            setColor(colors[0]);
        }
    }

    public void setIndicatorColor(int color) {
        setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    private float startOf(PositionData data) {
        if (mode == MODE_WRAP_CONTENT) {
            return data.contentLeft;
        }
        if (mode == MODE_EXACTLY) {
            // Centres lineWidth on the title: with left 100, width 60 and lineWidth 20 the line
            // spans 120 to 140.
            return data.left + (data.width() - lineWidth) / 2;
        }
        return data.left;
    }

    private float endOf(PositionData data) {
        if (mode == MODE_WRAP_CONTENT) {
            return data.contentRight;
        }
        if (mode == MODE_EXACTLY) {
            return data.left + (data.width() + lineWidth) / 2;
        }
        return data.right;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionDataList.isEmpty()) {
            return;
        }
        int last = positionDataList.size() - 1;
        // Both indices are clamped into the list; with five titles and position 4, next is also
        // title 4, so the line stays put on the last title.
        PositionData current = positionDataList.get(Math.max(0, Math.min(position, last)));
        PositionData next = positionDataList.get(Math.max(0, Math.min(position + 1, last)));
        float start = startOf(current);
        float end = endOf(current);
        // With linear interpolators and offset 0.5, a start moving from 100 to 200 lands at 150;
        // the two ends use separate interpolators, so the line can stretch and shrink mid-scroll.
        lineRect.left = start + (startOf(next) - start) * startInterpolator.getInterpolation(positionOffset);
        lineRect.right = end + (endOf(next) - end) * endInterpolator.getInterpolation(positionOffset);
        lineRect.bottom = getHeight() - yOffset;
        lineRect.top = lineRect.bottom - lineHeight;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        // Only when the scroll state is 0 (idle in ViewPager2) does selection move the line at
        // once; otherwise the line is left to onPageScrolled.
        if (scrollState == 0) {
            onPageScrolled(position, 0f, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positionDataList = dataList;
        // Re-places the line at the last selected title with the new data, so a changed title list
        // shows without waiting for a scroll.
        onPageScrolled(selectedPosition, 0f, 0);
    }
}
