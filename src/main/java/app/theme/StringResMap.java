package app.theme;

/** String resource ids under the names its callers use. */
public final class StringResMap {

    private StringResMap() {
    }

    public static final int firstCycleName = com.torbedor.read.welriria.R.string.firstCycleName;
    public static final int firstCycleShortName = com.torbedor.read.welriria.R.string.firstCycleShortName;
    public static final int fourthCycleName = com.torbedor.read.welriria.R.string.fourthCycleName;
    public static final int fourthCycleShortName = com.torbedor.read.welriria.R.string.fourthCycleShortName;
    public static final int secondCycleName = com.torbedor.read.welriria.R.string.secondCycleName;
    public static final int secondCycleShortName = com.torbedor.read.welriria.R.string.secondCycleShortName;
    public static final int thirdCycleName = com.torbedor.read.welriria.R.string.thirdCycleName;
    public static final int thirdCycleShortName = com.torbedor.read.welriria.R.string.thirdCycleShortName;
}
