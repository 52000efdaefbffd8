/*
 * Gives callers a fixed set of R.color ids as static constants, each field holding the id of the
 * color resource with its own name. The private constructor and final class make it a constant
 * holder that cannot be instantiated or extended. The values become colours only through a Context
 * or Resources lookup.
 */
package app.theme;

import com.torbedor.read.welriria.R;

/** Color resource ids under the names its callers use. */
public final class ColorRes {

    /**
     * No instance is ever needed, since every member is static.
     */
    private ColorRes() {
    }

    public static final int LOTTIE_COLOR = R.color.LOTTIE_COLOR;
    /**
     * background, backgroundColor, pageBackground and windowBackground each point to their own
     * resource, so editing one of those colours leaves the others unchanged.
     */
    public static final int background = R.color.background;
    public static final int backgroundColor = R.color.backgroundColor;
    /**
     * This is an R.color id despite its name, so resolving it yields a colour, not a dimension.
     */
    public static final int cornerRadius = R.color.cornerRadius;
    public static final int countActive = R.color.countActive;
    public static final int countInactive = R.color.countInactive;
    public static final int coverBorder = R.color.coverBorder;
    public static final int dialogBackground = R.color.dialogBackground;
    /**
     * dialogMask and dialog_mask are two separate color resources and may hold different colours.
     * pageBackground and page_background, tabSelected and tab_selected, and titleText and
     * title_text are split the same way.
     */
    public static final int dialogMask = R.color.dialogMask;
    public static final int dialog_mask = R.color.dialog_mask;
    public static final int emailText = R.color.emailText;
    public static final int episodeTotalText = R.color.episodeTotalText;
    public static final int gearText = R.color.gearText;
    public static final int guideBackground = R.color.guideBackground;
    public static final int indicatorColor = R.color.indicatorColor;
    public static final int j = R.color.j;
    public static final int k = R.color.k;
    public static final int main_text_color = R.color.main_text_color;
    public static final int mine_tag = R.color.mine_tag;
    public static final int mine_white = R.color.mine_white;
    public static final int pageBackground = R.color.pageBackground;
    public static final int page_background = R.color.page_background;
    public static final int playButtonBackground = R.color.playButtonBackground;
    public static final int pvAccent = R.color.pvAccent;
    public static final int pvTabIndicatorColor = R.color.pvTabIndicatorColor;
    public static final int pv_not_reserved_text = R.color.pv_not_reserved_text;
    public static final int pv_online_text = R.color.pv_online_text;
    public static final int pv_reserved_text = R.color.pv_reserved_text;
    /**
     * Named resId, but it holds an R.color id like the rest.
     */
    public static final int resId = R.color.resId;
    public static final int scrimColor = R.color.scrimColor;
    public static final int stateBackground = R.color.stateBackground;
    public static final int subtitleText = R.color.subtitleText;
    public static final int tabNormal = R.color.tabNormal;
    public static final int tabNormalText = R.color.tabNormalText;
    public static final int tabSelected = R.color.tabSelected;
    public static final int tabSelectedText = R.color.tabSelectedText;
    public static final int tab_selected = R.color.tab_selected;
    public static final int tab_unselected = R.color.tab_unselected;
    public static final int tagTextColor = R.color.tagTextColor;
    public static final int textContent = R.color.textContent;
    public static final int textTitle = R.color.textTitle;
    public static final int text_primary = R.color.text_primary;
    public static final int text_secondary = R.color.text_secondary;
    public static final int titleText = R.color.titleText;
    public static final int title_text = R.color.title_text;
    public static final int unlockBackground = R.color.unlockBackground;
    public static final int walletUnitText = R.color.walletUnitText;
    public static final int watermarkBackground = R.color.watermarkBackground;
    public static final int windowBackground = R.color.windowBackground;
}
