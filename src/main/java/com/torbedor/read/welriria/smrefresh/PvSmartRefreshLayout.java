/*
 * Pull-to-refresh FrameLayout. The content child, the header and the footer are moved together
 * with translationY by a single offset: positive shows the header, negative shows the footer.
 * Touch moves set the offset at half the finger distance, capped at 2.5 times the height of the
 * pulled side. On release, the layout starts a refresh or load more and animates to hold the
 * header or footer in view, or else it settles back to 0. The state moves from PvNone through
 * pull, active and finish states back to PvNone, and each change is reported to the footer and the
 * state listener.
 */
package com.torbedor.read.welriria.smrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.read.welriria.smrefresh.constant.PvRefreshState;

import listener.PvRefreshStateListener;
import refresh.PvRefreshLayout;
import refresh.RefreshFooter;
import refresh.RefreshHeader;

/**
 * Pull-to-refresh container. It hosts one content view (any child that is not the header or the
 * footer) with an optional header above it and footer below it. Pulling the content down past the
 * header's height starts a refresh, pulling it up past the footer's height starts a load more;
 * autoRefresh/autoLoadMore start them without a gesture, and finishRefresh/finishLoadMore end them.
 */
public class PvSmartRefreshLayout extends FrameLayout implements PvRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(@NonNull PvRefreshLayout refreshLayout);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(@NonNull PvRefreshLayout refreshLayout);
    }

    /** Applied to every layout when it is built. */
    public interface LayoutConfigurator {
        void configure(@NonNull Context context, @NonNull PvRefreshLayout layout);
    }

    public interface HeaderCreator {
        @NonNull RefreshHeader create(@NonNull Context context, @NonNull PvRefreshLayout layout);
    }

    public interface FooterCreator {
        @NonNull RefreshFooter create(@NonNull Context context, @NonNull PvRefreshLayout layout);
    }

    /**
     * These are read only in the constructor, so setting them affects layouts built afterwards,
     * not ones that already exist.
     */
    private static LayoutConfigurator layoutConfigurator;
    private static HeaderCreator headerCreator;
    private static FooterCreator footerCreator;

    public static void setLayoutConfigurator(LayoutConfigurator configurator) {
        layoutConfigurator = configurator;
    }

    public static void setHeaderCreator(HeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setFooterCreator(FooterCreator creator) {
        footerCreator = creator;
    }

    /**
     * Every header gets this height in dp, converted to px when the header is added.
     */
    private static final int HEADER_HEIGHT_DP = 56;

    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private PvRefreshStateListener stateListener;
    private PvRefreshState state = PvRefreshState.PvNone;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore;
    private boolean enableOverScroll;
    private boolean enableFooterFollow;
    private boolean dragEnabled = true;
    private boolean noMoreData;
    private int[] primaryColors;
    private float headerCornerRadius;
    private int footerHeight;
    private int footerOffset;

    /** Content offset in px: above 0 the header shows, below 0 the footer shows. */
    private int offset;
    /**
     * The running offset animation; each animateTo cancels the previous one.
     */
    private ValueAnimator animator;
    /**
     * Minimum finger travel in px before a move counts as a pull.
     */
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    /**
     * Direction of the current drag, fixed when the drag starts and used by pull to clamp the sign
     * of the offset.
     */
    private boolean pullingDown;

    /**
     * Fires on scroll changes anywhere in the view tree, so auto load more can trigger as soon as
     * the content reaches its bottom.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = this::checkAutoLoadMore;
    private final Runnable settle = this::settle;

    public PvSmartRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public PvSmartRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The configurator runs first, so any colors, corner radius or footer height it sets are
        // applied to the header and footer created next.
        if (layoutConfigurator != null) layoutConfigurator.configure(context, this);
        if (headerCreator != null) setRefreshHeader(headerCreator.create(context, this));
        if (footerCreator != null) setRefreshFooter(footerCreator.create(context, this));
    }

    // ---------------------------------------------------------------- settings

    @Override
    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    @Override
    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    @Override
    public void setEnableOverScroll(boolean enabled) {
        enableOverScroll = enabled;
    }

    @Override
    public void setEnableFooterFollow(boolean enabled) {
        enableFooterFollow = enabled;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        primaryColors = colors;
        // Only the first color is used, as the background of both the header and the footer.
        if (header != null) paint(header.getView());
        if (footer != null) paint(footer.getView());
    }

    @Override
    public void setHeaderCornerRadius(float dp) {
        // Stored in px: for example, 8 dp at density 3 gives 24 px.
        headerCornerRadius = dp * getResources().getDisplayMetrics().density;
        if (header != null) round(header.getView());
    }

    @Override
    public void setFooterHeight(float dp) {
        footerHeight = (int) (dp * getResources().getDisplayMetrics().density);
        if (footer != null) {
            // Resizes a footer that is already added; a footer set later reads footerHeight when
            // it is added.
            footer.getView().getLayoutParams().height = footerHeight;
            footer.getView().requestLayout();
        }
    }

    /** Extra space in px kept below the footer while it shows. */
    public void setFooterOffset(float px) {
        footerOffset = (int) px;
    }

    /** With drag off, refresh and load more start only from code or from auto load more. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setStateListener(PvRefreshStateListener listener) {
        stateListener = listener;
    }

    public void setRefreshHeader(@NonNull RefreshHeader newHeader) {
        // The old header view is removed first, so at most one header child exists; content()
        // relies on this to tell the content apart.
        if (header != null) removeView(header.getView());
        header = newHeader;
        View view = newHeader.getView();
        // A fixed height, so a header whose views start hidden can still be pulled into view.
        int height = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        paint(view);
        round(view);
        // Re-places the views so the new header sits just above the content at the current offset.
        place();
    }

    @Nullable
    public RefreshHeader getRefreshHeader() {
        return header;
    }

    public void setRefreshFooter(@NonNull RefreshFooter newFooter) {
        if (footer != null) removeView(footer.getView());
        footer = newFooter;
        View view = newFooter.getView();
        // Without a set footer height, the footer wraps its content, and footerHeight() then uses
        // its measured height.
        int height = footerHeight > 0 ? footerHeight : LayoutParams.WRAP_CONTENT;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        paint(view);
        // The new footer is told the current no-more-data flag right away.
        newFooter.onNoMoreData(noMoreData);
        place();
    }

    public void setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        if (footer != null) footer.onNoMoreData(noMore);
    }

    public void resetNoMoreData() {
        setNoMoreData(false);
    }

    public boolean isRefreshing() {
        return state == PvRefreshState.Refreshing;
    }

    public boolean isLoadingMore() {
        return state == PvRefreshState.Loading;
    }

    /** Puts a pulled, idle layout back at rest; a running refresh or load more is left alone. */
    public void resetRefreshState() {
        if (state == PvRefreshState.Refreshing || state == PvRefreshState.Loading) return;
        // Cancelling stops any settle in flight, and its end action is then skipped, so the state
        // is set here instead.
        if (animator != null) animator.cancel();
        moveTo(0, false);
        setState(PvRefreshState.PvNone);
    }

    // ---------------------------------------------------------------- refresh and load more

    public void autoRefresh() {
        // Starts only from rest: a pull in progress, or a running or finishing refresh or load
        // more, blocks it.
        if (enableRefresh && state == PvRefreshState.PvNone) startRefresh();
    }

    public void autoLoadMore() {
        // Also blocked once no-more-data has been set.
        if (enableLoadMore && !noMoreData && state == PvRefreshState.PvNone) startLoadMore();
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    public void finishRefresh(boolean success) {
        // Ignored unless a refresh is running, so a second finish does nothing.
        if (state != PvRefreshState.Refreshing) return;
        // The header returns how many ms to show its finished look, and the settle is posted after
        // that delay. RefreshFinish blocks new pulls and auto starts until the settle animation
        // ends.
        int delay = header != null ? header.onFinish(this, success) : 0;
        if (header != null && stateListener != null) stateListener.onHeaderFinish(header, success);
        setState(PvRefreshState.RefreshFinish);
        postDelayed(settle, delay);
    }

    public void finishLoadMore() {
        finishLoadMore(true);
    }

    public void finishLoadMore(boolean success) {
        if (state != PvRefreshState.Loading) return;
        int delay = footer != null ? footer.onFinish(this, success) : 0;
        if (footer != null && stateListener != null) stateListener.onFooterFinish(footer, success);
        setState(PvRefreshState.LoadFinish);
        postDelayed(settle, delay);
    }

    private void startRefresh() {
        // While refreshing, the content is held down by exactly the header height.
        int height = headerHeight();
        if (header != null) {
            header.onStartAnimator(this, height, maxDrag(height));
            if (stateListener != null) stateListener.onHeaderStartAnimator(header, height, maxDrag(height));
        }
        // The state is set before the listeners run, so a listener that calls finishRefresh at
        // once finds Refreshing and finishes normally.
        setState(PvRefreshState.Refreshing);
        animateTo(height, null);
        if (refreshListener != null) refreshListener.onRefresh(this);
        if (stateListener != null) stateListener.onRefresh(this);
    }

    private void startLoadMore() {
        int height = footerHeight();
        // An auto load more also passes through PullUpToLoad, so the footer and the listener see
        // the same state sequence as after a pull.
        if (state != PvRefreshState.PullUpToLoad) setState(PvRefreshState.PullUpToLoad);
        if (footer != null && stateListener != null) stateListener.onFooterStartAnimator(footer, height, maxDrag(height));
        setState(PvRefreshState.Loading);
        // A negative offset lifts the content by the footer height plus footerOffset: a 150 px
        // footer with a 30 px offset animates to -180.
        animateTo(-(height + footerOffset), null);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
        if (stateListener != null) stateListener.onLoadMore(this);
    }

    /** Slides the header or footer away, then the layout is idle again. */
    private void settle() {
        // The end action runs only if the slide is not cancelled, so a cancelled settle leaves the
        // state for the cancelling path to set.
        animateTo(0, () -> setState(PvRefreshState.PvNone));
    }

    private void setState(PvRefreshState newState) {
        PvRefreshState old = state;
        // Repeated states are not reported, which lets pull() set the pull state on every move.
        if (old == newState) return;
        state = newState;
        // Only the footer gets state changes; the header is reached through onStartAnimator,
        // onMoving and onFinish.
        if (footer != null) footer.onStateChanged(this, old, newState);
        if (stateListener != null) stateListener.onStateChanged(this, old, newState);
    }

    private void checkAutoLoadMore() {
        View content = content();
        // Triggers when the content can still scroll up but not down, meaning it sits at its
        // bottom. Content too short to scroll at all does not trigger it.
        if (enableAutoLoadMore && content != null && content.canScrollVertically(-1)
                && !content.canScrollVertically(1)) {
            autoLoadMore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super, matching the add in onAttachedToWindow, so a detached layout gets
        // no scroll callbacks.
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------- pull gesture

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the down point, and takes the touch stream away from the children only once a
        // move passes startsDrag; after that the events arrive at onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = startsDrag(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                // Claims the down, so later moves come here when no child has taken the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging) dragging = startsDrag(dy);
                // The offset follows half the finger distance from the down point: a 200 px drag
                // moves the content 100 px.
                if (dragging) pull((int) (dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is handled like a lift, so an interrupted pull still refreshes, loads
                // or settles.
                if (dragging) release();
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }

    private boolean startsDrag(float dy) {
        // No drag while drag is disabled, below the slop, or outside PvNone, so a running or
        // finishing refresh cannot be pulled.
        if (!dragEnabled || Math.abs(dy) < touchSlop || state != PvRefreshState.PvNone) return false;
        View content = content();
        pullingDown = dy > 0;
        if (pullingDown) {
            // A down pull needs refresh or over-scroll enabled, and the content already at its top
            // (or no content).
            return (enableRefresh || enableOverScroll) && (content == null || !content.canScrollVertically(-1));
        }
        // With no more data, an up pull is allowed only when footer follow or over-scroll is on.
        boolean canLoad = enableLoadMore && (!noMoreData || enableFooterFollow);
        return (canLoad || enableOverScroll) && (content == null || !content.canScrollVertically(1));
    }

    private void pull(int distance) {
        // Clamps to the drag direction: moving the finger back past the start holds the offset at
        // 0 instead of crossing to the other side.
        int next = pullingDown ? Math.max(0, distance) : Math.min(0, distance);
        // With only over-scroll enabled, the state stays PvNone, so the content moves but release
        // just settles back.
        if (pullingDown && enableRefresh) setState(PvRefreshState.PullDownToRefresh);
        if (!pullingDown && enableLoadMore && !noMoreData) setState(PvRefreshState.PullUpToLoad);
        int height = pullingDown ? headerHeight() : footerHeight();
        // The limit is 2.5 times the height of the pulled side: a 168 px header caps the offset at
        // 420.
        moveTo(Math.max(-maxDrag(height), Math.min(maxDrag(height), next)), true);
    }

    private void release() {
        int headerHeight = headerHeight();
        int footerHeight = footerHeight();
        // Refresh starts only if the pull reached the full header height; a shorter pull settles
        // back to 0.
        if (state == PvRefreshState.PullDownToRefresh && offset >= headerHeight) {
            if (header != null && stateListener != null) stateListener.onHeaderReleased(header, headerHeight, maxDrag(headerHeight));
            startRefresh();
        } else if (state == PvRefreshState.PullUpToLoad && -offset >= footerHeight) {
            if (footer != null && stateListener != null) stateListener.onFooterReleased(footer, footerHeight, maxDrag(footerHeight));
            startLoadMore();
        } else {
            settle();
        }
    }

    // ---------------------------------------------------------------- positions

    private void animateTo(int target, @Nullable Runnable end) {
        if (animator != null) animator.cancel();
        // Starts from the current offset, so the slide continues smoothly from wherever the
        // content is.
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> moveTo((int) a.getAnimatedValue(), false));
        if (end != null) {
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                // ValueAnimator also calls onAnimationEnd after onAnimationCancel; this flag keeps
                // the end action from running after a cancel.
                private boolean cancelled;

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    if (!cancelled) end.run();
                }
            });
        }
        animator.start();
    }

    private void moveTo(int newOffset, boolean isDragging) {
        offset = newOffset;
        place();
        if (header != null) {
            int height = headerHeight();
            if (newOffset >= 0) {
                // percent is the offset divided by the header height: 84 px of a 168 px header
                // gives 0.5, and the value goes above 1 when over-pulled. A zero height gives 0
                // instead of dividing by zero.
                float percent = height > 0 ? newOffset / (float) height : 0f;
                header.onMoving(isDragging, percent, newOffset, height, maxDrag(height));
                if (stateListener != null) stateListener.onHeaderMoving(header, isDragging, percent, newOffset, height, maxDrag(height));
            }
        }
        if (footer != null) {
            int height = footerHeight();
            // The footer itself gets no onMoving call; only the state listener hears footer
            // movement, with the distance passed as a positive number.
            if (newOffset <= 0 && stateListener != null) {
                float percent = height > 0 ? -newOffset / (float) height : 0f;
                stateListener.onFooterMoving(footer, isDragging, percent, -newOffset, height, maxDrag(height));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Translations are applied again after every layout, because the footer's measured height
        // may have changed.
        place();
    }

    /** Content at the offset, header just above it, footer just below it. */
    private void place() {
        View content = content();
        // At offset 0, the top-aligned header sits its own height above the top and the
        // bottom-aligned footer its own height below the bottom, both hidden. Any offset slides
        // them into view together with the content.
        if (content != null) content.setTranslationY(offset);
        if (header != null) header.getView().setTranslationY(offset - headerHeight());
        if (footer != null) footer.getView().setTranslationY(footerHeight() + offset);
    }

    @Nullable
    private View content() {
        // The first child that is neither the header nor the footer counts as the content. Any
        // further such children are ignored by pulls and placement.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    private int headerHeight() {
        // Reads the layout height, which setRefreshHeader sets to a fixed px value, so it is known
        // before measuring.
        return header != null ? header.getView().getLayoutParams().height : 0;
    }

    private int footerHeight() {
        if (footer == null) return 0;
        // Without a set height, this is 0 until the footer has been measured.
        return footerHeight > 0 ? footerHeight : footer.getView().getMeasuredHeight();
    }

    private static int maxDrag(int height) {
        return (int) (height * 2.5f);
    }

    private void paint(View view) {
        if (primaryColors != null && primaryColors.length > 0) view.setBackgroundColor(primaryColors[0]);
    }

    private void round(View view) {
        // A radius of zero or less leaves the view without a rounded outline.
        if (headerCornerRadius <= 0) return;
        float radius = headerCornerRadius;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline reads the view size each time it is queried, so the rounding follows
                // size changes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
