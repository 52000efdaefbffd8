/*
 * Re-exposes the styleable arrays of NumberTextView and TimerView with their attribute indexes. A
 * view passes the array to obtainStyledAttributes and reads values at the indexes that belong to
 * that array.
 */
package res;

/** Styleable arrays and indexes under the names its callers use. */
public final class Styleable {

    private Styleable() {
    }

    /**
     * The field holds R's array object itself, not a copy.
     */
    public static final int[] NumberTextView = com.torbedor.read.welriria.R.styleable.NumberTextView;
    public static final int NumberTextView_textColor = com.torbedor.read.welriria.R.styleable.NumberTextView_textColor;
    public static final int NumberTextView_textSize = com.torbedor.read.welriria.R.styleable.NumberTextView_textSize;
    /**
     * The four TimerView indexes only apply to the TypedArray built from this array, not to
     * NumberTextView's.
     */
    public static final int[] TimerView = com.torbedor.read.welriria.R.styleable.TimerView;
    public static final int TimerView_tv_background_color = com.torbedor.read.welriria.R.styleable.TimerView_tv_background_color;
    public static final int TimerView_tv_corner_radius = com.torbedor.read.welriria.R.styleable.TimerView_tv_corner_radius;
    public static final int TimerView_tv_text_color = com.torbedor.read.welriria.R.styleable.TimerView_tv_text_color;
    public static final int TimerView_tv_colon_color = com.torbedor.read.welriria.R.styleable.TimerView_tv_colon_color;
}
