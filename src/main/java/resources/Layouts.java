package resources;

/** Layout resource ids under the names its callers use. */
public final class Layouts {

    private Layouts() {
    }

    public static final int DRAMA_SEARCH_ITEM = com.torbedor.read.welriria.R.layout.drama_search_item;
    public static final int DRAMA_SEARCH_VIEW = com.torbedor.read.welriria.R.layout.drama_search_view;
}
