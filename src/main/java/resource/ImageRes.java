package resource;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class ImageRes {

    private ImageRes() {
    }

    public static final int coverPlaceholder = R.drawable.cover_placeholder;
    public static final int icPlayCount = R.drawable.ic_play_count;
}
