/*
 * String ids for four cycles, each with a full name and a short name.
 */
package app.theme;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringResMap {

    private StringResMap() {
    }

    /**
     * Fields are sorted alphabetically, so the order is first, fourth, second, third; match cycles
     * by name, not by position.
     */
    public static final int firstCycleName = R.string.firstCycleName;
    public static final int firstCycleShortName = R.string.firstCycleShortName;
    public static final int fourthCycleName = R.string.fourthCycleName;
    public static final int fourthCycleShortName = R.string.fourthCycleShortName;
    public static final int secondCycleName = R.string.secondCycleName;
    public static final int secondCycleShortName = R.string.secondCycleShortName;
    public static final int thirdCycleName = R.string.thirdCycleName;
    public static final int thirdCycleShortName = R.string.thirdCycleShortName;
}
