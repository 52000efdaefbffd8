/*
 * Watches page selections on a ViewPager2 and asks a listener to preload once the selected page is
 * within three of the end. A loading flag, set by markLoading and cleared by markLoadFinished,
 * suppresses requests while it is set.
 */
package app.paging2;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import preload.PreloadCallback;

public class ViewPagerLoadMore {
    private final ViewPager2 viewPager;
    private PreloadCallback loadMoreListener;
    private boolean loading;
    boolean enabled = true;

    public ViewPagerLoadMore(ViewPager2 viewPager) {
        this.viewPager = viewPager;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (!enabled) {
                    return;
                }
                RecyclerView.Adapter adapter = viewPager.getAdapter();
                if (adapter == null) return;
                // 距末尾 3 项时提前加载
                if (position >= adapter.getItemCount() - 3 && !isLoading()) {
                    // This call does not set loading itself, so until markLoading runs, each
                    // qualifying selection fires onPreload again.
                    if (loadMoreListener != null) loadMoreListener.onPreload(true);
                }
            }
        });
    }

    /**
     * Only clears the loading flag; none of the three arguments changes what it does.
     */
    public void markLoadFinished(boolean reloadData, boolean remove, boolean onlyPageSelect) {
        this.loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoadMoreListener(PreloadCallback listener) {
        this.loadMoreListener = listener;
    }

    public void markLoading() {
        loading = true;
    }
}
