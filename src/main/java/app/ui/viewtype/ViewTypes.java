package app.ui.viewtype;

/** Rank badge colour resource ids under the names the search section uses. */
public final class ViewTypes {

    private ViewTypes() {
    }

    public static final int colorFirst = viewtype.ViewTypes.HOST;
    public static final int colorSecond = viewtype.ViewTypes.NESTED;
    public static final int colorThird = viewtype.ViewTypes.FOOTER;
    public static final int colorFourth = viewtype.ViewTypes.VIEW;
}
