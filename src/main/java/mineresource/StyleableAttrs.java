/*
 * Re-exports the PvAgreeTextView styleable array and three of its attribute indexes.
 */
package mineresource;

/** Styleable arrays and indexes under the names its callers use. */
public final class StyleableAttrs {

    private StyleableAttrs() {
    }

    public static final int[] styleable = com.torbedor.read.welriria.R.styleable.PvAgreeTextView;
    /**
     * Each index points into the array above and only has meaning together with it.
     */
    public static final int linkColor = com.torbedor.read.welriria.R.styleable.PvAgreeTextView_linkColor;
    public static final int firstLinkText = com.torbedor.read.welriria.R.styleable.PvAgreeTextView_firstLinkText;
    public static final int secondLinkText = com.torbedor.read.welriria.R.styleable.PvAgreeTextView_secondLinkText;
}
