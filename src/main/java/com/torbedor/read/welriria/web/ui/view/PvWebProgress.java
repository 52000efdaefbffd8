/*
 * Draws a bar across the view whose filled width is the load percentage, shaded by a left-to-right
 * gradient between two colors. start() resets the shared progress to zero and shows the bar,
 * setProgress() updates it, and finish() hides the bar; onDraw() reads progress and both colors on
 * each redraw.
 */
package com.torbedor.read.welriria.web.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/** The thin bar above a web page that shows how far the page has loaded. */
public class PvWebProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startColor = Color.WHITE;
    private int endColor = Color.WHITE;
    private int progress;

    public PvWebProgress(Context context) {
        super(context);
    }

    public PvWebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(String start, String end) {
        startColor = Color.parseColor(start);
        endColor = Color.parseColor(end);
        invalidate();
    }

    public void start() {
        progress = 0;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamps into 0..100, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void finish() {
        progress = 100;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A width of 720 at progress 45 gives 720 * 45 / 100 = 324 pixels.
        float right = getWidth() * progress / 100f;
        // At progress 0 right is 0, so the gradient end is held at 1 to keep it apart from its
        // start point.
        paint.setShader(new LinearGradient(0, 0, Math.max(right, 1f), 0, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, right, getHeight(), paint);
    }
}
