package com.torbedor.read.welriria.incentive.web.business;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * The retention pay dialogs' countdown: shows the seconds left as HH:mm:ss, for example 3725 as
 * 01:02:05. Negative values show as 00:00:00.
 */
public class PvPayCountDownView extends TextView {

    public PvPayCountDownView(Context context) {
        this(context, null);
    }

    public PvPayCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateTime(long seconds) {
        long s = Math.max(0L, seconds);
        setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    public void update(long seconds) {
        updateTime(seconds);
    }
}
