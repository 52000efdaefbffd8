package app.ui;

/** Drawable resource ids under the names its callers use. */
public final class BackgroundRes {

    private BackgroundRes() {
    }

    public static final int tag_bg_dubbing = com.torbedor.read.welriria.R.drawable.tag_bg_dubbing;
    public static final int tag_bg_exclusive = com.torbedor.read.welriria.R.drawable.tag_bg_exclusive;
    public static final int tag_bg_free = com.torbedor.read.welriria.R.drawable.tag_bg_free;
    public static final int tag_bg_hot_drama = com.torbedor.read.welriria.R.drawable.tag_bg_hot_drama;
    public static final int tag_bg_new_drama = com.torbedor.read.welriria.R.drawable.tag_bg_new_drama;
    public static final int tag_bg_top1 = com.torbedor.read.welriria.R.drawable.tag_bg_top1;
}
