package loginres;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int mine_tag_bg = com.torbedor.read.welriria.R.drawable.mine_tag_bg;
    public static final int mine_tag_icon = com.torbedor.read.welriria.R.drawable.mine_tag_icon;
    public static final int mine_tag_plain_bg = com.torbedor.read.welriria.R.drawable.mine_tag_plain_bg;
}
