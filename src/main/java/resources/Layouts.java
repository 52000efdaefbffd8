package resources;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class Layouts {

    private Layouts() {
    }

    public static final int DRAMA_SEARCH_ITEM = R.layout.drama_search_item;
    public static final int DRAMA_SEARCH_VIEW = R.layout.drama_search_view;
}
