package viewtype;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int nested_list = com.torbedor.read.welriria.R.id.nested_list;
}
