package res;

/** Styleable arrays and indexes under the names its callers use. */
public final class StyleableIds {

    private StyleableIds() {
    }

    public static final int[] PvPayMethodImageView = com.torbedor.read.welriria.R.styleable.PvPayMethodImageView;
    public static final int PvPayMethodImageView_cornerRadius = com.torbedor.read.welriria.R.styleable.PvPayMethodImageView_cornerRadius;
}
