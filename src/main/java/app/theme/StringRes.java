package app.theme;

/** String resource ids under the names its callers use. */
public final class StringRes {

    private StringRes() {
    }

    public static final int ERROR_GENERIC = com.torbedor.read.welriria.R.string.ERROR_GENERIC;
    public static final int ERROR_NETWORK = com.torbedor.read.welriria.R.string.ERROR_NETWORK;
    public static final int ITEM_COUNT = com.torbedor.read.welriria.R.string.ITEM_COUNT;
    public static final int STATUS_PAUSED = com.torbedor.read.welriria.R.string.STATUS_PAUSED;
    public static final int STATUS_WAITING = com.torbedor.read.welriria.R.string.STATUS_WAITING;
    public static final int actionButton = com.torbedor.read.welriria.R.string.actionButton;
    public static final int bindFailure = com.torbedor.read.welriria.R.string.bindFailure;
    public static final int bindSuccess = com.torbedor.read.welriria.R.string.bindSuccess;
    public static final int downloadTitle = com.torbedor.read.welriria.R.string.downloadTitle;
    public static final int episodeCount = com.torbedor.read.welriria.R.string.episodeCount;
    public static final int exploreMore = com.torbedor.read.welriria.R.string.exploreMore;
    public static final int m = com.torbedor.read.welriria.R.string.m;
    public static final int reservedSubtitle = com.torbedor.read.welriria.R.string.reservedSubtitle;
    public static final int reservedTitle = com.torbedor.read.welriria.R.string.reservedTitle;
}
