package app.ui;

/** Id resource ids under the names its callers use. */
public final class IdRes {

    private IdRes() {
    }

    public static final int animation_view = com.torbedor.read.welriria.R.id.animation_view;
    public static final int content_text = com.torbedor.read.welriria.R.id.content_text;
    public static final int countdown_label = com.torbedor.read.welriria.R.id.countdown_label;
    public static final int countdown_layout = com.torbedor.read.welriria.R.id.countdown_layout;
    public static final int countdown_text = com.torbedor.read.welriria.R.id.countdown_text;
    public static final int cover = com.torbedor.read.welriria.R.id.cover;
    public static final int cover_layout = com.torbedor.read.welriria.R.id.cover_layout;
    public static final int right_icon = com.torbedor.read.welriria.R.id.right_icon;
    public static final int style_text = com.torbedor.read.welriria.R.id.style_text;
    public static final int tag_text = com.torbedor.read.welriria.R.id.tag_text;
    public static final int title_text = com.torbedor.read.welriria.R.id.title_text;
    public static final int unfold_layout = com.torbedor.read.welriria.R.id.unfold_layout;
}
