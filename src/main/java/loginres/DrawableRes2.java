package loginres;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int mine_tag_bg = R.drawable.mine_tag_bg;
    public static final int mine_tag_icon = R.drawable.mine_tag_icon;
    public static final int mine_tag_plain_bg = R.drawable.mine_tag_plain_bg;
}
