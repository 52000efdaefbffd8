/*
 * String ids as static int constants under the names callers use, in upper case for some and
 * camelCase for others.
 */
package app.theme;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int ERROR_GENERIC = R.string.ERROR_GENERIC;
    public static final int ERROR_NETWORK = R.string.ERROR_NETWORK;
    public static final int ITEM_COUNT = R.string.ITEM_COUNT;
    public static final int STATUS_PAUSED = R.string.STATUS_PAUSED;
    public static final int STATUS_WAITING = R.string.STATUS_WAITING;
    /**
     * This is an R.string id, not the R.id of the same name in IdRes. Both are plain ints, so
     * passing one where the other is expected compiles and misbehaves only at runtime.
     */
    public static final int actionButton = R.string.actionButton;
    public static final int bindFailure = R.string.bindFailure;
    public static final int bindSuccess = R.string.bindSuccess;
    public static final int downloadTitle = R.string.downloadTitle;
    public static final int episodeCount = R.string.episodeCount;
    public static final int exploreMore = R.string.exploreMore;
    public static final int m = R.string.m;
    public static final int reservedSubtitle = R.string.reservedSubtitle;
    public static final int reservedTitle = R.string.reservedTitle;
}
