package viewtype;

import com.torbedor.read.welriria.R;

/** Rank badge colour resource ids by rank: first, second, third, any later. */
public final class ViewTypes {

    private ViewTypes() {
    }

    public static final int HOST = R.color.rankFirst;
    public static final int NESTED = R.color.rankSecond;
    public static final int FOOTER = R.color.rankThird;
    public static final int VIEW = R.color.rankOther;
}
