package app.resources.ids;

import androidx.annotation.IdRes;
import com.torbedor.read.welriria.R;

/**
 * Each field copies the matching R.id value when the class first loads. The fields are not final,
 * so they are not compile-time constants and cannot serve as switch case labels. Any reassignment
 * is seen by every later reader.
 */
public final class ResIdsView {

    /**
     * The IdRes annotation lets lint flag these values when they are passed where another resource
     * type is expected.
     */
    @IdRes
    public static int viewNext = R.id.class_view_next;

    @IdRes
    public static int viewPrev = R.id.class_view_prev;

    @IdRes
    public static int viewClose = R.id.class_view_close;

    @IdRes
    public static int viewMore = R.id.class_view_more;

    @IdRes
    public static int viewSearch = R.id.class_view_search;

    @IdRes
    public static int viewCancel = R.id.class_view_cancel;

    @IdRes
    public static int viewConfirm = R.id.class_view_confirm;

    @IdRes
    public static int viewRetry = R.id.class_view_retry;

    @IdRes
    public static int viewRoot = R.id.class_view_root;

    @IdRes
    public static int viewTitle = R.id.class_view_title;

    @IdRes
    public static int viewSubtitle = R.id.class_view_subtitle;

    @IdRes
    public static int viewImage = R.id.class_view_image;

    @IdRes
    public static int viewButton = R.id.class_view_button;

    @IdRes
    public static int viewList = R.id.class_view_list;

    @IdRes
    public static int viewBadge = R.id.class_view_badge;

    @IdRes
    public static int viewContainer = R.id.class_view_container;

    @IdRes
    public static int viewLabel = R.id.class_view_label;

    @IdRes
    public static int viewCover = R.id.class_view_cover;

    @IdRes
    public static int viewDesc = R.id.class_view_desc;

    @IdRes
    public static int viewPrice = R.id.class_view_price;

    @IdRes
    public static int viewTime = R.id.class_view_time;

    @IdRes
    public static int viewCount = R.id.class_view_count;

    @IdRes
    public static int viewAction = R.id.class_view_action;

    @IdRes
    public static int viewHint = R.id.class_view_hint;

    @IdRes
    public static int viewMask = R.id.class_view_mask;

    @IdRes
    public static int viewProgress = R.id.class_view_progress;

    @IdRes
    public static int viewDivider = R.id.class_view_divider;

    @IdRes
    public static int viewFooter = R.id.class_view_footer;

    @IdRes
    public static int viewStatus = R.id.class_view_status;

    @IdRes
    public static int viewTip = R.id.class_view_tip;

    @IdRes
    public static int viewHeader = R.id.class_view_header;

    @IdRes
    public static int viewContent = R.id.class_view_content;

    @IdRes
    public static int viewTab = R.id.class_view_tab;

    @IdRes
    public static int viewPager = R.id.class_view_pager;

    @IdRes
    public static int cover = R.id.cover;

    @IdRes
    public static int title = R.id.title;

    @IdRes
    public static int topImage = R.id.topImage;

    @IdRes
    public static int playButton = R.id.playButton;

    @IdRes
    public static int recyclerView = R.id.recyclerView;

    @IdRes
    public static int closeView = R.id.closeView;

    @IdRes
    public static int titleView = R.id.titleView;
}
