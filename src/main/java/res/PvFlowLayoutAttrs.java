/*
 * Re-exposes the styleable arrays of two custom views with their attribute indexes, for a view
 * that reads its XML attributes from the TypedArray that obtainStyledAttributes returns for the
 * matching array.
 */
package res;

/** Styleable arrays and indexes under the names its callers use. */
public final class PvFlowLayoutAttrs {

    private PvFlowLayoutAttrs() {
    }

    /**
     * Holds the same array object as R's, not a copy, so writing into it changes R's array too.
     */
    public static final int[] styleable = com.torbedor.read.welriria.R.styleable.PvCustomFlowLayout;
    public static final int expanded = com.torbedor.read.welriria.R.styleable.PvCustomFlowLayout_expanded;
    public static final int defaultMaxLines = com.torbedor.read.welriria.R.styleable.PvCustomFlowLayout_defaultMaxLines;
    public static final int maxLines = com.torbedor.read.welriria.R.styleable.PvCustomFlowLayout_maxLines;
    public static final int horizontalSpacing = com.torbedor.read.welriria.R.styleable.PvCustomFlowLayout_horizontalSpacing;
    public static final int verticalSpacing = com.torbedor.read.welriria.R.styleable.PvCustomFlowLayout_verticalSpacing;
    /**
     * PvTagView_pvMode indexes the TypedArray built from PvTagView, not from styleable above.
     */
    public static final int[] PvTagView = com.torbedor.read.welriria.R.styleable.PvTagView;
    public static final int PvTagView_pvMode = com.torbedor.read.welriria.R.styleable.PvTagView_pvMode;
}
