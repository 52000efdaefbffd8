/*
 * Republishes eight drawable ids from the app's generated R class as static constants under
 * upper-case names, so a caller passes each one wherever a drawable resource id is expected.
 */
package playerres;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    /**
     * Private, so no other class can create an instance, and only the static fields are used.
     */
    private DrawableRes2() {
    }

    /**
     * Each value is R's id itself, so it matches whatever the resource compiler gave that
     * drawable.
     */
    public static final int DRAWABLE_ID_PV_ANIMATOR_DR = R.drawable.drawable_id_pv_animator_dr;
    public static final int DRAWABLE_ID_PV_ANIMATOR_DS = R.drawable.drawable_id_pv_animator_ds;
    public static final int DRAWABLE_ID_PV_ANIMATOR_DT = R.drawable.drawable_id_pv_animator_dt;
    public static final int DRAWABLE_ID_PV_ANIMATOR_DU = R.drawable.drawable_id_pv_animator_du;
    public static final int DRAWABLE_ID_PV_COLLECT_ACTIVE = R.drawable.drawable_id_pv_collect_active;
    public static final int DRAWABLE_ID_PV_COLLECT_NORMAL = R.drawable.drawable_id_pv_collect_normal;
    public static final int DRAWABLE_ID_PV_LIKE_ACTIVE = R.drawable.drawable_id_pv_like_active;
    public static final int DRAWABLE_ID_PV_LIKE_NORMAL = R.drawable.drawable_id_pv_like_normal;
}
