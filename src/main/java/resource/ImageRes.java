package resource;

/** Drawable resource ids under the names its callers use. */
public final class ImageRes {

    private ImageRes() {
    }

    public static final int coverPlaceholder = com.torbedor.read.welriria.R.drawable.cover_placeholder;
    public static final int icPlayCount = com.torbedor.read.welriria.R.drawable.ic_play_count;
}
