/*
 * Rebuilds its whole child tree in init whenever the adapter, the adjust mode, the adapter's data
 * or the attachment to the magic indicator changes, fetching titles and indicator from the adapter
 * each time. Title bounds exist only after layout: onLayout records them into positionDataList,
 * hands that list to the indicator and re-centres the selected title. Pager callbacks then drive
 * titles and indicator, with selectedIndex as the shared state that updateTitles, scrollToSelected
 * and the rebuild all read.
 */
package navigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import navigatorabs.CommonNavigatorAdapter;
import navigatorabs.IPagerIndicator;
import navigatorabs.IPagerTitleView;
import navigatorabs.PositionData;

/**
 * Tab navigator: a row of titles from the adapter with the adapter's indicator behind them. In
 * adjust mode the titles share the width; otherwise the row scrolls and keeps the selected title
 * in view. With skipTouchEvent set, touches are not handled.
 */
public class CommonNavigator extends FrameLayout implements AppInitBase {

    /**
     * May be null; init then leaves an empty title row and no indicator.
     */
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private boolean skipTouchEvent;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    /**
     * Null before init or when the adapter gives none; every use checks for null.
     */
    private IPagerIndicator indicator;
    /**
     * Kept across rebuilds; init resets it to 0 only when it is not below the new title count.
     */
    private int selectedIndex;
    /**
     * Filled by onLayout, one entry per title child in child order; this same list instance goes
     * to the indicator, so its contents are replaced under the indicator on every layout.
     */
    private final List<PositionData> positionDataList = new ArrayList<>();

    /**
     * Registered with the adapter in setAdapter, so the adapter's notifyDataSetChanged rebuilds
     * this navigator through init.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    /**
     * Setting the same adapter again does nothing. Otherwise the observer moves from the old
     * adapter to the new one, so only one adapter can trigger rebuilds, and init runs even for a
     * null adapter, which clears the views.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        init();
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public boolean getAdjustMode() {
        return adjustMode;
    }

    /**
     * Only a real change rebuilds, since the scrolling and fixed-width layouts need different view
     * trees.
     */
    public void setAdjustMode(boolean adjustMode) {
        if (this.adjustMode != adjustMode) {
            this.adjustMode = adjustMode;
            init();
        }
    }

    public boolean isSkipTouchEvent() {
        return skipTouchEvent;
    }

    public void setSkipTouchEvent(boolean skipTouchEvent) {
        this.skipTouchEvent = skipTouchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When skipping, nothing is dispatched to this view or its titles and the event is
        // reported as not handled.
        return !skipTouchEvent && super.dispatchTouchEvent(ev);
    }

    private void init() {
        // Removes everything first, so repeated calls never stack old titles or indicators.
        removeAllViews();
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        // Adjust mode has no scroll view and the row fills the width; otherwise the content wraps
        // the titles so it can be wider than the view, and fill-viewport stretches it when the
        // titles are narrow.
        if (adjustMode) {
            scrollView = null;
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Cleared before the adapter check, so a null adapter leaves no old indicator receiving
        // pager events.
        indicator = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            // Titles that are not Views are skipped, so child indexes follow only the added
            // titles.
            if (title instanceof View) {
                // Zero width with weight 1 splits the row equally in adjust mode; for example four
                // titles in a 400-pixel row get 100 each.
                LinearLayout.LayoutParams params = adjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                titleContainer.addView((View) title, params);
            }
        }
        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            // Inserted at index 0 of content so it is drawn beneath the title row.
            content.addView((View) indicator, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // For example, selection 5 with only 3 titles now resets to 0.
        if (selectedIndex >= count) {
            selectedIndex = 0;
        }
        updateTitles();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // titleContainer is null only before the first init.
        if (titleContainer == null) {
            return;
        }
        positionDataList.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View view = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.left = view.getLeft();
            data.top = view.getTop();
            data.right = view.getRight();
            data.bottom = view.getBottom();
            // The content bounds exclude the title's padding.
            data.contentLeft = view.getLeft() + view.getPaddingLeft();
            data.contentRight = view.getRight() - view.getPaddingRight();
            positionDataList.add(data);
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(positionDataList);
        }
        // Re-centres without animation after every layout, so a rebuild or size change keeps the
        // selected title in view.
        scrollToSelected(false);
    }

    private void updateTitles() {
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = titleContainer.getChildAt(i);
            if (child instanceof IPagerTitleView) {
                if (i == selectedIndex) {
                    ((IPagerTitleView) child).onSelected(i, count);
                } else {
                    ((IPagerTitleView) child).onDeselected(i, count);
                }
            }
        }
    }

    private void scrollToSelected(boolean smooth) {
        // Nothing to do in adjust mode, which has no scroll view, or before layout has recorded
        // the selected title.
        if (scrollView == null || selectedIndex >= positionDataList.size()) {
            return;
        }
        PositionData data = positionDataList.get(selectedIndex);
        // Puts the title's centre at the navigator's centre; a centre of 700 in a 400-wide
        // navigator gives 500. The scroll view clamps targets outside its range, such as negative
        // ones for the first titles.
        int target = data.horizontalCenter() - getWidth() / 2;
        if (smooth) {
            scrollView.smoothScrollTo(target, 0);
        } else {
            scrollView.scrollTo(target, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleContainer != null) {
            // getChildAt gives null past the last child, so on the last title only onLeave runs.
            // positionOffset serves as both the leave and the enter percent, and leftToRight is
            // passed as true in both calls.
            View leaving = titleContainer.getChildAt(position);
            View entering = titleContainer.getChildAt(position + 1);
            int count = titleContainer.getChildCount();
            if (leaving instanceof IPagerTitleView) {
                ((IPagerTitleView) leaving).onLeave(position, count, positionOffset, true);
            }
            if (entering instanceof IPagerTitleView) {
                ((IPagerTitleView) entering).onEnter(position + 1, count, positionOffset, true);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Set first, because updateTitles and scrollToSelected both read it.
        selectedIndex = position;
        updateTitles();
        scrollToSelected(true);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        // Rebuilds so the navigator starts from the adapter's current data.
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds directly; the adapter's own notifyDataSetChanged reaches init through the
        // observer instead.
        init();
    }
}
