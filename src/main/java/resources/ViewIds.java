package resources;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int CURRENT_WORD_ITEM = R.id.CURRENT_WORD_ITEM;
    public static final int WORD_CONTAINER = R.id.WORD_CONTAINER;
    public static final int WORD_ICON = R.id.WORD_ICON;
    public static final int WORD_TEXT = R.id.WORD_TEXT;
}
