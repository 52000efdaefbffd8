package app.resources.ids;

import com.torbedor.read.welriria.R;

/**
 * Raw style resource IDs; not final, so unusable as switch case labels.
 */
public final class ResIdsStyle {

    public static int styleDefault = 2131558681;

    public static int styleDialog = 2131558784;

    public static int styleButton = 2131558785;

    public static int styleDark = 2131558786;

    public static int styleLight = 2131558860;

    public static int styleNoTitle = 2131558868;

    public static int styleFull = 2131558869;

    public static int styleTransparent = 2131558870;

    public static int dialogLayout = R.layout.operation_dialog;

    public static int seriesGridDialog = R.layout.series_grid_dialog;
}
