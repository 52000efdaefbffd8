package app.theme;

/** Color resource ids under the names its callers use. */
public final class ColorRes {

    private ColorRes() {
    }

    public static final int LOTTIE_COLOR = com.torbedor.read.welriria.R.color.LOTTIE_COLOR;
    public static final int background = com.torbedor.read.welriria.R.color.background;
    public static final int backgroundColor = com.torbedor.read.welriria.R.color.backgroundColor;
    public static final int cornerRadius = com.torbedor.read.welriria.R.color.cornerRadius;
    public static final int countActive = com.torbedor.read.welriria.R.color.countActive;
    public static final int countInactive = com.torbedor.read.welriria.R.color.countInactive;
    public static final int coverBorder = com.torbedor.read.welriria.R.color.coverBorder;
    public static final int dialogBackground = com.torbedor.read.welriria.R.color.dialogBackground;
    public static final int dialogMask = com.torbedor.read.welriria.R.color.dialogMask;
    public static final int dialog_mask = com.torbedor.read.welriria.R.color.dialog_mask;
    public static final int emailText = com.torbedor.read.welriria.R.color.emailText;
    public static final int episodeTotalText = com.torbedor.read.welriria.R.color.episodeTotalText;
    public static final int gearText = com.torbedor.read.welriria.R.color.gearText;
    public static final int guideBackground = com.torbedor.read.welriria.R.color.guideBackground;
    public static final int indicatorColor = com.torbedor.read.welriria.R.color.indicatorColor;
    public static final int j = com.torbedor.read.welriria.R.color.j;
    public static final int k = com.torbedor.read.welriria.R.color.k;
    public static final int main_text_color = com.torbedor.read.welriria.R.color.main_text_color;
    public static final int mine_tag = com.torbedor.read.welriria.R.color.mine_tag;
    public static final int mine_white = com.torbedor.read.welriria.R.color.mine_white;
    public static final int pageBackground = com.torbedor.read.welriria.R.color.pageBackground;
    public static final int page_background = com.torbedor.read.welriria.R.color.page_background;
    public static final int playButtonBackground = com.torbedor.read.welriria.R.color.playButtonBackground;
    public static final int pvAccent = com.torbedor.read.welriria.R.color.pvAccent;
    public static final int pvTabIndicatorColor = com.torbedor.read.welriria.R.color.pvTabIndicatorColor;
    public static final int pv_not_reserved_text = com.torbedor.read.welriria.R.color.pv_not_reserved_text;
    public static final int pv_online_text = com.torbedor.read.welriria.R.color.pv_online_text;
    public static final int pv_reserved_text = com.torbedor.read.welriria.R.color.pv_reserved_text;
    public static final int resId = com.torbedor.read.welriria.R.color.resId;
    public static final int scrimColor = com.torbedor.read.welriria.R.color.scrimColor;
    public static final int stateBackground = com.torbedor.read.welriria.R.color.stateBackground;
    public static final int subtitleText = com.torbedor.read.welriria.R.color.subtitleText;
    public static final int tabNormal = com.torbedor.read.welriria.R.color.tabNormal;
    public static final int tabNormalText = com.torbedor.read.welriria.R.color.tabNormalText;
    public static final int tabSelected = com.torbedor.read.welriria.R.color.tabSelected;
    public static final int tabSelectedText = com.torbedor.read.welriria.R.color.tabSelectedText;
    public static final int tab_selected = com.torbedor.read.welriria.R.color.tab_selected;
    public static final int tab_unselected = com.torbedor.read.welriria.R.color.tab_unselected;
    public static final int tagTextColor = com.torbedor.read.welriria.R.color.tagTextColor;
    public static final int textContent = com.torbedor.read.welriria.R.color.textContent;
    public static final int textTitle = com.torbedor.read.welriria.R.color.textTitle;
    public static final int text_primary = com.torbedor.read.welriria.R.color.text_primary;
    public static final int text_secondary = com.torbedor.read.welriria.R.color.text_secondary;
    public static final int titleText = com.torbedor.read.welriria.R.color.titleText;
    public static final int title_text = com.torbedor.read.welriria.R.color.title_text;
    public static final int unlockBackground = com.torbedor.read.welriria.R.color.unlockBackground;
    public static final int walletUnitText = com.torbedor.read.welriria.R.color.walletUnitText;
    public static final int watermarkBackground = com.torbedor.read.welriria.R.color.watermarkBackground;
    public static final int windowBackground = com.torbedor.read.welriria.R.color.windowBackground;
}
