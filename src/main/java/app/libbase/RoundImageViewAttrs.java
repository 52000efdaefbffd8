/*
 * Exposes the PvRoundImageView styleable array and its attribute indexes, so callers can read the
 * round, per-corner and stroke attributes from a TypedArray obtained with that array.
 */
package app.libbase;

/** Styleable arrays and indexes under the names its callers use. */
public final class RoundImageViewAttrs {

    private RoundImageViewAttrs() {
    }

    /**
     * The index constants below are positions into this array, so they only hold for a TypedArray
     * obtained with it.
     */
    public static final int[] styleable = com.torbedor.read.welriria.R.styleable.PvRoundImageView;
    public static final int round = com.torbedor.read.welriria.R.styleable.PvRoundImageView_round;
    /**
     * The four corner indexes run clockwise from the top left.
     */
    public static final int topLeft = com.torbedor.read.welriria.R.styleable.PvRoundImageView_topLeft;
    public static final int topRight = com.torbedor.read.welriria.R.styleable.PvRoundImageView_topRight;
    public static final int bottomRight = com.torbedor.read.welriria.R.styleable.PvRoundImageView_bottomRight;
    public static final int bottomLeft = com.torbedor.read.welriria.R.styleable.PvRoundImageView_bottomLeft;
    public static final int strokeWidth = com.torbedor.read.welriria.R.styleable.PvRoundImageView_strokeWidth;
    public static final int strokeColor = com.torbedor.read.welriria.R.styleable.PvRoundImageView_strokeColor;
}
