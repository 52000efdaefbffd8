/*
 * Re-exports six tag background drawable ids from the app's R.drawable under identical names; the
 * private constructor means the class only holds these constants and is never instantiated.
 */
package app.ui;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class BackgroundRes {

    private BackgroundRes() {
    }

    public static final int tag_bg_dubbing = R.drawable.tag_bg_dubbing;
    public static final int tag_bg_exclusive = R.drawable.tag_bg_exclusive;
    public static final int tag_bg_free = R.drawable.tag_bg_free;
    public static final int tag_bg_hot_drama = R.drawable.tag_bg_hot_drama;
    public static final int tag_bg_new_drama = R.drawable.tag_bg_new_drama;
    public static final int tag_bg_top1 = R.drawable.tag_bg_top1;
}
