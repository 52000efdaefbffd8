package resources;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int CURRENT_WORD_ITEM = com.torbedor.read.welriria.R.id.CURRENT_WORD_ITEM;
    public static final int WORD_CONTAINER = com.torbedor.read.welriria.R.id.WORD_CONTAINER;
    public static final int WORD_ICON = com.torbedor.read.welriria.R.id.WORD_ICON;
    public static final int WORD_TEXT = com.torbedor.read.welriria.R.id.WORD_TEXT;
}
