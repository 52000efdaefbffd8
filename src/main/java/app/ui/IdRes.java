/*
 * Re-exports twelve view id values from R.id under identical names, so code can refer to these ids
 * through this class; the private constructor means it holds only constants and is never
 * instantiated.
 */
package app.ui;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class IdRes {

    private IdRes() {
    }

    public static final int animation_view = R.id.animation_view;
    public static final int content_text = R.id.content_text;
    public static final int countdown_label = R.id.countdown_label;
    public static final int countdown_layout = R.id.countdown_layout;
    public static final int countdown_text = R.id.countdown_text;
    public static final int cover = R.id.cover;
    public static final int cover_layout = R.id.cover_layout;
    public static final int right_icon = R.id.right_icon;
    public static final int style_text = R.id.style_text;
    public static final int tag_text = R.id.tag_text;
    public static final int title_text = R.id.title_text;
    public static final int unfold_layout = R.id.unfold_layout;
}
