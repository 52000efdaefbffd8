package app.resources.ids;

import androidx.annotation.DrawableRes;

public final class ResIdsMisc {

    /**
     * Lets lint reject this value where a non-drawable resource ID is expected.
     */
    @DrawableRes
    public static int iconDefault = 2131231997;
}
