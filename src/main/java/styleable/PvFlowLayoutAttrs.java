/*
 * Exposes the PvRoundImageView styleable array and its attribute indexes under one-letter names,
 * for reading that view's XML attributes through obtainStyledAttributes.
 */
package styleable;

/** Styleable arrays and indexes under the names its callers use. */
public final class PvFlowLayoutAttrs {

    private PvFlowLayoutAttrs() {
    }

    /**
     * The array to pass to obtainStyledAttributes; each int field below is an index into the
     * TypedArray it returns, so they only mean something together with w.
     */
    public static final int[] w = com.torbedor.read.welriria.R.styleable.PvRoundImageView;
    public static final int x = com.torbedor.read.welriria.R.styleable.PvRoundImageView_round;
    public static final int z = com.torbedor.read.welriria.R.styleable.PvRoundImageView_topLeft;
    public static final int B = com.torbedor.read.welriria.R.styleable.PvRoundImageView_topRight;
    public static final int y = com.torbedor.read.welriria.R.styleable.PvRoundImageView_bottomRight;
    public static final int A = com.torbedor.read.welriria.R.styleable.PvRoundImageView_bottomLeft;
    public static final int D = com.torbedor.read.welriria.R.styleable.PvRoundImageView_strokeWidth;
    public static final int C = com.torbedor.read.welriria.R.styleable.PvRoundImageView_strokeColor;
}
